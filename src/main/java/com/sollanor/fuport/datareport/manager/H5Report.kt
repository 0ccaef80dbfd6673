/*
 * Forwards ad tracking URLs from a JSON ad object to the AdTracker singleton: the "click" array
 * goes through trackEventWithType and the "show" array through trackEvent, each with the object's
 * "id" (0 when absent). Entries can be URL-decoded first, and any JSONException drops the report
 * silently. EventV3Listener relays v3 events from the tracker library to StatsReporter.
 */
package com.sollanor.fuport.datareport.manager

import com.bytedance.android.ad.adtracker.AdTracker
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder

object H5Report {
    /**
     * Not read by any method here; it must be assigned before any read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tracker: com.bytedance.android.ad.adtracker.callback.EventTracker

    object EventV3Listener : com.bytedance.android.ad.adtracker.listener.EventListener {
        override fun onEventV3(event: String, params: JSONObject) {
            StatsReporter.reportEventJson(event, params)
        }
    }

    /**
     * The H5Report argument is not read; click URLs are always reported as stored, without
     * decoding.
     */
    @JvmStatic
    fun trackClick(h5: H5Report, adJSON: JSONObject) {
        reportClick(adJSON, false)
    }

    @JvmStatic
    fun trackShow(h5: H5Report, adJSON: JSONObject) {
        reportShow(adJSON, false)
    }

    /**
     * Parses the string and reports only its click URLs; malformed JSON reports nothing.
     */
    fun reportJsonString(jsonS: String, decode: Boolean) {
        try {
            val json = JSONObject(jsonS)
            reportClick(json, decode)
        } catch (ignored: JSONException) {
        }
    }

    @JvmStatic
    private fun reportClick(adJSON: JSONObject, decode: Boolean) {
        try {
            val clickArr = adJSON.optJSONArray("click")
            if (clickArr != null) {
                val trackList = ArrayList<String>(3)
                val len = clickArr.length()
                for (i in 0 until len) {
                    var track = clickArr.getString(i)
                    // URLDecoder.decode without a charset argument uses the platform default
                    // encoding.
                    if (decode) {
                        track = URLDecoder.decode(track)
                    }
                    trackList.add(track)
                }
                // A missing or empty array never reaches the tracker.
                if (trackList.size > 0) {
                    AdTracker.getInstance().trackEventWithType(trackList, adJSON.optLong("id"), "")
                }
            }
        } catch (ignored: JSONException) {
        }
    }

    @JvmStatic
    fun reportShow(adJSON: JSONObject, decode: Boolean) {
        try {
            val showArr = adJSON.optJSONArray("show")
            if (showArr != null) {
                val trackList = ArrayList<String>(3)
                val len = showArr.length()
                for (i in 0 until len) {
                    var track = showArr.getString(i)
                    if (decode) {
                        track = URLDecoder.decode(track)
                    }
                    trackList.add(track)
                }
                if (trackList.size > 0) {
                    AdTracker.getInstance().trackEvent(trackList, adJSON.optLong("id"), "")
                }
            }
        } catch (ignored: JSONException) {
        }
    }
}
