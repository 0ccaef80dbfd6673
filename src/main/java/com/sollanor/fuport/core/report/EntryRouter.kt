/*
 * Both overloads end in one app_launch event sent through StatsReporter; the short overload passes
 * null for page and uri.
 */
package com.sollanor.fuport.core.report

import android.content.Context
import com.sollanor.fuport.datareport.manager.StatsReporter

/**
 * Reports how the app was entered: "desktop", "deeplink", "push", "miniprogram" or "default",
 * with the deeplink's page and uri when there is one.
 */
object EntryRouter {

    @JvmStatic
    fun route(entry: String, context: Context) {
        route(entry, context, null, null)
    }

    @JvmStatic
    fun route(entry: String, context: Context, page: String?, uri: String?) {
        val params = HashMap<String, String>()
        params["enter_from"] = entry
        // Null and empty values are both skipped, so page and uri appear only when they have
        // content; route("push", ctx) sends just enter_from=push.
        if (!page.isNullOrEmpty()) {
            params["page"] = page
        }
        if (!uri.isNullOrEmpty()) {
            params["uri"] = uri
        }
        StatsReporter.reportEvent("app_launch", params)
    }
}
