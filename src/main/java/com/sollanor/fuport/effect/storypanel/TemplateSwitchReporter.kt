/*
 * Sends a stats event when a template is switched by sliding, building a new parameter map for
 * every call.
 */
package com.sollanor.fuport.effect.storypanel

import com.sollanor.fuport.datareport.manager.StatsReporter

object TemplateSwitchReporter {

    @JvmStatic
    fun reportSwitchTemplate(stickerId: Long, sticker: String) {
        val params = HashMap<String, Any>()
        params["sticker_id"] = stickerId
        params["sticker"] = sticker
        // The event carries the sticker id and name.
        StatsReporter.reportEventWithParams("switch_template_with_slide", params)
    }

}
