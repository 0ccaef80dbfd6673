/*
 * Fades the preview layout by setting its alpha to the animator's current value and, when scaled
 * is true, grows it from 80% to full size at the same time.
 */
package com.sollanor.fuport.gallery.v1

import android.animation.ValueAnimator

internal class AlphaUpdateListener(private val controller: PreviewController,scaled: Boolean) : ValueAnimator.AnimatorUpdateListener {

    var scaled = true
    init {
        this.scaled = scaled
    }
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val floatValue = valueAnimator.animatedValue as Float
        val previewLayout = controller.previewLayout!!
        previewLayout.alpha = floatValue
        if (this.scaled) {
            // The scale follows the fade: a value of 0 gives 0.8, 0.5 gives 0.9, and 1 gives 1.0.
            previewLayout.scaleX = 0.8f + 0.2f * floatValue
            previewLayout.scaleY = 0.8f + 0.2f * floatValue
        }
    }
}
