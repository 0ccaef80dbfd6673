/*
 * Static-only holder of capture quality settings shared across the process; the class cannot be
 * instantiated. Quality flags are ints stored by plain setters, and applyQuality turns the high
 * and ultra flags into the level sent to the camera.
 */
package com.lemon.faceu.plugin.camera.hqcapture;

import com.lm.fucamera.camera.CameraController;

/**
 * Process-wide state of high-quality capture: the picture quality level (normal, high, ultra) that
 * the camera screen steps up or down from capture times, and the capture options the settings
 * panel resets. The camera itself picks the largest picture size of the preview's ratio for a
 * level and keeps the preview size when the device has none (DefaultCameraParameters).
 */
public final class HqTakePictureHelper {
    /** Captures slower than this many milliseconds count as slow, under half of it as fast. */
    public static long captureDurationThreshold = 1000L;
    /** Consecutive slow captures that step the quality down. */
    public static int slowCaptureLimit = 3;
    public static int fastCaptureCount;
    public static int slowCaptureCount;

    private static int normalQuality = 1;
    private static int highQuality;
    private static int ultraQuality;
    private static long lastCaptureDuration = -1L;
    private static int highQualityVideoType;
    private static int compressMode;
    private static int flipMode;
    private static int pictureSizeMode;
    private static int lessCaptureMode;
    private static int bitmapWidth;
    private static int bitmapHeight;

    private HqTakePictureHelper() {
    }

    /**
     * Returns true unconditionally, so isHqCaptureEnabled is also always true.
     */
    public static boolean isHqCaptureSupported() {
        return true;
    }

    public static boolean isHqCaptureEnabled() {
        return isHqCaptureSupported();
    }

    public static void setNormalQuality(int value) {
        normalQuality = value;
    }

    public static void setHighQuality(int value) {
        highQuality = value;
    }

    public static void setUltraQuality(int value) {
        ultraQuality = value;
    }

    /**
     * A flag counts as on only when it equals exactly 1; 0, 2 or any other value is off.
     */
    public static boolean isHighQualityEnabled() {
        return highQuality == 1;
    }

    public static boolean isUltraQualityEnabled() {
        return ultraQuality == 1;
    }

    /** Hands the current level (1 normal, 2 high, 3 ultra) to the camera as its picture size. */
    public static void applyQuality(CameraController camera) {
        if (camera != null) {
            // Ultra wins over high: ultra 1 and high 1 send 3, high 1 alone sends 2, and neither
            // sends 1. normalQuality plays no part, and a null camera is skipped.
            camera.setParameter("fu_camera_picture_size", isUltraQualityEnabled() ? 3 : isHighQualityEnabled() ? 2 : 1);
        }
    }

    /** -1 until a capture duration is recorded. */
    public static long getLastCaptureDuration() {
        return lastCaptureDuration;
    }

    /**
     * Plain stores with no range checks; each value replaces the last one.
     */
    public static void setHighQualityVideoType(int type) {
        highQualityVideoType = type;
    }

    public static void setCompressMode(int mode) {
        compressMode = mode;
    }

    public static void setFlipMode(int mode) {
        flipMode = mode;
    }

    public static void setPictureSizeMode(int mode) {
        pictureSizeMode = mode;
    }

    public static void setLessCaptureMode(int mode) {
        lessCaptureMode = mode;
    }

    /**
     * Width and height are replaced together in one call.
     */
    public static void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }
}
