/*
 * Picks one of four fixed coordinate tables for a rotation and returns a copy, optionally mirrored
 * top to bottom, so callers may change the result without touching the tables.
 */
package com.lemon.faceu.openglfilter.gpuimage.util;

import com.lm.camerabase.common.Rotation;

/**
 * Texture coordinates of the full-screen quad (GlCubeData.CUBE order: bottom-left, bottom-right,
 * top-left, top-right), for each rotation.
 */
public final class TextureCoords {
    public static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] TEXTURE_ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] TEXTURE_ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] TEXTURE_ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    private TextureCoords() {
    }

    /** A new array for rotation, upside down when flipVertical. */
    public static float[] getRotation(Rotation rotation, boolean flipVertical) {
        float[] base;
        switch (rotation) {
            case ROTATION_90: base = TEXTURE_ROTATED_90; break;
            case ROTATION_180: base = TEXTURE_ROTATED_180; break;
            case ROTATION_270: base = TEXTURE_ROTATED_270; break;
            // Any rotation not listed falls back to the unrotated table.
            default: base = TEXTURE_NO_ROTATION; break;
        }
        float[] coords = base.clone();
        if (flipVertical) {
            // Odd indices hold the v values, and each one becomes 1 - v. The unrotated table turns
            // into {0,0, 1,0, 0,1, 1,1}.
            for (int i = 1; i < coords.length; i += 2) {
                coords[i] = 1f - coords[i];
            }
        }
        return coords;
    }
}
