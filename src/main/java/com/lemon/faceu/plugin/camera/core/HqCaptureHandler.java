/*
 * Reports the static hqEnabled flag as the image provider's enabled state.
 */
package com.lemon.faceu.plugin.camera.core;

import com.lm.fucamera.display.DefaultFlags;

/**
 * The camera page's high-quality capture choice as the flags of the camera core's image provider
 * (FuCameraCore.attachGlView(DefaultFlags)). hqEnabled is set with each camera request and on a
 * camera reset.
 */
public class HqCaptureHandler extends DefaultFlags {
    /**
     * Static and volatile: all instances share it, and a write from any thread is seen by the next
     * isEnabled call.
     */
    public static volatile boolean hqEnabled;

    @Override
    public boolean isEnabled() {
        return hqEnabled;
    }
}
