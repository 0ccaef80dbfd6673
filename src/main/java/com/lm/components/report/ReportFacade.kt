/*
 * Entry point for the reporting module. It holds the context, the init flags, the logger, the
 * shared DeviceInfo and the callbacks waiting for device ids. whenDeviceReady answers at once when
 * TeaAgent already reports both ids. Otherwise it queues the callback and registers
 * AppInfoReceiver. The queue is emptied either by that receiver after the store's broadcast or by
 * ConfigUpdateAdapter.onConfigUpdate.
 */
package com.lm.components.report

import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.TeaAgent
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 上报信息门面，控制上报接口初始化以及上传
 */
object ReportFacade {
    var mContext: Context? = null
    var isInit = false
    var initRequired = false

    /**
     * Throws when init is required but not done, and returns null when not initialised. Otherwise
     * it returns the broadcaster.
     */
    fun getReporter(): LifecycleReporter? {
        if (!isInit && initRequired) throw RuntimeException("you need init ReportFacade first!")
        if (!isInit) return null
        return ReportBroadcaster
    }

    fun setSessionListener(listener: SessionListener) {
        // Adapts AppLog's session hook to SessionListener and passes on only the session id; the
        // session string and app_log payload are dropped.
        AppLog.setSessionHook(object : AppLog.ILogSessionHook {
            override fun onLogSessionStart(sessionId: Long) {
                listener.onLogSessionStart(sessionId)
            }

            override fun onLogSessionBatchEvent(
                sessionId: Long,
                session: String,
                app_log: JSONObject
            ) {
                listener.onSessionBatchEvent(sessionId)
            }

            override fun onLogSessionTerminate(
                sessionId: Long,
                session: String,
                app_log: JSONObject
            ) {
                listener.onSessionTerminate(sessionId)
            }
        })
    }

    var logger: Logger? = null
    @JvmField
    var deviceInfo: DeviceInfo? = null

    var configListener: ConfigUpdateAdapter? = null
    internal var pendingListeners: MutableList<DeviceReadyCallback> = CopyOnWriteArrayList()

    /**
     * Creates the store lazily from mContext. With neither a context nor an existing instance, the
     * non-null assertion throws.
     */
    fun getDeviceInfo(): DeviceInfo {
        if (mContext != null && deviceInfo == null) {
            deviceInfo = DeviceInfoStore(mContext!!)
        }
        return deviceInfo!!
    }

    fun whenDeviceReady(
        context: Context,
        listener: DeviceReadyCallback
    ) {
        // A callback queued here is called later by AppInfoReceiver or ConfigUpdateAdapter, not by
        // this method.
        when {
            isDeviceInfoReady() -> listener.onDeviceReady(deviceInfo!!)
            else -> registerAppInfoReceiver(context).also { pendingListeners.add(listener) }
        }
    }

    private fun registerAppInfoReceiver(context: Context) {
        // When the stored device id is already non-empty, no receiver is registered, because the
        // store will not broadcast again. Queued callbacks then wait for onConfigUpdate. Every
        // other call registers a new receiver.
        if (deviceInfo != null) {
            deviceInfo?.getServerDeviceId()?.let {
                if (it.isNotEmpty()) {
                    return
                }
            }
        }
        val activityLogFilter = IntentFilter()
        activityLogFilter.addAction("com.lemon.workspace.apploginfo")
        context.registerReceiver(AppInfoReceiver(), activityLogFilter)
    }

    private fun isDeviceInfoReady(): Boolean {
        // Checks the live TeaAgent ids rather than the stored ones, and also needs a DeviceInfo
        // instance.
        return if (deviceInfo != null) {
            !TextUtils.isEmpty(TeaAgent.getServerDeviceId()) && !TextUtils.isEmpty(
                TeaAgent.getInstallId()
            )
        } else {
            false
        }
    }

    /**
     * Encryption follows the flag, while recovery and event v3 are always on.
     */
    class EncryptConfig(disableEncrypt: Boolean) : AppLog.ILogEncryptConfig {
        private val disableEncrypt = disableEncrypt

        override fun getEncryptSwitch(): Boolean {
            return !this.disableEncrypt
        }

        override fun getRecoverySwitch(): Boolean {
            return true
        }

        override fun getEventV3Switch(): Boolean {
            return true
        }
    }

    class ConfigUpdateAdapter(private val refreshCallback: ConfigRefreshCallback) :
        AppLog.ConfigUpdateListenerEnhanced {
        override fun onRemoteConfigUpdate(success: Boolean) {
            "onRemoteConfigUpdate did = ${TeaAgent.getServerDeviceId()}, iid = ${TeaAgent.getInstallId()}".loge()
           // Remote config updates, like handleConfigUpdate, only refresh the stored ids, and only
           // once both ids exist.
           if (isDeviceInfoReady()) deviceInfo?.refreshDeviceInfo()
        }

        override fun onConfigUpdate() {
            "onConfigUpdate did = ${TeaAgent.getServerDeviceId()}, iid = ${TeaAgent.getInstallId()}".loge()
            refreshCallback.onConfigChanged()
            // After the refresh callback, delivery needs a store, queued callbacks and both ids.
            if (deviceInfo == null || pendingListeners.isEmpty()) return
            if (isDeviceInfoReady()) {
                deviceInfo?.refreshDeviceInfo()
                // Looping and clearing under this adapter's lock means a second concurrent update
                // finds the list already empty.
                synchronized(this) {
                    for (l in pendingListeners) l.onDeviceReady(deviceInfo!!)
                    pendingListeners.clear()
                }
            }
        }

        override fun handleConfigUpdate(config: JSONObject?) {
            "handleConfigUpdate did = ${TeaAgent.getServerDeviceId()}, iid = ${TeaAgent.getInstallId()}".loge()
            if (isDeviceInfoReady()) deviceInfo?.refreshDeviceInfo()
        }
    }
}

/** Logs this text as an error line through ReportFacade.logger, when one is set. */
internal fun String.loge() {
    ReportFacade.logger?.log("ReportFacade", this)
}
