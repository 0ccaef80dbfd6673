/*
 * When the attached animation ends, makes the owner's exposure bar INVISIBLE, so it keeps its
 * layout space. Start and repeat are ignored, and a null bar is skipped.
 */
package com.sollanor.fuport.core.camera

import android.view.View
import android.view.animation.Animation

internal class CameraFragmentBaseAnimationListener(
    private val owner: CameraFragmentBase
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        owner.exposureBar?.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
