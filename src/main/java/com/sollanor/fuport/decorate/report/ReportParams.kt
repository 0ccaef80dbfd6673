/*
 * Holds imitation-sticker report values as process-wide mutable fields. addEnterFrom copies one of
 * them into a JSON payload, and clear resets all four between uses.
 */
package com.sollanor.fuport.decorate.report

import org.json.JSONException
import org.json.JSONObject

object ReportParams {

    @JvmField
    var imitationStickerId: String = ""
    @JvmField
    var imitationStickerFrom: String = ""
    @JvmField
    var imitationSticker: String = ""
    @JvmField
    var imitationStickerEnterFrom: String = ""

    @JvmStatic
    fun addEnterFrom(json: JSONObject): JSONObject {
        // A JSONException is swallowed, and the same object is returned whether or not the key was
        // added.
        try {
            json.put("imitation_sticker_enter_from",imitationStickerEnterFrom)
        } catch (e: JSONException) {
        }
        return json
    }

    @JvmStatic
    fun clear(){
        imitationStickerFrom = ""
        imitationSticker = ""
        imitationStickerId = ""
        imitationStickerEnterFrom = ""
    }
}
