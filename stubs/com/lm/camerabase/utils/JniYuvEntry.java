package com.lm.camerabase.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native yuv_v2 library's pixel helpers (not rebuilt), done in Java.
 */
public final class JniYuvEntry {
    private JniYuvEntry() {
    }

    /** Copies length bytes of RGBA pixels, as mapped from a pixel-pack buffer, into the bitmap. */
    public static void copyPixelsFromPBOByteBuffer(Bitmap bitmap, ByteBuffer pixels, int length) {
        ByteBuffer view = pixels.duplicate();
        view.position(0);
        view.limit(length);
        bitmap.copyPixelsFromBuffer(view);
    }

    /** A negative height turns the RGBA rows upside down in place, as GL reads them bottom up. */
    public static void invertRgba(byte[] rgba, int width, int height) {
        if (height >= 0) {
            return;
        }
        int rows = -height;
        int stride = width * 4;
        byte[] row = new byte[stride];
        for (int top = 0, bottom = rows - 1; top < bottom; top++, bottom--) {
            System.arraycopy(rgba, top * stride, row, 0, stride);
            System.arraycopy(rgba, bottom * stride, rgba, top * stride, stride);
            System.arraycopy(row, 0, rgba, bottom * stride, stride);
        }
    }

    /** Copies native image memory into the bitmap; see JniEntry: no such memory exists here. */
    public static void copyToBitmap(long nativePtr, Bitmap bitmap, int width, int height, int format) {
    }

    /** Native RGB to RGBA; see JniEntry: no native memory exists here. */
    public static void convertRgbPtrToRgba(long nativePtr, int length, ByteBuffer rgba) {
    }

    /** Native RGB clip, scale and rotate; see JniEntry: no native memory exists here. */
    public static void rgbClipScaleRotateEx(long nativePtr, int width, int height, int left, int top, byte[] out,
                                            int dstWidth, int dstHeight, int rotation, boolean mirror) {
    }

    /** Native RGBA clip, scale and rotate; see JniEntry: no native memory exists here. */
    public static void rgbaClipScaleRotateEx(long nativePtr, int width, int height, int left, int top, byte[] out,
                                             int dstWidth, int dstHeight, int rotation, boolean mirror) {
    }

    /**
     * Copies the width x height area at (left, top) of an NV21 frame into dst, luma then the
     * interleaved VU rows (left and top taken even, as chroma is shared by 2x2 pixels).
     */
    public static void clipNv21(byte[] src, int srcWidth, int srcHeight, byte[] dst, int left, int top,
                                int width, int height) {
        left &= ~1;
        top &= ~1;
        for (int row = 0; row < height; row++) {
            System.arraycopy(src, (top + row) * srcWidth + left, dst, row * width, width);
        }
        int srcUv = srcWidth * srcHeight;
        int dstUv = width * height;
        for (int row = 0; row < height / 2; row++) {
            System.arraycopy(src, srcUv + (top / 2 + row) * srcWidth + left, dst, dstUv + row * width, width);
        }
    }

    /** Rotates (clockwise), mirrors and scales an NV21 frame into a dstWidth x dstHeight RGBA buffer. */
    public static int nv21RotateAndScaleToAbgrV2(byte[] nv21, int width, int height, int rotation, boolean mirror,
                                                 byte[] out, int dstWidth, int dstHeight) {
        return new JniYuvEntryProxy().nv21RotateAndScaleToAbgrV2(nv21, width, height, rotation, mirror, out,
                dstWidth, dstHeight, 0);
    }

    /** Rotates (clockwise), mirrors and scales an RGBA frame into a dstWidth x dstHeight RGBA buffer. */
    public static int rgbaRotateAndScale(byte[] rgba, int width, int height, int rotation, boolean mirror,
                                         byte[] out, int dstWidth, int dstHeight) {
        return new JniYuvEntryProxy().rgbaRotateAndScale(rgba, width, height, rotation, mirror, out,
                dstWidth, dstHeight, 0);
    }
}
