package com.lm.camerabase.utils;

import android.opengl.GLES30;

/**
 * Stand-in for the native yuv_v2 library's GL bridge (not rebuilt): a pixel read into the bound
 * pixel-pack buffer, through GLES30's offset form of glReadPixels.
 */
public final class JniEntryV2 {
    private JniEntryV2() {
    }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }
}
