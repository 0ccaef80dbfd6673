/*
 * Holds one-time core setup plus two callbacks handed to startup. One stores the device and
 * install ids once reporting is ready; the other gives the performance monitor a context, a thread
 * poster and an event reporter.
 */
package com.sollanor.fuport.core.launch

import android.content.Context
import com.sollanor.fuport.common.device.OpenUdidUtils
import com.sollanor.fuport.common.events.AppLogConfigUpdateEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.performance.PerformanceHost
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.faceu.sdk.utils.SdkConstants
import com.lm.components.report.DeviceInfo
import com.lm.components.report.DeviceReadyCallback
import com.lm.components.thread.ThreadUtils
import com.lm.components.thread.event.EventBus

object CoreInitializer {
    private var mHasInit: Boolean = false
    internal var TAG = "CoreInitService"

    /**
     * Returns at once after the first completed call; the flag is set only after the work, so a
     * call that throws can be retried.
     */
    @JvmStatic
    fun init() {
        if (mHasInit) {
            return
        }

        // Reads key 20162 from settings, defaulting to 1 when it is absent.
        SdkConstants.clockwiseDirection = SettingsStore.getInstance().getInt(20162, 1)
        ThreadUtils.postDelayed(NoOpRunnable, "InstalledAppTracker", 5000)
        mHasInit = true
    }

    private object NoOpRunnable : Runnable {
        override fun run() {
            // 空实现
        }
    }

    class AppLogListener : DeviceReadyCallback {
        override fun onDeviceReady(deviceInfo: DeviceInfo) {
            Logger.e(TAG, "IApplogListener did = " + deviceInfo.getServerDeviceId() + ", did = " + deviceInfo.getInstallId())
            // The ids are stored before the event is dispatched, so subscribers see the new
            // values.
            OpenUdidUtils.setDeviceId(deviceInfo.getServerDeviceId())
            OpenUdidUtils.setInstallId(deviceInfo.getInstallId())
            EventBus.getInstance().dispatch(AppLogConfigUpdateEvent())
        }
    }

    class PerformanceHostAdapter : PerformanceHost() {
        /**
         * Throws if AppLauncher has not yet stored its Application.
         */
        override fun getContext(): Context =
            AppLauncher.getInstance().sApplication?.applicationContext!!

        override fun post(runnable: Runnable, name: String) {
            ThreadUtils.post(runnable, name)
        }

        override fun report(event: String, params: HashMap<String, Any>) {
            StatsReporter.reportEventWithParams(event, params)
        }
    }

}
