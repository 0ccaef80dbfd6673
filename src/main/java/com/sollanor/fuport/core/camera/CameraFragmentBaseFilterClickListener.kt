/*
 * Handles a tap on the filter button. It reports a click event carrying the stored icon project
 * and deep link, then cancels a tip on the first click only. Next it either follows a pending deep
 * link shown through a dynamic icon or opens the filter panel. The deep link path dispatches a
 * DeepLinkEvent and records the consumed icon id. It then clears the stored url, deep link and
 * project, and runs FilterBtnViewRunnable on the button 100 ms later.
 */
package com.sollanor.fuport.core.camera

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.common.events.DeepLinkEvent
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.filter.view.FilterBtnViewRunnable
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.thread.event.EventBus

internal class CameraFragmentBaseFilterClickListener(
    private val owner: CameraFragmentBase
) : View.OnClickListener {

    override fun onClick(v: View) {
        val project =
            CameraPrefs.INSTANCE.getString("sys_filter_board_icon_project", "none")
        CameraPrefs.INSTANCE.get("sys_filter_board_icon_deeplink")
        val hashMap = HashMap<String, Any>()
        if (owner.filterBtnView.beautyEntryEnabled) {
            hashMap["tips"] = "yes"
        } else {
            hashMap["tips"] = "no"
        }
        // enter_from is "camera" when GlobalConfig.primaryMode is set, otherwise "edit_page".
        hashMap["enter_from"] =
            if (GlobalConfig.primaryMode) "camera" else "edit_page"
        hashMap["project"] = project
        hashMap["deeplink"] =
            CameraPrefs.INSTANCE.getString("sys_filter_board_icon_deeplink", "none")
        StatsReporter.reportEventWithParams("click_special_effect_filter_option", hashMap)
        // Only the first click calls tipsController.cancel(2). Later clicks skip it.
        if (!owner.filterPanelHolder.hasClickedOption) {
            owner.filterPanelHolder.hasClickedOption = true
            owner.tipsController.cancel(2)
        }
        val filterButton = owner.filterBtnView
        var handled = false
        // The deep link path needs a dynamic icon, a loaded bitmap and a stored link, neither empty nor "none".
        if (filterButton.dynamicIcon && filterButton.iconBitmap != null) {
            val deepLink2 = CameraPrefs.INSTANCE.get("sys_filter_board_icon_deeplink")
            if (!TextUtils.isEmpty(deepLink2) && deepLink2 != "none") {
                Logger.i(
                    "FilterButton",
                    "onClick: handle deeplink=$deepLink2"
                )
                EventBus.Holder.instance.dispatch(
                    DeepLinkEvent(
                        Uri.parse(deepLink2)
                    )
                )
                // Clearing the bitmap consumes the dynamic icon, so a second tap fails the
                // iconBitmap check and opens the panel instead.
                filterButton.iconBitmap = null
                val deepLink = CameraPrefs.INSTANCE.getString(
                    "sys_filter_board_icon_deeplink",
                    ""
                )
                // The id joins url and deep link, read before both are reset below. For example,
                // url "U" and link "D" give "UD". Resetting them first would build the id from the
                // reset values.
                val newIconId = CameraPrefs.INSTANCE.getString(
                    "sys_filter_board_icon_url",
                    ""
                ) + deepLink
                CameraPrefs.INSTANCE.setString(
                    "sys_filter_board_icon_id",
                    newIconId
                )
                CameraPrefs.INSTANCE.setString("sys_filter_board_icon_url", "")
                // Reset to "none", which the check above rejects, so the same link cannot fire
                // twice.
                CameraPrefs.INSTANCE.setString("sys_filter_board_icon_deeplink", "none")
                CameraPrefs.INSTANCE.setString("sys_filter_board_icon_project", "none")
                filterButton.postDelayed(
                    FilterBtnViewRunnable(filterButton),
                    100L
                )
                handled = true
            }
        }
        // Reached when the icon is not dynamic, no bitmap is loaded, or the stored link is empty
        // or "none".
        if (!handled) {
            owner.filterPanelHolder.show(true)
        }
    }
}
