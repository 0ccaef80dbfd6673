/*
 * A tip named WaterMarkTips that shows only when watermarking is enabled and the stored
 * sys_edit_watermark_tips_show_count is 0 or absent.
 */
package com.sollanor.fuport.business.decorate

import com.sollanor.fuport.common.storage.SettingsStore

class WaterMarkTip(
        priority: TipsPriority,
        private val isWaterMarkEnable: Boolean
) : TipItem(priority, "WaterMarkTips") {

    override fun shouldShow(): Boolean {
        return SettingsStore.getInstance()
                .getInt("sys_edit_watermark_tips_show_count", 0) == 0 && isWaterMarkEnable
    }

    companion object
}
