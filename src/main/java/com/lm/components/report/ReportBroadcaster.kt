/*
 * Passes every LifecycleReporter call on to each reporter in reporters, in list order, so callers
 * see a single reporter. ReportFacade.getReporter hands out this object once initialised.
 */
package com.lm.components.report

import android.content.Context
import org.json.JSONObject

/**
 * 利用广播思想把几处代码统一适配为接口对外暴露
 */
object ReportBroadcaster : LifecycleReporter {
    /**
     * A plain ArrayList sized for two. With no reporters, every call does nothing.
     */
    val reporters: MutableList<LifecycleReporter> = ArrayList(2)

    override fun onActivityCreate(context: Context) {
        for (e in reporters) e.onActivityCreate(context)
    }

    override fun onPause(context: Context) {
        for (e in reporters) e.onPause(context)
    }

    override fun onResume(context: Context) {
        for (e in reporters) e.onResume(context)
    }

    /**
     * Both reportParams overloads and reportJson pass their arguments on unchanged, null maps
     * included.
     */
    override fun reportParams(eventName: String, params: Map<String, String>?) {
        for (e in reporters) e.reportParams(eventName, params)
    }

    override fun reportJson(eventName: String, json: JSONObject?) {
        for (e in reporters) e.reportJson(eventName, json)
    }

    override fun reportParams(eventName: String, params: HashMap<String, Any>?) {
        for (e in reporters) e.reportParams(eventName, params)
    }

    override fun reportEvent(
        context: Context?,
        category: String?,
        tag: String?,
        label: String?,
        value: Long?,
        extValue: Long?,
        extJson: JSONObject?
    ) {
        for (e in reporters) e.reportEvent(context, category, tag, label, value, extValue, extJson)
    }
}
