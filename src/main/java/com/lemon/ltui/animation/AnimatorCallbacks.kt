/*
 * Adapts up to four optional lambdas to Animator.AnimatorListener, so a caller passes only the
 * start, end, cancel or repeat handlers it needs.
 */
package com.lemon.ltui.animation

import android.animation.Animator

/**
 * 动画回调。
 */
class AnimatorCallbacks(
  private val startBlock: ((Animator) -> Unit)? = null,
  private val endBlock: ((Animator) -> Unit)? = null,
  private val cancelBlock: ((Animator) -> Unit)? = null,
  private val repeatBlock: ((Animator) -> Unit)? = null
) :
  Animator.AnimatorListener {

  override fun onAnimationRepeat(animation: Animator) {
    repeatBlock?.invoke(animation)
  }

  /**
   * A null block makes that event a no-op, and each block gets the animator that fired the event.
   */
  override fun onAnimationEnd(animation: Animator) {
    endBlock?.invoke(animation)
  }

  override fun onAnimationCancel(animation: Animator) {
    cancelBlock?.invoke(animation)
  }

  override fun onAnimationStart(animation: Animator) {
    startBlock?.invoke(animation)
  }
}
