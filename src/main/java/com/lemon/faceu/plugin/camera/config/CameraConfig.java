package com.lemon.faceu.plugin.camera.config;

/**
 * Camera-wide settings: whether high-quality capture is on (set when the camera is reset) and the
 * type of the deep link that opened the camera.
 */
public final class CameraConfig {
    private static final CameraConfig INSTANCE = new CameraConfig();

    public static volatile boolean hqCapture;

    public int deeplinkType;

    private CameraConfig() {
    }

    public static CameraConfig getInstance() {
        return INSTANCE;
    }
}
