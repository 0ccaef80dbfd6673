/*
 * The flag is cleared after a cancel too, because Android calls onAnimationEnd after
 * onAnimationCancel.
 */
package com.sollanor.fuport.editor.panel.text

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Ends the show animation of a text sticker: taps are handled again.
 */
class TextShowListener(private val layout: EditTextLayout) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        layout.animating = false
    }
}
