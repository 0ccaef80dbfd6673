package io.fabric.sdk.android;

/**
 * Immutable value holding a kit identifier, version and build type.
 */
public final class KitInfo {
    public final String eyA;
    public final String abU;
    public final String version;

    public KitInfo(String identifier, String version, String buildType) {
        this.abU = identifier;
        this.version = version;
        this.eyA = buildType;
    }
}
