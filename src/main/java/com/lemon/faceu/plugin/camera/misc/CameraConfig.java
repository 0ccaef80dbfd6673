/*
 * Two fixed preview presets, each storing width, height and frame rate in that order. Width is the
 * long side, so 1280 by 720 is 16:9.
 */
package com.lemon.faceu.plugin.camera.misc;

/**
 * Preview presets the camera fragment asks the camera for: full-screen 16:9 at 720p, or at 1080p
 * where the device supports an HD preview; both at 30 frames per second.
 */
public enum CameraConfig {
    /**
     * Shares its simple name with the config package's singleton, so each import must pick the
     * right package.
     */
    FullScreen(1280, 720, 30),
    HD_FullScreen(1920, 1080, 30);

    private final int width;
    private final int height;
    private final int frameRate;

    CameraConfig(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
