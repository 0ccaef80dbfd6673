/*
 * On each frame, sets the sticker view's translation to the animated fraction times the fixed
 * distances.
 */
package com.sollanor.fuport.editor.panel.text

import android.animation.ValueAnimator

/**
 * Moves a new text sticker from its start location (above the edit bar) back by the distance
 * TextTouchView.setStartLocation recorded, as the show animation runs from 0 to 1.
 */
class TextShowUpdateListener(
    private val layout: EditTextLayout,
    private val distanceX: Float,
    private val distanceY: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        // The translation is set, not added: at 0.5 with distanceX 100, the view sits 50 px from
        // its laid-out place. Nothing happens while textTouchView is null.
        layout.textTouchView?.translationX = fraction * distanceX
        layout.textTouchView?.translationY = fraction * distanceY
    }
}
