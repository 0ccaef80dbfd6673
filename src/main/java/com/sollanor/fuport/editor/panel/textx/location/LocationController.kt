/*
 * Adds deformation to the base controller. Each reported transform first pulls the view back
 * toward its parent through the Deformer and then updates the decorator. syncDecorator copies the
 * view's alpha and matrix onto the decorator.
 */
package com.sollanor.fuport.editor.panel.textx.location

import android.graphics.Matrix
import com.sollanor.fuport.editor.panel.textx.deform.Deformable
import com.sollanor.fuport.editor.panel.textx.deform.Deformer

/**
 * 编辑View控制器
 * Controller for editor view
 */
class LocationController : BaseLocationController(), Deformable {
    /**
     * Returns the [Deformer] instance for interacting with the adjustable outline.
     */
    override lateinit var deformable: Deformer

    override fun syncDecorator() {
        // Converts the view's 0..1 alpha to the decorator's 0..255 range, truncating, so 0.5 gives
        // 127.
        val alpha = (locationView.alpha * 255).toInt()
        val matrix = locationView.matrix

        decoratorView?.setAlpha(alpha)
        decoratorView?.setMatrix(matrix)
        decoratorView?.invalidate()
    }

    override fun onTransformChanged(locationX: Float, locationY: Float, matrix: Matrix) {
        // deformable is lateinit, so a transform reported before it is assigned throws.
        deformable.fitToParent()
        super.onTransformChanged(locationX, locationY, matrix)
    }
}
