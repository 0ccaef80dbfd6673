/*
 * Builds eight texture coordinates, one s,t pair per vertex, by moving the unrotated pairs around
 * the quad's corners.
 */
package com.lm.fucamera.display.texture;

import com.lm.camerabase.common.Rotation;

/**
 * Texture coordinates for the full-screen quad of GlUtils.FULL_QUAD_VERTICES (bottom-left,
 * bottom-right, top-left, top-right), turning the image clockwise by the rotation.
 */
public final class TexCoordUtil {
    /**
     * Unrotated pairs by vertex: bottom-left (0,0), bottom-right (1,0), top-left (0,1), top-right
     * (1,1).
     */
    private static final float[] NORMAL = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private TexCoordUtil() {
    }

    /** flipVertical turns the image upside down after rotating, for reading a framebuffer. */
    public static float[] getTextureCoords(Rotation rotation, boolean flipVertical) {
        float[] coords = new float[8];
        int shift;
        // Any other value, such as no rotation, gives shift 0. A null rotation makes the enum
        // switch throw a NullPointerException.
        switch (rotation) {
            case ROTATION_90: shift = 1; break;
            case ROTATION_180: shift = 2; break;
            case ROTATION_270: shift = 3; break;
            default: shift = 0; break;
        }
        // corners in counter-clockwise order: bottom-left, bottom-right, top-right, top-left
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            // Each corner takes the pair of the corner that is shift steps further along the ring.
            // For ROTATION_90 the result is 1,0, 1,1, 0,0, 0,1.
            int from = ring[(i + shift) % 4];
            coords[ring[i] * 2] = NORMAL[from * 2];
            // The flip replaces t with 1 - t. With no rotation, a flipped result is 0,1, 1,1, 0,0,
            // 1,0.
            coords[ring[i] * 2 + 1] = flipVertical ? 1f - NORMAL[from * 2 + 1] : NORMAL[from * 2 + 1];
        }
        return coords;
    }
}
