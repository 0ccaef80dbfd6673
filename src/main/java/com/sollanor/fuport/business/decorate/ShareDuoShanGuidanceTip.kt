/*
 * A tip named ShareDuoShanGuidance whose shouldShow reads the sys_info_save_and_send setting and
 * always returns false.
 */
package com.sollanor.fuport.business.decorate

import com.sollanor.fuport.common.storage.SettingsStore

class ShareDuoShanGuidanceTip(priority: TipsPriority) : TipItem(priority, "ShareDuoShanGuidance") {
    override fun shouldShow(): Boolean {
        SettingsStore.getInstance()
                .getInt("sys_info_save_and_send", 0)
        return false
    }

    companion object
}
