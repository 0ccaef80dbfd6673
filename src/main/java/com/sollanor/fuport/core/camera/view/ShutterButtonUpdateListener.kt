/*
 * Forwards each animation frame's value to ShutterButton.applyScale.
 */
package com.sollanor.fuport.core.camera.view

import android.animation.ValueAnimator

/** Scales the shutter with the animator's value (1 to 0, its 0.625 size, when the camera stops for a panel); animateScale brings it back. */
class ShutterButtonUpdateListener(private val button: ShutterButton) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The value is cast to Float, so the animator must produce floats, as
        // ValueAnimator.ofFloat does; any other type throws ClassCastException.
        button.applyScale(animation.animatedValue as Float)
    }
}
