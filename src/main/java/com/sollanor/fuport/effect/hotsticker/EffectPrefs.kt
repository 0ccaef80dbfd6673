/*
 * Reads the hot sticker entry stored as JSON in a private SharedPreferences file and turns it into
 * a HotStickerEntity.
 */
package com.sollanor.fuport.effect.hotsticker

import android.content.Context
import android.content.SharedPreferences
import com.sollanor.fuport.common.appstate.FuCore
import com.lemon.faceu.sdk.utils.Logger
import org.json.JSONObject

object EffectPrefs {

    val sp: SharedPreferences =
        FuCore.getContext().getSharedPreferences("FaceU_hot_first_sticker", Context.MODE_PRIVATE)

    fun loadHotSticker(): HotStickerEntity? {
        val storedJson = this.sp.getString("key_hot_first_sticker", null)
        // A missing or empty stored value means there is no entry.
        if (storedJson.isNullOrEmpty()) {
            return null
        }
        try {
            val jsonObject = JSONObject(storedJson)
            // For absent keys optBoolean gives false and optString gives an empty string, so
            // partial JSON still parses.
            val enable = jsonObject.optBoolean("enable")
            val report_name = jsonObject.optString("report_name")
            val icon_url = jsonObject.optString("icon_url")
            val deeplink = jsonObject.optString("deeplink")
            return HotStickerEntity(
                enable = enable,
                reportName = report_name,
                iconUrl = icon_url,
                deepLink = deeplink,
            )
        } catch (e: Exception) {
            // Malformed JSON is logged and treated like a missing entry.
            Logger.e("HotStickerHelper", "getHotStickerBySp error: $e")
            return null
        }
    }
}
