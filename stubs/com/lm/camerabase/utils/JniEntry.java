package com.lm.camerabase.utils;

import android.content.Context;

import java.nio.ByteBuffer;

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

    /** Packs a camera2 frame into NV21: the Y bytes, then the interleaved VU bytes after w*h. */
    public static void genNV21(byte[] out, int width, int height, ByteBuffer y, int ySize, ByteBuffer vu, int vuSize) {
        y.duplicate().get(out, 0, ySize);
        vu.duplicate().get(out, width * height, vuSize);
    }

    /** The same with rows padded to rowStride: only the first width bytes of each row are kept. */
    public static void genNV21WithStride(byte[] out, int width, int height, ByteBuffer y, int yLen, ByteBuffer vu,
                                         int vuLen, int rowStride) {
        for (int row = 0; row < height; row++) {
            ByteBuffer line = y.duplicate();
            line.position(row * rowStride);
            line.get(out, row * width, Math.min(width, yLen - row * rowStride));
        }
        for (int row = 0; row < height / 2; row++) {
            ByteBuffer line = vu.duplicate();
            line.position(row * rowStride);
            line.get(out, width * height + row * width, Math.min(width, vuLen - row * rowStride));
        }
    }
}
