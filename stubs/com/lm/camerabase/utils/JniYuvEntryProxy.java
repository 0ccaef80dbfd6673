package com.lm.camerabase.utils;

/**
 * Stand-in for the native yuv_v2 library behind NativeYuvConverter (not rebuilt): the same calls,
 * done in plain Java with nearest-neighbour sampling. Output pixels are 4 bytes, R G B A.
 */
public final class JniYuvEntryProxy {
    private long objectPointer;

    public long init() {
        return 1;
    }

    public void setObjectPointer(long pointer) {
        objectPointer = pointer;
    }

    public long getObjectPointer() {
        return objectPointer;
    }

    public void finalize(long pointer) {
        objectPointer = 0;
    }

    /** Rotates (clockwise), mirrors and scales an NV21 frame into a dstWidth x dstHeight RGBA buffer. */
    public int nv21RotateAndScaleToAbgrV2(byte[] nv21, int width, int height, int rotation, boolean mirror,
                                          byte[] out, int dstWidth, int dstHeight, long pointer) {
        int[] src = new int[2];
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                sourceOf(x, y, width, height, rotation, mirror, dstWidth, dstHeight, src);
                int lum = nv21[src[1] * width + src[0]] & 0xff;
                int uv = width * height + (src[1] / 2) * width + (src[0] & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int o = (y * dstWidth + x) * 4;
                out[o] = clamp(lum + 1.402f * v);
                out[o + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                out[o + 2] = clamp(lum + 1.772f * u);
                out[o + 3] = (byte) 0xff;
            }
        }
        return 0;
    }

    /** Rotates (clockwise), mirrors and scales an RGBA frame into a dstWidth x dstHeight RGBA buffer. */
    public int rgbaRotateAndScale(byte[] rgba, int width, int height, int rotation, boolean mirror,
                                  byte[] out, int dstWidth, int dstHeight, long pointer) {
        int[] src = new int[2];
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                sourceOf(x, y, width, height, rotation, mirror, dstWidth, dstHeight, src);
                System.arraycopy(rgba, (src[1] * width + src[0]) * 4, out, (y * dstWidth + x) * 4, 4);
            }
        }
        return 0;
    }

    private static void sourceOf(int x, int y, int width, int height, int rotation, boolean mirror,
                                 int dstWidth, int dstHeight, int[] src) {
        boolean swap = rotation % 180 != 0;
        int rw = swap ? height : width;
        int rh = swap ? width : height;
        int rx = x * rw / dstWidth;
        int ry = y * rh / dstHeight;
        if (mirror) {
            rx = rw - 1 - rx;
        }
        switch ((rotation % 360 + 360) % 360) {
            case 90: src[0] = ry; src[1] = height - 1 - rx; break;
            case 180: src[0] = width - 1 - rx; src[1] = height - 1 - ry; break;
            case 270: src[0] = width - 1 - ry; src[1] = rx; break;
            default: src[0] = rx; src[1] = ry; break;
        }
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
