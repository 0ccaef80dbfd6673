/*
 * Immutable value object: every field is final and set once in the constructor, so a changed slot
 * means a new EffectStatus rather than an edit.
 */
package com.lemon.faceu.plugin.camera.middleware;

/**
 * One effect slot as the effect middleware reports it: the effect applied for a type (0 when the
 * slot is empty), its path and version, whether it is disabled, the detection it needs and whether
 * it excludes the app's own effects of that kind (mutex).
 */
public final class EffectStatus {
    private final int type;
    private final int effectID;
    private final String path;
    private final int version;
    private final boolean disable;
    private final String detectFlags;
    private final boolean mutex;

    /**
     * Argument order matters: int, int, string, int, boolean, string, boolean. Swapping effectID
     * with type, or disable with mutex, still compiles.
     */
    public EffectStatus(int type, int effectID, String path, int version, boolean disable, String detectFlags, boolean mutex) {
        this.type = type;
        this.effectID = effectID;
        this.path = path;
        this.version = version;
        this.disable = disable;
        this.detectFlags = detectFlags;
        this.mutex = mutex;
    }

    public int getType() {
        return type;
    }

    public int getEffectID() {
        return effectID;
    }

    public String getPath() {
        return path;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDisable() {
        return disable;
    }

    /**
     * Returned as given; no parsing happens here.
     */
    public String getDetectFlags() {
        return detectFlags;
    }

    public boolean isMutex() {
        return mutex;
    }
}
