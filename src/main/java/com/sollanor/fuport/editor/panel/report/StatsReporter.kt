package com.sollanor.fuport.editor.panel.report

import com.sollanor.fuport.datareport.manager.StatsPltf

/**
 * Forwards events to the shared reporter, always tagged with the TOUTIAO platform.
 */
object StatsReporter {

    @JvmStatic
    fun reportEvent(eventName: String, map: Map<String, String>?) {
        com.sollanor.fuport.datareport.manager.StatsReporter.getInstance()
            .reportEvent(eventName, map, StatsPltf.TOUTIAO)


    }
}
