/*
 * Shows the owner's focus view at focusPoint, then passes pictureSize, width and height to
 * CameraViewHelper for the owner's camera view.
 */
package com.sollanor.fuport.core.camera

import android.graphics.Point
import com.lemon.faceu.plugin.camera.view.CameraViewHelper

internal class CameraFragmentBasePreviewRunnable(
    private val owner: CameraFragmentBase,
    private val focusPoint: Point,
    private val pictureSize: Point,
    private val width: Int,
    private val height: Int
) : Runnable {

    override fun run() {
        owner.focusView.showAt(
            focusPoint.x.toFloat(),
            focusPoint.y.toFloat()
        )
        CameraViewHelper.Helper.setPictureSize(
            owner.cameraView,
            pictureSize,
            width,
            height
        )
    }
}
