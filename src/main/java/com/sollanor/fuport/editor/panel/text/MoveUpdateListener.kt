/*
 * Update listener that sets the move layout's top margin on each frame; it does nothing while
 * moveLayout is null.
 */
package com.sollanor.fuport.editor.panel.text

import android.animation.ValueAnimator
import android.widget.RelativeLayout

/**
 * Moves the edit bar from originY down to targetY (above the keyboard) as the animation runs
 * from 0 to 1; the reverse of EditTextLayout.animateLayoutUp.
 */
class MoveUpdateListener(private val layout: EditTextLayout) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        layout.moveLayout?.let {
            val fraction = animation.animatedValue as Float
            val moveParam = it.layoutParams as RelativeLayout.LayoutParams
            // Linear interpolation: with originY 800, targetY 400 and fraction 0.5, the margin is
            // 800 + 0.5 × (400 − 800) = 600, truncated to Int.
            moveParam.setMargins(0, (layout.originY + fraction * (layout.targetY - layout.originY)).toInt(), 0, 0)
            // Reassigning layoutParams makes the view lay itself out again with the new margin.
            it.layoutParams = moveParam
            it.setYLocation(layout.targetY)
        }
    }
}
