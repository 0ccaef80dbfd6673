package com.lm.camerabase.utils;

/**
 * The open camera's sensor rotation and whether its preview is mirrored, for turning device
 * orientation into image orientation.
 */
public final class CameraSettings {
    public static int rotation;
    public static boolean mirrored;

    private CameraSettings() {
    }
}
