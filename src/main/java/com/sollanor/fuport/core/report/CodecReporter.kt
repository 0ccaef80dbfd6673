/*
 * Sends video codec stats events: an encode failure with size, step, device and exception details,
 * and the encoder's settings. Each method builds a JSONObject and reports it through
 * StatsReporter. If building the JSON throws a JSONException, the method logs the error and sends
 * nothing.
 */
package com.sollanor.fuport.core.report

import android.os.Build
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.lemon.faceu.sdk.utils.Logger
import org.json.JSONException
import org.json.JSONObject

object CodecReporter {

    @JvmStatic
    fun reportCodecEncodeFailed(
        width: Int,
        height: Int,
        crashStep: String?,
        throwClass: String?,
        throwMessage: String?
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("width", width)
            jsonObject.put("height", height)
            // Null strings become "" so the key stays in the event; JSONObject.put with a null
            // value removes the key instead.
            jsonObject.put("crash_step", crashStep ?: "")
            jsonObject.put("sysVer", Build.VERSION.RELEASE)
            jsonObject.put("manufacturer", Build.MANUFACTURER)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("throw_class", throwClass ?: "")
            jsonObject.put("throw_message", throwMessage ?: "")
            // Only the failure report is also logged, at info level, with its full content.
            Logger.i(
                "RecorderReportManager",
                "report codec_encode_failed, content = $jsonObject"
            )
            StatsReporter.reportEventJson("codec_encode_failed", jsonObject)
        } catch (e: JSONException) {
            Logger.e(
                "RecorderReportManager",
                "reportMediaCodecEncodeFailed: ",
                e
            )
        }
    }

    /** Reports the video encoder's settings, with the device model. */
    @JvmStatic
    fun reportEncoderInfo(width: Int, height: Int, bitRate: Int, frameRate: Int, profile: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("width", width)
            jsonObject.put("height", height)
            jsonObject.put("bit_rate", bitRate)
            jsonObject.put("frame_rate", frameRate)
            jsonObject.put("profile", profile)
            // The model is the only device detail here; unlike the failure report, there is no OS
            // version or manufacturer.
            jsonObject.put("model", Build.MODEL)
            StatsReporter.reportEventJson("encoder_info", jsonObject)
        } catch (e: JSONException) {
            Logger.e("RecorderReportManager", "reportEncoderInfo: ", e)
        }
    }
}
