/*
 * View that animates its own scale on press and release and leaves click handling to View.
 */
package com.sollanor.fuport.effect.panel.recommend

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A button that grows to [scaleSize] while it is pressed and springs back when let go. */
class AnimButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var scaleSize = 1f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Both axes go to scaleSize over 50 ms; with the default 1f, a press shows no change.
            MotionEvent.ACTION_DOWN -> animate().scaleX(scaleSize).scaleY(scaleSize).setDuration(50).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f).setDuration(50).start()
        }
        // Returning the superclass result keeps clicks and other touch handling as View does them.
        return super.onTouchEvent(event)
    }
}
