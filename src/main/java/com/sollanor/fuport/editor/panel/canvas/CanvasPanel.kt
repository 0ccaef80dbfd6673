/*
 * Holds the view stub, canvas view, optional toolbar layout and a visibility flag, and declares
 * the visibility-change callback.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.view.ViewStub

class CanvasPanel(var viewStub: ViewStub, var canvasView: FuCanvasView, val visibilityListener: ToggleListener) {

    var toolbarLayout: CanvasToolbarViewLayout? = null


    interface ToggleListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    var visible = false // 流程标记

}
