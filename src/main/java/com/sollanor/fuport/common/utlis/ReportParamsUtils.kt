/*
 * Builds a JSON string that maps each listed makeup type, as a string key, to the value
 * FilterStrengthManager.getDefaultStrength returns for it. Every build clears paramsChanged, so a
 * true flag means a level changed after the last build.
 */
package com.sollanor.fuport.common.utlis

import com.sollanor.fuport.common.filter.FilterStrengthManager
import org.json.JSONObject

/** The beauty and makeup levels sent with the decorate page's reports. */
object ReportParamsUtils {
    private val makeupTypes = intArrayOf(6, 7, 8, 9, 10, 11, 12, 19)

    /** Set when a level changed after the params were last built. */
    @JvmStatic
    var paramsChanged = false

    /** Each makeup type's level (its saved strength or the default), as JSON keyed by type. */
    @JvmStatic
    fun getBeautyParams(): String {
        val json = JSONObject()
        val store = FilterStrengthManager.getInstance()
        for (type in makeupTypes) {
            json.put(type.toString(), store.getDefaultStrength(type))
        }
        paramsChanged = false
        return json.toString()
    }
}
