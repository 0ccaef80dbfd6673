// Stand-in for the native image scaler (FFmpeg's swscale, JNI in the fumedia library, not part of
// this build): no scaler context opens, so callers log the error and scale nothing.
package com.lemon.media.widget;

public final class MediaNativeConverter {
    private MediaNativeConverter() {
    }

    /** A scaler from srcFormat at srcWidth x srcHeight to dstFormat at dstWidth x dstHeight; 0 when none. */
    public static long createSwsContext(int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight, int dstFormat) {
        return 0L;
    }

    public static int swsScale(long context, byte[] src, int[] srcStride, byte[] dst, int[] dstStride) {
        return -1;
    }

    public static void releaseSwsContext(long context) {
    }
}
