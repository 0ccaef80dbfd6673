/*
 * Gives the collected marker a pop-in: playShowAnimation springs the scale from 0 to 1 while alpha
 * fades from 0 to 1 over 300 ms, and show toggles visibility with no animation.
 */
package com.sollanor.fuport.uimodule.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * 已收藏状态标识view
 */
class CollectionImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttrStyle: Int = 0
) : AppCompatImageView(context, attributeSet, defAttrStyle) {

    /**
     * Both animations are kept so a repeat call can cancel them before starting again.
     */
    private var springAnimation: SpringAnimation? = null
    private var alphaAnimator: ObjectAnimator? = null

    fun playShowAnimation() {
        // Cancelling before resetting scale and alpha makes a replay start from zero instead of
        // competing with the earlier run.
        clearAnimation()
        alphaAnimator?.cancel()
        springAnimation?.cancel()
        visibility = VISIBLE
        scaleX = 0f
        scaleY = 0f
        alpha = 0f
        val property = ScaleProperty("scale")
        val spring = SpringForce(1f)
        spring.also {
            // A damping ratio below 1 makes the spring underdamped, so the scale overshoots past 1
            // before settling.
            it.dampingRatio = 0.4f
            it.stiffness = 400f
        }
        springAnimation = SpringAnimation(this, property)
        springAnimation?.also {
            it.spring = spring
            // Uses the threshold the library provides for scale values, which decides when the
            // spring counts as settled.
            it.minimumVisibleChange = SpringAnimation.MIN_VISIBLE_CHANGE_SCALE
            it.setStartValue(0f)
            it.setStartVelocity(1f)
        }

        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).also {
            it.duration = 300L
            it.start()
        }
        springAnimation?.start()
    }

    fun show(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * getValue reads only scaleX, and a null view reads as 0; setValue writes both axes so the
     * spring scales the view evenly.
     */
    private class ScaleProperty(name: String) : FloatPropertyCompat<View>(name) {
        override fun getValue(view: View?): Float {
            return view?.scaleX ?: 0f
        }

        override fun setValue(view: View?, value: Float) {
            view?.scaleX = value
            view?.scaleY = value
        }
    }
}
