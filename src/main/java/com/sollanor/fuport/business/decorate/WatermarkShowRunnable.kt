/*
 * Delayed task that makes the watermark visible, then tells the fragment its save animation has
 * ended.
 */
package com.sollanor.fuport.business.decorate

import android.view.View

internal class WatermarkShowRunnable(private val outer: WatermarkLayoutListener) : Runnable {
    override fun run() {
        outer.outer.waterMarkView!!.visibility = (View.VISIBLE)
        outer.outer.onSaveAnimationEnd()
    }
}
