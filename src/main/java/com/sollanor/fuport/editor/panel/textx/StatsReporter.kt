/*
 * Passes events unchanged to the datareport manager's reporter of the same name, hence the
 * qualified call.
 */
package com.sollanor.fuport.editor.panel.textx


object StatsReporter {

    fun reportEvent(name: String, params: Map<String, String>) {
        com.sollanor.fuport.datareport.manager.StatsReporter.reportEvent(name, params)
    }
}
