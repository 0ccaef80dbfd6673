// Stand-in for the native YUV converter of the fumedia library (JNI, not part of this build),
// done in Java: planar YUV 4:2:0 (Y, then U, then V) to RGBA, BT.601.
package com.lemon.media.widget;

public final class YUVNativeUtils {
    private YUVNativeUtils() {
    }

    /** Limited-range (16-235) YUV; dstStride is the length of an RGBA row in pixels. */
    public static void YUV420PtoRGBA(byte[] src, int width, int height, byte[] dst, int dstStride) {
        convert(src, width, height, dst, dstStride, false);
    }

    /** Full-range (0-255, JPEG) YUV; dstStride is the length of an RGBA row in pixels. */
    public static void YUVJ420PtoRGBA(byte[] src, int width, int height, byte[] dst, int dstStride) {
        convert(src, width, height, dst, dstStride, true);
    }

    private static void convert(byte[] src, int width, int height, byte[] dst, int dstStride, boolean fullRange) {
        int chromaWidth = (width + 1) / 2;
        int uStart = width * height;
        int vStart = uStart + chromaWidth * ((height + 1) / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = chromaWidth * (y / 2) + x / 2;
                float lum = src[y * width + x] & 0xff;
                float u = (src[uStart + c] & 0xff) - 128;
                float v = (src[vStart + c] & 0xff) - 128;
                if (!fullRange) {
                    lum = (lum - 16) * 1.164f;
                    u *= 1.138f;
                    v *= 1.138f;
                }
                int out = (y * dstStride + x) * 4;
                dst[out] = clamp(lum + 1.402f * v);
                dst[out + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                dst[out + 2] = clamp(lum + 1.772f * u);
                dst[out + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
