/*
 * Declares the callback that receives a loaded shutter Lottie composition.
 */
package com.sollanor.fuport.business.animation

import com.airbnb.lottie.LottieComposition

/**
 * 快门动画 加载回调
 */
interface ShutterCallback {
    fun onLoaded(composition: LottieComposition)
}
