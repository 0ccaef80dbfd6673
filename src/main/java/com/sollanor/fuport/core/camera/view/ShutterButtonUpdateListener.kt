package com.sollanor.fuport.core.camera.view

import android.animation.ValueAnimator

/** Fades the shutter with the animator's value (1 to 0 when the camera stops). */
class ShutterButtonUpdateListener(private val button: ShutterButton) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        button.alpha = animation.animatedValue as Float
    }
}
