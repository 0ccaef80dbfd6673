package com.lm.camerabase.utils;

/**
 * Stand-in for the native library behind JniEntry (not rebuilt). Native image memory is only
 * made by that library, so in this build no pointer is ever handed out and free has nothing to do.
 */
public final class JniEntry {
    private JniEntry() {
    }

    public static void free(long nativePtr) {
    }
}
