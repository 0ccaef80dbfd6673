/*
 * Opens the page's url parameter in whichever app handles ACTION_VIEW for it, and answers the call
 * under the name LMGetInfo with an empty JSON object.
 */
package com.sollanor.fuport.business.web.webjs.tasks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import org.json.JSONObject

class OpenUrlTask(
    activity: Activity,
    listener: BaseTask.TaskListener,
    private val callInfo: BridgeCallInfo
) : BaseTask(activity, listener) {

    private val FUNCTION_NAME = "LMGetInfo"
    private val KEY_OPEN_URL = "url"
    var openUrl: String? = null

    override fun execute() {
        if (!TextUtils.isEmpty(openUrl) && activity != null) {
            // startActivity is posted to the UI thread. If execute runs off that thread, the
            // result below can reach the listener before the activity starts.
            activity.runOnUiThread(Runnable {
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(openUrl))
                activity.startActivity(webIntent)
            })
            listener.onResult(FUNCTION_NAME, JSONObject(), callInfo)
        }
    }

    override fun parseParams2(params: String?) {
        try {
            // A missing url key gives an empty string, and execute then does nothing.
            openUrl = JSONObject(params).optString(KEY_OPEN_URL)
        } catch (e: Exception) {
            "parseParams error $e"
        }
    }

    override fun cancelTask() {
    }

    override fun isDuplicate(other: BaseTask?): Boolean {
        return false
    }

    override fun getTaskType(): Int {
        return 11
    }

}
