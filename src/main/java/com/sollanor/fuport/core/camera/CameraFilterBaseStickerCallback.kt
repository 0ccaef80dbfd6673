/*
 * Connects the face model panel's sticker callbacks to the owner's decorate bar. It decides
 * whether stickers count as active, builds show and hide animators for the banner's icon and text,
 * and resets the banner after a sticker hides. Each method reads owner.decorateBar afresh and
 * returns null, or does nothing, when the bar or its banner is missing.
 */
package com.sollanor.fuport.core.camera

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollanor.fuport.effect.FaceModelPanel
import com.sollanor.fuport.effect.decoratebar.DecorateBarAnimator
import com.sollanor.fuport.effect.decoratebar.IconBackgroundSwitch
import com.sollanor.fuport.effect.decoratebar.IconBackgroundToggle
import com.sollanor.fuport.libeffect.R

internal class CameraFilterBaseStickerCallback(private val owner: CameraFilterBase) :
    FaceModelPanel.BusinessStickerCallback {
    override fun isStickerActive(): Boolean {
        // Active only while the decorate bar is visible and neither the filter panel nor the
        // beautify panel is showing. A null panel holder counts as not showing.
        return !owner.isDecorateBarHidden() && owner.filterPanelHolder?.showing != true && owner.beautifyPanelHolder?.showing != true
    }

    override fun createStickerShowAnimator(): Animator? {
        val decorateBar = owner.decorateBar
        if (decorateBar == null || decorateBar.banner == null) return null
        val banner = decorateBar.banner!!
        // The bar is shown now, while the animator is being built, not when the animator later
        // starts.
        decorateBar.show()
        val text = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        val icon = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        // Showing switches the icon background through IconBackgroundSwitch, hiding through IconBackgroundToggle.
        return DecorateBarAnimator.createShowAnimator(
            icon, text, IconBackgroundSwitch(
                decorateBar, icon
            )
        )
    }

    override fun createStickerHideAnimator(): Animator? {
        val decorateBar = owner.decorateBar
        if (decorateBar == null || decorateBar.banner == null) return null
        val banner = decorateBar.banner!!
        val icon = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        val text = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        return DecorateBarAnimator.createHideAnimator(
            icon, text, IconBackgroundToggle(
                decorateBar, icon
            )
        )
    }

    override fun onStickerHide() {
        val decorateBar = owner.decorateBar
        if (decorateBar == null || decorateBar.banner == null) return
        val banner = decorateBar.banner!!
        val icon = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        val text = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        // After a hide, the text becomes visible again, and the icon and text take the bar's left
        // and right backgrounds, whatever state the animators left them in.
        text.visibility = View.VISIBLE
        icon.background = decorateBar.leftBackground
        text.background = decorateBar.rightBackground
    }
}
