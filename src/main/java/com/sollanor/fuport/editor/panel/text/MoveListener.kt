/*
 * A cancelled move also ends in edit mode, because Android calls onAnimationEnd after
 * onAnimationCancel.
 */
package com.sollanor.fuport.editor.panel.text

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Ends the move of the edit bar into edit mode: taps are handled again and the text is being
 * edited.
 */
class MoveListener(private val layout: EditTextLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        layout.animating = false
        layout.editing = true
    }
}
