/*
 * Shows a sticker-unlock prompt whose button starts a login check, and reports analytics along the
 * way. A show event is sent when the item is constructed. After that, one click event follows:
 * "login" from the button, or "cancel" at destroy if no click was reported before. All event
 * fields come from the ShareInfo passed in.
 */
package com.sollanor.fuport.effect.share2

import android.graphics.Color
import android.view.ViewGroup
import com.android.maya_faceu_android.service_login.ILoginDependService
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.share.ShareInfo
import com.lm.components.utils.DisplayUtils
import my.maya.android.sdk.service_seek.ServiceLocator

/**
 * Default Share Item for unlock sticker
 */
internal class UnlockStickerItem(group: ViewGroup, private val effectInfo: ShareInfo) : ShareItem(group) {
    /**
     * Set by every reportClick call, so onDestroy skips the cancel event once a login click has
     * been reported.
     */
    private var clicked = false

    override fun getImageSize() = DisplayUtils.dpToPx(87f)

    override fun getImageTopMargin() = DisplayUtils.dpToPx(30f)

    override fun getImageBackgroundColor(): Int {
        return Color.parseColor("#F2F2F2")
    }

    override fun getDescriptionTopMargin() = DisplayUtils.dpToPx(12f)

    override fun getDescriptionBottomMargin() = DisplayUtils.dpToPx(30f)

    override fun onActionClick() {
        // The login click is reported before the login check runs.
        reportClick("login")
        val loginService = ServiceLocator.getService(ILoginDependService::class.java)
        val mode = ILoginDependService.LoginMode.TouristFunctionLogin.value
        ILoginDependService.LoginUtils.checkLoginFlags(44)
    }

    override fun onDestroy() {
        if (!clicked) {
            reportClick("cancel")
        }
    }

    /**
     * Both events carry the same five sticker fields. sticker_bag_position takes getTabIndex and
     * sticker_position takes getTabCount, both as strings.
     */
    private fun reportClick(click: String) {
        clicked = true
        StatsReporter.reportEventCompat("click_unlock_sticker_popup", hashMapOf(
                "click" to click,
                "sticker_id" to effectInfo.effectId,
                "sticker" to effectInfo.effectName,
                "sticker_bag" to effectInfo.stickerBag,
                "sticker_bag_position" to effectInfo.getTabIndex().toString(),
                "sticker_position" to effectInfo.getTabCount().toString()
        ))
    }

    /**
     * Runs once per instance during construction, so each prompt sends exactly one show event.
     */
    init {
        StatsReporter.reportEventCompat("show_unlock_sticker_popup", hashMapOf(
                "sticker_id" to effectInfo.effectId,
                "sticker" to effectInfo.effectName,
                "sticker_bag" to effectInfo.stickerBag,
                "sticker_bag_position" to effectInfo.getTabIndex().toString(),
                "sticker_position" to effectInfo.getTabCount().toString()
        ))
    }
}
