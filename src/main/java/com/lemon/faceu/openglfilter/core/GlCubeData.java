/*
 * Static holders shared by the filters: the quad's vertices and two mutable flags that are false
 * until set.
 */
package com.lemon.faceu.openglfilter.core;

import com.lm.camerabase.utils.GlUtils;

/**
 * The full-screen quad the filters draw, and the filter library's debug switch.
 */
public final class GlCubeData {
    /**
     * This is the same array object as GlUtils's, so writing to it changes both.
     */
    public static final float[] CUBE = GlUtils.FULL_QUAD_VERTICES;

    public static boolean DEBUG = false;

    /** Set once the camera's music-effect switch has been inflated (MusicEffectPresenter). */
    public static boolean musicEffectViewInflated;
}
