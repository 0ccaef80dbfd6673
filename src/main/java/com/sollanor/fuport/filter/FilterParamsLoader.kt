/*
 * Builds a FilterInfo for a resource from the slider settings in an unpacked filter directory and
 * saves it through FilterStorage; applyParams is the entry point and parseFilterInfo reads the
 * files.
 */
@file:JvmName("FilterParamsLoader")

package com.sollanor.fuport.filter

import com.sollanor.fuport.common.effectstg.FilterInfo
import com.sollanor.fuport.filter.db.FilterStorage
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.FileUtils
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

fun applyParams(storage: FilterStorage, resourceId: Long, path: String) {
    storage.saveFilter(parseFilterInfo(resourceId, path))
}

private fun parseFilterInfo(resourceId: Long, filterPath: String): FilterInfo {
    val out = FilterInfo()
    out.setResourceId(resourceId)

    // Stays empty unless a config file is found and parsed, so a missing directory, missing file
    // or bad JSON still saves a FilterInfo, with an empty slider config.
    var json = ""
    val dir = File(filterPath)
    if (dir.exists() && dir.isDirectory()) {
        var cfg = File(filterPath, "params.txt")
        // params.txt wins; the file named params is read only when params.txt is absent.
        if (!cfg.exists()) cfg = File(filterPath, "params")
        if (cfg.exists()) {
            try {
                val content = FileUtils.readToString(FileInputStream(cfg))
                val obj = JSONObject(content)
                json = obj.optString("sliderPriority")
            } catch (e: Exception) {
                Logger.e("FilterParamsParser", e.message)
            }
        }
    }

    out.setSliderConfig(json)
    return out
}
