package com.sollanor.fuport.editor.panel.textx.location.layout

import android.graphics.Matrix

/**
 * Receives the location and transform matrix of the editor view after it changes.
 */
interface OnTransformChangedListener {
    /**
     * 编辑View变换时触发
     * Callback when editor view has attempted a transform
     * @param locationX x the new horizontal location
     * @param locationY y the new vertical location
     * @param matrix the new transform matrix
     */
    fun onTransformChanged(locationX: Float, locationY: Float, matrix: Matrix)
}
