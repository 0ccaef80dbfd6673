/*
 * Probes a Camera by reading its parameters.
 */
package com.lm.fucamera.checker;

import android.hardware.Camera;

/**
 * Checks that an opened camera answers: 1 when its parameters can be read, 0 when it is unusable
 * (e.g. held by another app or disabled, which some devices report only on first use).
 */
public final class CameraChecker {

    private CameraChecker() {
    }

    public static int check(Camera camera) {
        try {
            // A null camera throws a NullPointerException, which the catch also turns into 0. Only
            // RuntimeException is caught.
            return camera.getParameters() != null ? 1 : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
