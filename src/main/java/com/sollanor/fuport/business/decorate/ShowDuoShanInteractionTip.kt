/*
 * A tip named ShowDuoShanInteraction whose shouldShow checks two stored timestamps, the last send
 * click and the last tip display, against a 24-hour window; every path returns false.
 */
package com.sollanor.fuport.business.decorate

import com.sollanor.fuport.common.storage.SettingsStore
import java.util.Date
import kotlin.math.abs

class ShowDuoShanInteractionTip(priority: TipsPriority) : TipItem(priority, "ShowDuoShanInteraction") {
    override fun shouldShow(): Boolean {
        val lastSendClickTime = SettingsStore.getInstance().getLong("sys_last_click_send_duoshan_time", 0)
        // A stored 0, which is also the default when the key is absent, returns before any time
        // comparison.
        if (lastSendClickTime == 0L) {
            return false
        } else if (isWithinOneDay(Date().time, lastSendClickTime)) {
            return false
        }

        val lastShowTime = SettingsStore.getInstance().getLong("sys_last_show_share_tips_time", 0)
        if (isWithinOneDay(Date().time, lastShowTime)) {
            return false
        }

        return false
    }

    companion object {
        /**
         * The gap is taken as an absolute value, so argument order does not matter. 24*60*60*1000
         * = 86,400,000 ms, so times 86,399,999 ms apart count as within one day and 86,400,000 ms
         * apart do not.
         */
        private fun isWithinOneDay(time1: Long?, time2: Long?): Boolean {
            return abs(time1!! - time2!!) < 24 * 60 * 60 * 1000L
        }
    }
}
