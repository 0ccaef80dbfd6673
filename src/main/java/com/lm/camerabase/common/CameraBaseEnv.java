/*
 * Holds one static Config whose public fields are read and written directly, with no
 * synchronisation.
 */
package com.lm.camerabase.common;

/**
 * Camera settings the app can change before a camera opens.
 */
public final class CameraBaseEnv {
    public static final Config config = new Config();

    private CameraBaseEnv() {
    }

    public static final class Config {
        /** Picks the preview size by the preset's aspect ratio first (the default), else by area. */
        public boolean useNewPreviewSize = true;
    }
}
