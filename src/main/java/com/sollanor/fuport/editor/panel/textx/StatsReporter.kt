package com.sollanor.fuport.editor.panel.textx

import com.sollanor.fuport.datareport.manager.ReportManager
import com.sollanor.fuport.datareport.manager.StatsPltf

object StatsReporter {

    fun reportEvent(name: String, params: Map<String, String>) {
        // Every event goes to the same fixed StatsPltf target.
        ReportManager.getInstance().onEvent(name, params, StatsPltf.TOUTIAO)
    }
}
