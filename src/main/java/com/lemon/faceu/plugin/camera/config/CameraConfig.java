/*
 * Eager, process-wide singleton holding mutable camera settings; deeplinkType starts at 0 and any
 * caller may overwrite it.
 */
package com.lemon.faceu.plugin.camera.config;

/**
 * Camera-wide settings: the type of the deep link that opened the camera.
 */
public final class CameraConfig {
    private static final CameraConfig INSTANCE = new CameraConfig();

    public int deeplinkType;

    private CameraConfig() {
    }

    public static CameraConfig getInstance() {
        return INSTANCE;
    }
}
