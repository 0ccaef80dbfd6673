/*
 * Keeps a stored "last send click" timestamp, writing the current time when it is unset or more
 * than one day away from now.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.control.ControlRegistry
import com.sollanor.fuport.common.storage.SettingsStore
import java.util.Date
import kotlin.math.abs

class DuoshanSendTimeImpl : ControlRegistry {

    override fun reset() {
        val clickTime =
            SettingsStore.getInstance()
            .getLong("sys_last_click_send_duoshan_time", 0)
        // store the current time when never set or older than one day
        if (clickTime == 0L || abs(clickTime - Date().time) > 86400000) {
            // 86400000 ms is 24 hours; because of abs, a stored time more than a day in the future
            // is also replaced.
            SettingsStore.getInstance()
                .setLong("sys_last_click_send_duoshan_time", Date().time)
        }
    }

}
