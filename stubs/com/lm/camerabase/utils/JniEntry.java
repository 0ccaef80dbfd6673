package com.lm.camerabase.utils;

import android.content.Context;

/**
 * Stand-in for the native library behind JniEntry (not rebuilt). Native image memory is only
 * made by that library, so in this build no pointer is ever handed out and free has nothing to do.
 */
public final class JniEntry {
    private JniEntry() {
    }

    public static void free(long nativePtr) {
    }

    /** Uploads native image memory as a texture; with none here, there is no texture (-1). */
    public static int loadTexture(long nativePtr, int width, int height, int format, boolean recycle) {
        return -1;
    }

    /** Starts the native filter library; there is nothing to start here, so it succeeds (0). */
    public static int init(Context context) {
        return 0;
    }

    /** The makeup shader program that the native library builds; without it, no program (0). */
    public static int LoadMakeUpFilter() {
        return 0;
    }
}
