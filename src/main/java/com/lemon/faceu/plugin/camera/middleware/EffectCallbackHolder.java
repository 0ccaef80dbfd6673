/*
 * Holds an effect's face model section state, plus an untyped renderer slot that callers cast back
 * themselves.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.text.TextUtils;

import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;

/**
 * The face model section of an effect: named by the effect's params file ("faceModelName"),
 * enabled once it has a name, at the level the user picks (0..100, read back as 0..1). The camera
 * page keeps its effect renderer here too.
 */
public final class EffectCallbackHolder implements SectionInfo {
    public String faceModelName;
    /** The camera page's effect pass (a FrameRender) or the picture editor's EffectRender. */
    public Object renderer;
    /**
     * Kept as 0..100 and divided on read: the default 100 reads 1.0 and 40 reads 0.4. Nothing
     * clamps the value, so 150 would read 1.5.
     */
    private int progress = 100;

    @Override
    public void setSectionProgress(int sectionProgress) {
        progress = sectionProgress;
    }

    @Override
    public float getSectionProgress() {
        return progress / 100f;
    }

    @Override
    public String getSectionName() {
        return faceModelName;
    }

    @Override
    public boolean isSectionEnabled() {
        // A null or empty name leaves the section disabled.
        return !TextUtils.isEmpty(faceModelName);
    }
}
