/*
 * Turns a plain function into an Animator.AnimatorListener that runs the function only when the
 * animation ends and ignores start, repeat and cancel events.
 */
package com.sollanor.fuport.gallery.v1

import android.animation.Animator

class AnimationEndListener(private val function: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        function()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
