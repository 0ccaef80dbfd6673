/*
 * Runs once, posted 500 ms after a sticker is selected. It reads the fragment's current id when it
 * runs, so a newer selection in that gap decides the outcome. It resets the engine's sticker rect
 * to the whole screen, lets the subclass refresh its effect view, and shows the touch layer only
 * for a touchable sticker.
 */
package com.sollanor.fuport.decorate

import android.view.View
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.lm.components.utils.DeviceUtils

internal class EffectSizeRunnable internal constructor(private val fragment: DecorateBaseFragment) :
    Runnable {
    override fun run() {
        val effectId = fragment.mEffectId
        var isTouchable = true

        // The default id and missing info both count as not touchable; only isTouchable equal to 1
        // counts.
        if (effectId == EffectInfo.DEFAULT_EFFECT_ID) {
            isTouchable = false
        } else {
            val item = EffectStgManager.getInstance().getEffect(fragment.mEffectId)

            if (item == null || item.isTouchable != 1) {
                isTouchable = false
            }
        }

        // The rect runs from (0, 0) to the screen width and height in pixels.
        fragment.engineWrapper!!.setStickerRect(
            0.0f, 0.0f,
            ScreenInfo.getDisplayMetrics().widthPixels.toFloat(),
            DeviceUtils.getScreenHeight().toFloat()
        )
        fragment.refreshEffectView()
        val touchEffectLayout = fragment.touchEffectLayout

        if (touchEffectLayout != null) {
            if (isTouchable) {
                touchEffectLayout.setVisibility(View.VISIBLE)
                return
            }

            touchEffectLayout.setVisibility(View.GONE)
        }
    }
}
