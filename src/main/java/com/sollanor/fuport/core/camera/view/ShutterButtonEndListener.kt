/*
 * Callback that receives a loaded Lottie composition for the shutter button.
 */
package com.sollanor.fuport.core.camera.view

import com.airbnb.lottie.LottieComposition
import com.sollanor.fuport.business.animation.ShutterCallback

/** Plays the shutter animation once it has loaded. */
class ShutterButtonEndListener(private val button: ShutterButton) : ShutterCallback {
    override fun onLoaded(composition: LottieComposition) {
        button.lottieView.setComposition(composition)
        // The composition is set before playAnimation, so the view has something to play.
        button.lottieView.playAnimation()
    }
}
