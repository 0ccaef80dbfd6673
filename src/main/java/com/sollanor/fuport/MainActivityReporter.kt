/*
 * Stores the deeplink page and URI of an incoming intent, then routes the launch to EntryRouter as
 * either a desktop or a deeplink entry.
 */
package com.sollanor.fuport

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.sollanor.fuport.core.deeplink.IntentDeeplink
import com.sollanor.fuport.core.report.EntryRouter
import com.lemon.faceu.sdk.utils.Logger

class MainActivityReporter {

    private var deeplinkPage = ""
    private var deeplinkUri = ""

    fun report(activity: Activity, intent: Intent, isNewIntent: Boolean) {
        val deeplink = IntentDeeplink(isNewIntent, intent, activity)
        // Internal launches return early and leave the previously stored page and URI unchanged.
        if (deeplink.isFromInternal) {
            return
        }
        deeplinkPage = deeplink.page ?: ""
        deeplinkUri = deeplink.uriString ?: ""
        Logger.d(TAG, "mDeeplinkPage = $deeplinkPage mDeeplinkUri = $deeplinkUri")

        // A missing uri_cmd_full extra becomes "", while a non-String value makes the cast throw.
        // An empty command routes as desktop, and any other command routes as deeplink together
        // with the stored page.
        val cmd = (intent.extras?.get("uri_cmd_full") ?: "") as String
        if (TextUtils.isEmpty(cmd)) {
            EntryRouter.route("desktop", activity)
            return
        }
        EntryRouter.route("deeplink", activity, deeplinkPage, cmd)
    }

    companion object {
        private var TAG = "MainActivityReporter"
    }

}
