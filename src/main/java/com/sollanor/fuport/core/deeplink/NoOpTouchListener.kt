package com.sollanor.fuport.core.deeplink

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that consumes every event without acting on it.
 */
internal object NoOpTouchListener : View.OnTouchListener {
    /**
     * Returning true marks every event as consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
