/*
 * Receives analytics events given as a name plus a map, a JSONObject, or the category, tag and
 * label form.
 */
package com.lm.components.report

import android.content.Context
import org.json.JSONObject

interface EventReporter {
    fun reportParams(eventName: String, params: HashMap<String, Any>?)
    fun reportParams(eventName: String, params: Map<String, String>?)
    fun reportJson(eventName: String, json: JSONObject?)
    fun reportEvent(
        context: Context?,
        category: String?,
        tag: String?,
        label: String?,
        value: Long?,
        extValue: Long?,
        extJson: JSONObject?
    )
}
