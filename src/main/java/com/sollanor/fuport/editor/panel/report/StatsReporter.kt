package com.sollanor.fuport.editor.panel.report

/**
 * Forwards events to the shared reporter.
 */
object StatsReporter {

    @JvmStatic
    fun reportEvent(eventName: String, map: Map<String, String>?) {
        com.sollanor.fuport.datareport.manager.StatsReporter.reportEvent(eventName, map)


    }
}
