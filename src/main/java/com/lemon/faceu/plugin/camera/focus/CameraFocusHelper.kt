/*
 * Thin singleton over CameraViewHelper: both calls take a camera view that may be null and hand it
 * on as is.
 */
package com.lemon.faceu.plugin.camera.focus

import android.graphics.Point
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lm.fucamera.camera.CameraController
import com.lm.fucamera.display.CameraViewHost

/**
 * Focus and camera access for the camera screen: a focus request goes to the preview controller
 * of the view's camera core as a focus point in container coordinates.
 */
class CameraFocusHelper private constructor() {

    companion object {
        @JvmStatic
        val instance = CameraFocusHelper()
    }

    fun requestFocus(cameraView: CameraViewHost?, point: Point, width: Int, height: Int) {
        CameraViewHelper.setPictureSize(cameraView, point, width, height)
    }

    fun getCameraDevice(cameraView: CameraViewHost?): CameraController? {
        // The safe call yields null when no controller comes back.
        return CameraViewHelper.getController(cameraView)?.camera
    }
}
