/*
 * Answers the page's isAppInstalled call. parseParams2 takes packageName from the JSON params, and
 * execute reports installed as 1 or 0 based on AppUtils.isPackageInstalled. When packageName is
 * empty, execute sends no result at all.
 */
package com.sollanor.fuport.business.web.webjs.tasks

import android.app.Activity
import android.text.TextUtils
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import com.lm.components.utils.AppUtils
import org.json.JSONObject

class IsAppInstalledTask(
    activity: Activity,
    listener: BaseTask.TaskListener,
    private val callInfo: BridgeCallInfo
) : BaseTask(activity, listener) {

    private val FUNCTION_NAME = "isAppInstalled"
    private var packageName: String? = null

    companion object {
        private const val KEY_PACKAGE_NAME = "packageName"
        private const val KEY_INSTALLED = "installed"
    }

    override fun execute() {
        // For example, a packageName that is present on the device produces installed 1, and an
        // absent one produces installed 0.
        if (!TextUtils.isEmpty(packageName)) {
            val result = JSONObject().put(
                KEY_INSTALLED,
                if (AppUtils.isPackageInstalled(activity, packageName)) 1 else 0
            )
            listener.onResult(FUNCTION_NAME, result, callInfo)
        }
    }

    override fun parseParams2(params: String?) {
        try {
            val jsonObject = JSONObject(params)
            // optString gives an empty string for a missing key, which execute treats the same as
            // no package.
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
        return 10
    }
}
