/*
 * Two static booleans, both off by default, gate debug and preview logging.
 */
package com.lm.camerabase.common;

/**
 * Debug switches of the camera base; CameraController copies them once when it loads.
 */
public final class CameraBaseFlags {
    public static boolean debugLog = false;
    public static boolean previewLog = false;

    private CameraBaseFlags() {
    }
}
