/*
 * Adds camera-state parameters to analytics events, in place, to either a JSONObject or a mutable
 * Map. flagsFor maps each event name to a bit set (1 = fill_light, 2 = delay_take, 4 = auto_save),
 * fill writes one key per set bit, and the values come from ParamSource, with fixed defaults while
 * no source is set.
 */
package com.sollanor.fuport.datareport.manager

import org.json.JSONException
import org.json.JSONObject

object ParamFiller {
    /**
     * While null, the getters at the end fall back to "", -1 and 0.
     */
    private var source: ParamSource? = null

    interface ParamSource {
        fun getFillLight(): String
        fun getAutoSave(): Int
        fun getDelayTake(): Int
    }

    /**
     * Returns the same object it was given, now filled; null input yields a new JSONObject.
     */
    fun fillJson(event: String, params: JSONObject?): JSONObject {
        val result = params ?: JSONObject()
        fill(event, result)
        return result
    }

    /**
     * Keys are written only if the map is a MutableMap at runtime; the returned map is the same
     * instance as the input.
     */
    fun fillMap(event: String, params: Map<String, Any?>?): Map<String, Any?> {
        val result = params ?: LinkedHashMap()
        fill(event, result)
        return result
    }

    /**
     * @param params JSONObject 或者 Map<String, Any?>
     */
    private fun fill(event: String, params: Any?) {
        val flags = flagsFor(event)
        if (flags and 1 == 1) {
            putParam(params, "fill_light", getFillLight())
        }
        if (flags and 4 == 4) {
            // Any value other than 0 or 1, including the -1 default with no source, becomes
            // "default".
            val autoSave = when (getAutoSave()) {
                1 -> "1"
                0 -> "0"
                else -> "default"
            }
            putParam(params, "auto_save", autoSave)
        }
        if (flags and 2 == 2) {
            // Only 1 means "on"; the default 0 gives "off".
            val delayTake = if (getDelayTake() == 1) "on" else "off"
            putParam(params, "delay_take", delayTake)
        }
    }

    /**
     * Example: "take_long_video" gives 1 | 2 | 4 = 7, so all three keys are written;
     * "video_set_wallpaper" gives 1, so only fill_light; any unlisted name gives 0 and fill adds
     * nothing.
     */
    private fun flagsFor(event: String): Int {
        return when (event) {
            "take_picture", "picture_save_picture", "save_imitation_video", "take_video",
            "video_save_video",
            "take_imitation_video",
                -> 1 shl 0 or (1 shl 2)
            "take_long_video",
            "long_video_save",
            "take_long_video_finish",
                -> 1 shl 0 or (1 shl 1) or (1 shl 2)
            "picture_enter_share_page",
            "picture_finish_share_social_media",
            "imitation_video_enter_share_page",
            "imitation_video_finish_share_social_media",
            "video_enter_share_page",
            "video_finish_share_social_media",
            "video_set_wallpaper",
                -> 1 shl 0
            "long_video_enter_share_page",
            "long_video_finish_share_social_media",
                -> 1 shl 0 or (1 shl 1)
            "take_imitation_video_finish" -> 1 shl 2 or (1 shl 0)
            else -> 0
        }
    }

    /**
     * Dispatches on the runtime type, since fill receives params as Any?.
     */
    private fun putParam(params: Any?, key: String, value: Any) {
        when (params) {
            is MutableMap<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                putMap(params as MutableMap<String, Any?>, key, value)
            }
            is JSONObject -> putJson(params, key, value)
            else -> "params is an illegal type: ${params!!::class.java.name}"
        }
    }

    private fun putJson(params: JSONObject, key: String, value: Any?) {
        try {
            params.put(key, value)
        } catch (ignored: JSONException) {
        }
    }

    private fun putMap(params: MutableMap<String, Any?>, key: String, value: Any?) {
        params[key] = value
    }

    /**
     * Defaults apply per getter whenever source is null.
     */
    private fun getFillLight(): String = source?.getFillLight() ?: ""
    private fun getAutoSave(): Int = source?.getAutoSave() ?: -1
    private fun getDelayTake(): Int = source?.getDelayTake() ?: 0
}
