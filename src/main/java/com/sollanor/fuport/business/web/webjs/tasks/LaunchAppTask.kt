/*
 * Launches another app for the page. When openUrl is given, it takes priority: it is opened as an
 * ACTION_VIEW intent, followed by an empty JSON result to the listener. Only when openUrl is empty
 * does packageName come into play, through the package manager's launch intent, and that branch
 * sends no result.
 */
package com.sollanor.fuport.business.web.webjs.tasks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import org.json.JSONObject

class LaunchAppTask(
    activity: Activity,
    listener: BaseTask.TaskListener,
    private val callInfo: BridgeCallInfo
) : BaseTask(activity, listener) {

    private val FUNCTION_NAME = "launchApp"
    private val KEY_PACKAGE_NAME = "packageName"
    private val KEY_OPEN_URL = "openUrl"

    private var packageName: String? = null
    private var openUrl: String? = null

    override fun execute() {
        if (!TextUtils.isEmpty(openUrl)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(openUrl)
            activity.startActivity(intent)
            listener.onResult(FUNCTION_NAME, JSONObject(), callInfo)
            return
        }
        if (!TextUtils.isEmpty(packageName)){
            val packageManager = activity.packageManager
            val packageInfo = packageManager.getLaunchIntentForPackage(packageName!!)
            // no launch intent when the package is not installed
            if (packageInfo != null) {
                activity.startActivity(packageInfo)
            }
        }
    }

    override fun parseParams2(params: String?) {
        try {
            val jsonObject = JSONObject(params)
            // Both keys are read with optString, so a missing key leaves an empty string and
            // execute moves on to the next branch. For example, params holding only packageName
            // skip the URL branch.
            openUrl = jsonObject.optString(KEY_OPEN_URL)
            packageName = jsonObject.optString(KEY_PACKAGE_NAME)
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
        return 12
    }

}
