/*
 * Builds paired hide and show animations for a bar: a fade on the bar combined with a horizontal
 * slide, done by changing the left margin of the given parent view. The hide animator records the
 * bar's width in shared state, and the next show animator slides back in from that width, so show
 * slides only after some hide has run. Each builder returns null when the bar is already in the
 * target visibility. It reports progress through the action callback, with false while hiding and
 * true while showing.
 */
package com.sollanor.fuport.effect.decoratebar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.uimodule.anim.EaseInterpolators
import com.lemon.ltui.animation.AnimatorCallbacks

internal class DecorateBarAnimator {

    companion object {

        // 最近一次隐藏时记录的广告栏宽度，显示时从该位置滑回
        private var s_screenWidth: Int = 0

        /**
         * The fade runs from 0 to 280 ms and the slide from 160 to 360 ms. action(false) fires
         * when the slide starts, on each frame past 10 dp, and at end or cancel. End or cancel
         * also sets the bar GONE, restores alpha 1 and resets the margin to 0.
         */
        fun createHideAnimator(parent: View, decorateBar: View, action: (Boolean) -> Unit): Animator? {
            if (decorateBar.visibility != View.VISIBLE) {
                return null
            }

            // 美颜栏透明度的动画
            val hideFadeAnimator =
                ObjectAnimator.ofFloat(decorateBar, "alpha", 1f, 0f).setDuration(280)
            hideFadeAnimator.interpolator = EaseInterpolators.easeInOutSoft()

            // 美颜栏向右滑动的动画
            s_screenWidth = decorateBar.width
            val hideTranslateX = ValueAnimator.ofFloat(0f, s_screenWidth.toFloat())
            hideTranslateX.duration = 200
            hideTranslateX.interpolator = EaseInterpolators.easeInOutSoft()
            hideTranslateX.startDelay = 160
            hideTranslateX.addUpdateListener { animator ->
                val value = (animator.animatedValue as Float).toInt()
                setLeftMargin(parent, value)
                if (value > ScreenInfo.dpToPx(10f)) {
                    action(false)
                }
            }
            hideTranslateX.addListener(AnimatorCallbacks(
                startBlock = {
                    action(false)
                }
            ))

            // 合并美颜栏透明度动画和向右滑动动画
            val hideAnimator = AnimatorSet()
            hideAnimator.playTogether(hideFadeAnimator, hideTranslateX)
            val endAction = { _: Any? ->
                // 动画执行结束的时候，将美颜栏不可见，并修改透明度为原值
                decorateBar.visibility = View.GONE
                decorateBar.alpha = 1f
                action(false)

                // 美颜栏恢复初始位置
                setLeftMargin(parent, 0)
            }
            hideAnimator.addListener(AnimatorCallbacks(
                cancelBlock = endAction,
                endBlock = endAction
            ))

            return hideAnimator
        }

        /**
         * Makes the bar visible at alpha 0 and shifts the parent to the recorded width as soon as
         * the animator is built, not when it starts. The slide runs from 0 to 200 ms and the fade
         * from 110 to 390 ms. action(true) fires on frames within 10 dp and at end or cancel,
         * which restore alpha and margin but leave the bar visible.
         */
        fun createShowAnimator(parent: View, decorateBar: View, action: (Boolean) -> Unit): Animator? {
            // 只有不可见才显示动画
            if (decorateBar.visibility == View.VISIBLE) {
                return null
            }

            // 只有动画开始时才可见
            decorateBar.visibility = View.VISIBLE
            decorateBar.alpha = 0f
            setLeftMargin(parent, s_screenWidth)

            // 美颜栏透明度的动画
            val showFadeAnimator =
                ObjectAnimator.ofFloat(decorateBar, "alpha", 0f, 1f).setDuration(280)
            showFadeAnimator.startDelay = 110
            showFadeAnimator.interpolator = EaseInterpolators.easeInOutSoft()

            // 美颜栏向左滑动的动画
            val showTranslateX = ValueAnimator.ofFloat(s_screenWidth.toFloat(), 0f)
            showTranslateX.duration = 200
            showTranslateX.interpolator = EaseInterpolators.easeInOutSoft()
            showTranslateX.addUpdateListener { animation ->
                val value = (animation.animatedValue as Float).toInt()
                setLeftMargin(parent, value)
                if (value < ScreenInfo.dpToPx(10f)) {
                    action(true)
                }
            }

            // 合并美颜栏透明度动画和向左滑动动画
            val showAnimator = AnimatorSet()
            showAnimator.playTogether(showFadeAnimator, showTranslateX)
            val endAction = { _: Any? ->
                // 动画执行结束的时候，将美颜栏透明度设置为原值
                decorateBar.alpha = 1f
                action(true)
                // 美颜栏恢复初始位置
                setLeftMargin(parent, 0)
            }
            showAnimator.addListener(AnimatorCallbacks(
                cancelBlock = endAction,
                endBlock = endAction
            ))

            return showAnimator
        }


        /**
         * 修改控件左侧距离父布局 左边的距离
         */
        private fun setLeftMargin(decorateBar: View, leftMargin: Int) {
            // Throws ClassCastException unless the view's layout params are MarginLayoutParams;
            // assigning them back requests a new layout.
            val parm = decorateBar.layoutParams as ViewGroup.MarginLayoutParams
            parm.leftMargin = leftMargin
            decorateBar.layoutParams = parm
        }

    }

}
