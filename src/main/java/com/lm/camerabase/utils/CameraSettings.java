/*
 * Three plain statics with no lock or volatile; until the camera code assigns them, rotation and
 * displayOrientation read 0 and mirrored reads false.
 */
package com.lm.camerabase.utils;

/**
 * The open camera's display orientation (how far its frames turn to stand upright on the screen)
 * and whether its preview is mirrored; and the screen's rotation that OrientationTracker takes the
 * device's angle against: the camera pages stay in portrait, so it is 0.
 */
public final class CameraSettings {
    public static int rotation;
    public static int displayOrientation;
    public static boolean mirrored;

    private CameraSettings() {
    }
}
