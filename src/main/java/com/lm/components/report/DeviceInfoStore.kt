/*
 * Caches the ids that the AppLog SDK assigns in a persistent Keva repository, so they can be read
 * back through DeviceInfo. Building an instance opens the repository and runs refreshDeviceInfo at
 * once. That refresh copies TeaAgent's current values into the store, but only when a server
 * device id exists. It also starts a capped series of OAID lookups. While no OAID is stored, it
 * registers an ActivityTracker listener that repeats the lookup on foreground, background and
 * resume.
 */
package com.lm.components.report

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.TeaAgent
import com.ss.android.deviceregister.base.Oaid

class DeviceInfoStore(private val mContext: Context) : DeviceInfo {
    private val store: Keva

    override fun getServerDeviceId(): String? = store.getString(KEY_SERVICE_DID, "")

    override fun getInstallId(): String? = store.getString(KEY_SERVICE_IID, "")

    private val oaid: String? get() = store.getString(KEY_SERVICE_OAID, "")

    init {
        KevaBuilder.getInstance().setContext(mContext)
        // 1 = multi-process mode
        store =
            Keva.getRepo("applog_info_properties", 1)
        // Runs after store is assigned, because the refresh both reads and writes it.
        refreshDeviceInfo()
    }

    private val listener = object : ActivityTracker.ActivityListener() {
        override fun onForeground() {
            queryOaid()
        }

        override fun onBackground() {
            queryOaid()
        }

        override fun onActivityResumed(activity: Activity?) {
            queryOaid()
        }
    }

    override fun refreshDeviceInfo() {
        val originDid = getServerDeviceId()
        // Taken before anything is written, so the broadcast below fires only when this call moves
        // the stored device id from empty to set.
        val originEmpty = originDid.isNullOrEmpty()
        // Without a server device id nothing is written, and the stored values stay as they were.
        if (TextUtils.isEmpty(TeaAgent.getServerDeviceId())) {
            return
        }
        "did = ${TeaAgent.getServerDeviceId()},iid = ${TeaAgent.getInstallId()}".loge()
        store.storeString(KEY_SERVICE_IID, TeaAgent.getInstallId())
        store.storeString(KEY_SERVICE_DID, TeaAgent.getServerDeviceId())
        store.storeString(KEY_SERVICE_CID, AppLog.getClientId())
        store.storeString(KEY_SERVICE_CUDID, TeaAgent.getClientUDID())
        store.storeString(KEY_SERVICE_ABVERSION, TeaAgent.getAbSDKVersion())

        val ssidMap = HashMap<String, String>()
        TeaAgent.getSSIDs(ssidMap)
        store.storeString(KEY_SERVICE_SSIDMAP, Gson().toJson(ssidMap))
        val headerCopy = TeaAgent.getHeaderCopy()
        store.storeString(KEY_SERVICE_HEADER,headerCopy?.toString()?:"")
        store.storeString(KEY_SERVICE_MD_HASH, TeaAgent.getAbSDKVersion())
        queryOaid()
        // Lifecycle hooks are added only while no OAID is stored, so the lookup can be retried
        // later. Each such call registers another dispatcher.
        if (oaid.isNullOrEmpty() && mContext.applicationContext is Application) {
            // the listener is still null while the constructor runs this method
            listener?.let { ActivityTracker.mListeners.add(it) }
            (mContext.applicationContext as Application).registerActivityLifecycleCallbacks(
                ActivityTracker.LifecycleDispatcher()
            )
        }
        if (originEmpty) {
            "send app info broadcast".loge()
            // AppInfoReceiver listens for this action and hands the store to the pending
            // DeviceReadyCallbacks.
            mContext.sendBroadcast(Intent("com.lemon.workspace.apploginfo"))
        }
    }

    private fun queryOaid() {
        // The attempt count is stored, so it carries over process restarts and at most 15 lookups
        // ever run. At 14, one more query runs and stores 15; after that, calls return without
        // querying.
        val times = store.getInt(KEY_QUERY_OAID_TIMES, 0)
        if (oaid.isNullOrBlank() && times < 15) {
            Oaid.instance(mContext).let {
                store.storeString(KEY_SERVICE_OAID, it.oaidId)
                store.storeInt(KEY_QUERY_OAID_TIMES, times + 1)
            }
        }
    }

    override fun getSsidMap(): Map<String, String>? {
        // Reads back the JSON map that refreshDeviceInfo wrote.
        val ssidStr = store.getString(KEY_SERVICE_SSIDMAP, "")
        return Gson().fromJson(ssidStr, object : TypeToken<HashMap<String, String>>() {}.type)
    }

    companion object {
        const val KEY_SERVICE_DID = "service_did"
        const val KEY_SERVICE_IID = "service_iid"
        private const val KEY_SERVICE_OAID = "service_oaid"
        private const val KEY_QUERY_OAID_TIMES = "service_query_oaid_times"
        private const val KEY_SERVICE_SSIDMAP = "service_ssid_map"
        private const val KEY_SERVICE_CID = "service_client_id"
        private const val KEY_SERVICE_CUDID = "service_client_udid"
        private const val KEY_SERVICE_ABVERSION = "service_ab_sdk_version"
        private const val KEY_SERVICE_MD_HASH = "service_sig_hash"
        const val KEY_SERVICE_HEADER = "service_header_map"
    }

}
