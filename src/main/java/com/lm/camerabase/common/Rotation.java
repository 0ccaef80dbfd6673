/*
 * Degrees come from the ordinal times 90, so the constant order must not change.
 */
package com.lm.camerabase.common;

/**
 * Clockwise rotation of a frame, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    /** Degrees (a multiple of 90, negative ones too) to a rotation. */
    public static Rotation fromInt(int degrees) {
        // -90 becomes (-90 + 360) % 360 = 270, index 3, ROTATION_270.
        return values()[(degrees % 360 + 360) % 360 / 90];
    }
}
