/*
 * Holds a topic's start, end, hashtag name and type, and builds a JSONObject from them with the
 * keys start, end, hashtag_name and type.
 */
package com.sollanor.fuport.common.shareconfigstg

import com.lemon.faceu.sdk.utils.Logger
import org.json.JSONObject

data class AwemeTopicConfig(
    private var start: Int,
    var end: Int?,
    var hashTag: String?,
    var type: Int?
) {
    /**
     * The private no-argument form gives start 0, end 0, an empty hashtag and type 1.
     */
    private constructor() : this(0, 0, "", 1)

    fun toJSONObject(): JSONObject? {
        try {
            val jsonObject: JSONObject = JSONObject()
            jsonObject.put("start", start)
            jsonObject.put("end", end)
            jsonObject.put("hashtag_name", hashTag)
            jsonObject.put("type", type)
            return jsonObject
        } catch (e: Exception) {
            // Any error while building the object is logged and returns null rather than being
            // thrown.
            Logger.e("AwemeTopicConfig", "toJSONObject error: $e")
            return null
        }
    }

    companion object {

    }

    override fun toString(): String {
        return "AwemeTopicConfig(start=$start, end=$end, hashTag=$hashTag, type=$type)"
    }


}
