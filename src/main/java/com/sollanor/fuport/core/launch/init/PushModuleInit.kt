/*
 * onInit hands seven adapters to PushInitializerImpl.init in a single call, so every adapter must
 * be ready before that call. Only AppPushContext carries state: an in-memory debug flag and a push
 * switch kept in preferences. The nested objects are stateless singletons. AppAnalytics sends
 * reportEvent to MobClickCombiner, monitorEvent to MonitorApi and onEventV3 to AppLogNewUtils, and
 * sends every device query to ReportFacade.
 */
package com.sollanor.fuport.core.launch.init

import android.app.Application
import android.content.Context
import android.util.Pair
import com.sollanor.fuport.common.utlis.ChannelUtils
import com.sollanor.fuport.core.deeplink.FuCoreDeeplinkActivity
import com.bytedance.apm.MonitorApi
import com.lm.components.push.config.PushConfig
import com.lm.components.push.config.PushContext
import com.lm.components.push.depend.analytics.AnalyticsService
import com.lm.components.push.depend.callback.DefaultReporter
import com.lm.components.push.depend.callback.EventCallback
import com.lm.components.push.depend.callback.ReporterProvider
import com.lm.components.push.depend.listener.DeviceIdListener
import com.lm.components.push.depend.marker.PushMarker
import com.lm.components.push.depend.treadpool.NetTaskType
import com.lm.components.push.depend.treadpool.TaskExecutor
import com.lm.components.push.init.PushInitializerImpl
import com.lm.components.report.DeviceInfo
import com.lm.components.report.DeviceReadyCallback
import com.lm.components.report.ReportFacade
import com.lm.components.threadpool.ThreadPools
import com.ss.android.common.lib.AppLogNewUtils
import com.ss.android.common.lib.MobClickCombiner
import com.ss.android.push.Triple
import org.json.JSONObject

/**
 * Starts the push module with the app's side of it: the app's ids, versions and push switch, the
 * app's thread pool, and device ids and events through the report facade. A clicked push opens
 * the main page through the deeplink activity. No vendor push channel has keys here.
 */
class PushModuleInit : ModuleInit() {

    override fun onInit(context: Context) {
        // The adapters keep the application context, never the caller's context; the cast assumes
        // applicationContext is the Application instance.
        val app = context.applicationContext as Application
        // The arguments follow init's parameter order. The Kotlin objects are shared singletons,
        // while AppPushContext, AppAnalytics and DefaultReporter are created new on each call.
        PushInitializerImpl.init(app, AppPushContext(app), NoVendorChannels, PoolExecutor,
            AppAnalytics(app), AppPushMarker, DefaultReporter())
    }

    class AppPushContext(private val app: Application) : PushContext {
        /**
         * The push switch lives in its own private preferences file, push_settings, and is read
         * again on every isPushEnabled call.
         */
        private val prefs = app.getSharedPreferences("push_settings", Context.MODE_PRIVATE)
        /**
         * Held only in memory, so debug is false again after every process start.
         */
        private var debug = false

        /**
         * From getAid to getUpdateVersionCode the identity values are fixed in code, not read from
         * the installed package.
         */
        override fun getAid(): Int = 1373
        override fun getAppName(): String = "faceu_oversea"
        /**
         * The channel is the only identity value looked up at runtime.
         */
        override fun getTweakedChannel(): String = ChannelUtils.getChannel(app)
        override fun getVersion(): String = "5.5.4"
        override fun getVersionCode(): Int = 5544
        override fun getUpdateVersionCode(): Int = 5544
        override fun getContext(): Context = app
        override fun isDebug(): Boolean = debug
        override fun setDebug(debug: Boolean) {
            this.debug = debug
        }
        /**
         * Defaults to true, so push stays on until setPushEnabled(false) has been stored.
         */
        override fun isPushEnabled(): Boolean = prefs.getBoolean("push_enabled", true)
        override fun setPushEnabled(enabled: Boolean) {
            // apply() writes to disk in the background, but the in-memory preferences hold the new
            // value at once, so the next isPushEnabled already sees it.
            prefs.edit().putBoolean("push_enabled", enabled).apply()
        }
        override fun isFcmEnabled(): Boolean = true
        override fun getPushScheme(): String = "faceu://main"
        override fun getActivityClass(): Class<*> = FuCoreDeeplinkActivity::class.java
    }

    object NoVendorChannels : PushConfig {
        override fun getMiPushConfig(): Pair<String, String>? = null
        override fun getMzPushConfig(): Pair<String, String>? = null
        override fun getUmPushConfig(): Triple<String, String, String>? = null
        override fun getOpPushConfig(): Pair<String, String>? = null
    }

    object PoolExecutor : TaskExecutor {
        /**
         * NetTaskType is ignored: every task goes to ThreadPools.post under its name, whatever its
         * kind.
         */
        override fun execute(r: Runnable, name: String, type: NetTaskType) {
            ThreadPools.post(r, name)
        }
    }

    object AppPushMarker : PushMarker

    class AppAnalytics(private val app: Application) : AnalyticsService {
        override fun reportEvent(context: Context?, category: String?, tag: String?, label: String?,
                                 value: Long?, extValue: Long?, extJson: JSONObject?) {
            // A null value or extValue becomes 0L, so a missing number and a zero are reported
            // alike.
            MobClickCombiner.onEvent(context, category, tag, label, value ?: 0L, extValue ?: 0L, extJson)
        }

        override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?,
                                  extraLog: JSONObject?) {
            MonitorApi.monitorEvent(serviceName, category, metric, extraLog)
        }

        override fun refresh() {
            // refresh and syncDeviceInfo both simply ask ReportFacade's device info to refresh.
            ReportFacade.getDeviceInfo().refreshDeviceInfo()
        }

        override fun register(eventCallback: EventCallback) {
            // The library's callback becomes the reporter that ReporterProvider holds.
            ReporterProvider.setReporter(eventCallback)
        }

        override fun addDeviceIdListener(listener: DeviceIdListener) {
            // whenDeviceReady defers the listener until ReportFacade reports the device as ready;
            // each call registers its own callback.
            ReportFacade.whenDeviceReady(app, object : DeviceReadyCallback {
                override fun onDeviceReady(deviceInfo: DeviceInfo) {
                    // Missing ids become empty strings, so the listener always receives non-null
                    // values.
                    listener.reportEvent(deviceInfo.getServerDeviceId() ?: "", deviceInfo.getInstallId() ?: "")
                }
            })
        }

        override fun syncDeviceInfo() {
            ReportFacade.getDeviceInfo().refreshDeviceInfo()
        }

        /**
         * A null map from ReportFacade is returned unchanged.
         */
        override fun getSsidMap(): Map<String, String>? = ReportFacade.getDeviceInfo().getSsidMap()

        override fun onEventV3(eventName: String?, jsonObject: JSONObject?) {
            AppLogNewUtils.onEventV3(eventName, jsonObject)
        }
    }
}
