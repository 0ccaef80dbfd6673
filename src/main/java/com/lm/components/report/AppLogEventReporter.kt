/*
 * Singleton implementation of LifecycleReporter. Lifecycle calls go straight to TeaAgent. The map
 * and JSON report methods take or build a JSON object, write two log lines through reporter, and
 * then send the object with AppLogNewUtils.onEventV3. reportEvent skips the logging and calls
 * AppLog.onEvent directly.
 */
package com.lm.components.report

import android.content.Context
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.TeaAgent
import com.ss.android.common.lib.AppLogNewUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Forwards lifecycle callbacks and events to TeaAgent and AppLog. Every report method except
 * reportEvent needs reporter to be set first, or the !! throws before the event is sent.
 */
object AppLogEventReporter : LifecycleReporter {
    /**
     * The three lifecycle hooks pass the context straight to TeaAgent and never touch reporter, so
     * they work before it is set.
     */
    override fun onPause(context: Context) {
        TeaAgent.onPause(context)
    }

    override fun onResume(context: Context) {
        TeaAgent.onResume(context)
    }

    override fun onActivityCreate(context: Context) {
        TeaAgent.onActivityCreate(context)
    }

    @JvmField
    var reporter: Logger? = null
    /**
     * A null or empty map still sends the event, with an empty JSON object. A null value is sent
     * as "".
     */
    override fun reportParams(eventId: String, params: Map<String, String>?) {
        val jsonArgs = JSONObject()
        try {
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    // Each key is looked up again in the map, so keys keep the map's iteration
                    // order in the object.
                    jsonArgs.put(key, params[key] ?: "")
                }
            }
        } catch (e: JSONException) {
            // Only the stack trace is printed; the event still goes out with the keys put before
            // the failure.
            e.printStackTrace()
        }

        // Logging runs before onEventV3, so a missing reporter stops the event from being sent at
        // all.
        reporter!!.log(
            "ReportImpl",
            "report---> eventId:" + eventId + "\nargument:" + jsonArgs
        )
        // The second line is a separator between events in the log.
        reporter!!.log(
            "ReportImpl",
            "-------------------------------------------------------------------------------------------------"
        )
        AppLogNewUtils.onEventV3(eventId, jsonArgs)
    }


    /**
     * The caller's object is passed on as is, null included, and the same instance goes to
     * onEventV3; a null prints as "null" in the log.
     */
    override fun reportJson(eventId: String, jsonArgs: JSONObject?) {
        reporter!!.log(
            "ReportImpl", "report---> eventId:" + eventId
                    + "\nargument:" + jsonArgs
                    + "\n"
        )
        reporter!!.log(
            "ReportImpl",
            "-------------------------------------------------------------------------------------------------"
        )
        AppLogNewUtils.onEventV3(eventId, jsonArgs)
    }

    /**
     * Works the same as the String overload, but values go into the JSON as objects rather than
     * strings.
     */
    override fun reportParams(eventId: String, params: HashMap<String, Any>?) {
        val jsonArgs = JSONObject()
        try {
            if (params != null && !params.isEmpty()) {
                for (key in params.keys) {
                    // For example, a value of 3 goes in as the number 3 rather than the text "3".
                    // A NaN or infinite Double makes put throw a JSONException, caught below.
                    jsonArgs.put(key, params[key] ?: "")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        reporter!!.log(
            "ReportImpl",
            "report---> eventId:" + eventId + "\nargument:" + jsonArgs
        )
        reporter!!.log(
            "ReportImpl",
            "-------------------------------------------------------------------------------------------------"
        )
        AppLogNewUtils.onEventV3(eventId, jsonArgs)

    }

    /**
     * Uses no log lines, so unlike the other report methods it works while reporter is still null.
     */
    override fun reportEvent(
        context: Context?,
        eventId: String?,
        label: String?,
        category: String?,
        value: Long?,
        extValue: Long?,
        ext_json: JSONObject?
    ) {
        // A null value or extValue is sent as 0.
        AppLog.onEvent(context, eventId, label, category, value ?: 0, extValue ?: 0, ext_json)
    }
}
