/*
 * Downloads an APK named by the page's downloadUrl parameter into the volatile cache, launches the
 * system installer on it, and reports a resCode to the task listener. parseParams2 must run before
 * execute, because downloadUrl is lateinit and execute reads it first. execute reuses a cached
 * file when one exists and downloads straight away when write-storage permission is held.
 * Otherwise it requests the permission, and the permission callbacks continue into downloadApk.
 * Result codes are 1 for a ready file, 0 for a failed download and -1 when permission is refused.
 */
package com.sollanor.fuport.business.web.webjs.tasks

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity
import com.lm.components.download.DownloadListener
import com.lm.components.download.DownloadService
import com.lm.components.download.DownloadTask
import com.lm.components.permission.PermissionChecker
import com.lm.components.permission.PermissionRequest
import com.lm.components.permission.callback.PermissionCallback
import com.lm.components.permission.callback.PermissionListener
import com.lm.components.permission.callback.PermissionSet
import com.lm.components.utils.FileUtils3
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

class DownloadAppTask(
    activity: Activity,
    listener: BaseTask.TaskListener,
    private val callInfo: BridgeCallInfo
) : BaseTask(activity, listener) {

    private val FUNCTION_NAME = "downloadApp"
    private lateinit var downloadUrl: String
    /**
     * Set in execute. It is the same path that downloadApk writes to and that its failure handler
     * deletes.
     */
    var apkPath = ""

    companion object {
        private const val KEY_DOWNLOAD_URL = "downloadUrl"
        private const val KEY_RES_CODE = "resCode"
        /**
         * Opens the APK with ACTION_VIEW. From Android N on, the file is exposed through a
         * FileProvider content URI with read permission granted, because plain file URIs cannot be
         * shared there; older versions use a file URI. Exceptions thrown while building or
         * starting the intent are caught here.
         */
        private fun installApk(context: Context, path: String) {
            try {
                val install = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.setDataAndType(
                        FileProvider.getUriForFile(
                            FuCore.getContext(),
                            "com.elrivik.sweetface.provider",
                            File(path)
                        ), ""
                    )
                } else {
                    install.setDataAndType(Uri.fromFile(File(path)), "")
                }
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(install)
            } catch (e: Exception) {
            }
        }
    }

    override fun execute() {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The cached APK lives in Constants.VOLATILE_CACHE_DIR under the name bm returns for
            // downloadUrl, plus .apk. If that file already exists, the task reports 1 and installs
            // it without downloading again.
            apkPath = Constants.VOLATILE_CACHE_DIR + File.separator +
                    com.bytedance.sdk.open.aweme.d.b.bm(downloadUrl) + ".apk";
            val apkFile = File(apkPath)
            if (FileUtils3.fileExists(apkFile)) {
                notifyResult(1)
                installApk(activity, apkPath)
                return
            }
            // If storage permission is already held, the download starts at once; otherwise the
            // request below decides what happens.
            if(PermissionChecker.hasPermission(FuCore.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                downloadApk(apkPath)
                return
            }
            PermissionChecker.requestPermission(
                PermissionRequest.ofSingle(
                    "normal",
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
                    .setRationaleListener(object : PermissionCallback {
                        // On this rationale path the page gets -1 first. Then
                        // PermissionGuideActivity opens with the denied permissions and the
                        // request's scene, under request code 14.
                        override fun requestPermissions(
                            deniedPermissions: ArrayList<String?>,
                            request: PermissionRequest?
                        ) {
                            //拒绝后跳转权限提示页
                            notifyResult(-1)
                            val intent = Intent(activity, PermissionGuideActivity::class.java)
                            intent.putStringArrayListExtra(
                                "permission_guide_permissions", deniedPermissions
                            )
                            intent.putExtra(
                                "permission_enter_from", request?.scene
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            activity.startActivityForResult(intent, 14)
                        }
                    }).setActivity(activity)
                   ,
                object : PermissionListener {
                    // The download continues only if write-storage is among the granted
                    // permissions; any other outcome reports -1.
                    override fun onResult(result: PermissionSet?) {
                       if(result!!.grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                           downloadApk(apkPath)
                           return
                       };
                        notifyResult(-1)
                    }
                })
        }
    }

    private fun downloadApk(apkPath: String) {
        // DownloadService writes to apkPath. On success the page gets 1 before the installer
        // launches. On failure the partial file is deleted and 0 is reported, so a later execute
        // does not mistake it for a complete cached APK.
        DownloadService.getInstance().download(activity, downloadUrl, apkPath, object : DownloadListener() {
            override fun onSuccess(task: DownloadTask?) {
                super.onSuccess(task)
                notifyResult(1)
                installApk(activity, apkPath)
            }

            override fun onFailed(task: DownloadTask?, e: Exception?) {
                super.onFailed(task, e)
                FileUtils3.delete(this@DownloadAppTask.apkPath)
                notifyResult(0)
            }
        })
    }

    private fun notifyResult(resCode: Int) {
        // Every result is a JSON object holding only resCode, for example resCode 1. It is sent
        // under the name downloadApp together with callInfo, so the listener can answer the right
        // bridge call.
        val result = JSONObject().put(KEY_RES_CODE, resCode)
        listener.onResult(FUNCTION_NAME, result, callInfo)
    }

    /**
     * Reads downloadUrl from the JSON params. A missing key gives an empty string, and execute
     * then does nothing.
     */
    override fun parseParams2(params: String?) {
        try {
            downloadUrl = JSONObject(params).optString(KEY_DOWNLOAD_URL)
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
        return 13
    }
}
