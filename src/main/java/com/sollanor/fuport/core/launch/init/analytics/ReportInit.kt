/*
 * Initialises the analytics reporting stack once per process when the module starts. onInit stores
 * the context, then passes launchInit an app-info provider, a network client, header params from
 * AppLogParamsProvider, a config-change callback and a logger. launchInit puts these into the
 * shared ReportFacade state, configures and starts TeaAgent, and registers AppLogEventReporter
 * with ReportBroadcaster. The anonymous AppContext answers app-identity queries with fixed values
 * and the channel, reading the context from mContext with a fallback to FuCore.
 */
package com.sollanor.fuport.core.launch.init.analytics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.utlis.ChannelUtils
import com.sollanor.fuport.core.launch.applog.AppLogParamsProvider
import com.sollanor.fuport.core.launch.init.ModuleInit
import com.sollanor.fuport.datareport.a.DataReportHost
import com.bytedance.common.utility.NetworkClient
import com.lemon.faceu.sdk.utils.Logger as LogUtils
import com.lm.components.network.ttnet.api.NetworkClientImpl
import com.lm.components.report.ConfigRefreshCallback
import com.lm.components.report.DeviceInfoStore
import com.lm.components.report.AppLogEventReporter
import com.lm.components.report.Logger
import com.lm.components.report.ReportBroadcaster
import com.lm.components.report.ReportFacade
import com.lm.components.utils.AppUtils
import com.lm.components.utils.DeviceInfo.DeviceInfoUtils
import com.ss.android.common.AppContext
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.TeaAgent
import com.ss.android.common.applog.TeaConfigBuilder
import com.ss.android.common.applog.UrlConfig

class ReportInit : ModuleInit() {
    /**
     * Set by onInit; it stays null when onInit gets a null context, and then appContext.getContext
     * falls back to FuCore.getContext().
     */
    var mContext: Context? = null
    private var configUpdated = false
    private var launched = false

    /**
     * Passed to launchInit and wrapped in ReportFacade.ConfigUpdateAdapter; each config change
     * only sets configUpdated to true, and nothing here resets it.
     */
    private val startListener = object : ConfigRefreshCallback {
        override fun onConfigChanged() {
            configUpdated = true
        }
    }

    private val logger: Logger = LogDelegate()

    override fun onInit(context: Context?) {
        // A null context ends initialisation here, so launched stays false and nothing is
        // registered.
        val ctx = context ?: return
        mContext = ctx
        val appInfoProvider = appInfoProvider
        val ctx2 = ctx.applicationContext
        launchInit(
            applicationContext = ctx2,
            appInfoProvider = appInfoProvider,
            netClient = NetworkClientImpl(),
            params = AppLogParamsProvider.collectLogParams(ctx2),
            configUpdateListener = startListener,
            logger = logger
        )
        // Set after launchInit returns, even when ReportFacade was already initialised and
        // launchInit skipped its whole block.
        launched = true
    }

    // Sets up AppLog and the report components only once per process
    private fun launchInit(
        applicationContext: Context,
        appInfoProvider: DataReportHost,
        netClient: NetworkClient,
        params: Bundle,
        configUpdateListener: ConfigRefreshCallback,
        logger: Logger
    ) {
        val appContext = appInfoProvider.appContext
        val urlConfig = appInfoProvider.urlConfig
        // isInit is a global flag on ReportFacade and is set before any other step, so a later
        // call from any ReportInit instance skips the whole block.
        if (!ReportFacade.isInit) {
            ReportFacade.mContext = applicationContext
            ReportFacade.isInit = true
            ReportFacade.configListener = ReportFacade.ConfigUpdateAdapter(configUpdateListener)
            ReportFacade.logger = logger
            // The config listener and the default network client are installed before
            // TeaAgent.init runs, so they are already in place when the built config is used.
            TeaAgent.setConfigUpdateListener(ReportFacade.configListener)
            NetworkClient.setDefault(netClient)
            val builder = TeaConfigBuilder.create(applicationContext.applicationContext, true, urlConfig, appContext)
            builder.setEncryptConfig(ReportFacade.EncryptConfig(false))
            // The header params come from AppLogParamsProvider.collectLogParams, gathered against
            // the application context in onInit.
            builder.setCustomerHeader(params)
            AppLog.setUseGoogleAdId(false)
            TeaAgent.init(builder.build())
            // AppLogEventReporter logs through the same LogDelegate kept in ReportFacade.logger;
            // because the block runs once, it is added to ReportBroadcaster.reporters only once.
            AppLogEventReporter.reporter = ReportFacade.logger
            ReportBroadcaster.reporters.add(AppLogEventReporter)
            // An existing DeviceInfoStore is kept, so one created elsewhere first is not replaced.
            if (ReportFacade.deviceInfo == null) {
                ReportFacade.deviceInfo = DeviceInfoStore(applicationContext)
            }
        }
    }

    /**
     * Forwards every report log line, unchanged, to the app Logger at debug level.
     */
    class LogDelegate : Logger {
        override fun log(tag: String, msg: String) {
            LogUtils.d(tag, msg)
        }
    }

    /**
     * Supplies launchInit with the AppContext below and a fixed UrlConfig; the getter reads the
     * appContext property on each access, so it works even though that property is declared after
     * this one.
     */
    private val appInfoProvider = object : DataReportHost {
        override val appContext: AppContext
            get() = this@ReportInit.appContext

        override val urlConfig: UrlConfig
            get() = UrlConfig.SIG_ALIYUN
    }

    /**
     * The channel getters and getContext resolve the context at call time, so they see mContext
     * once onInit has set it.
     */
    private val appContext = object : AppContext {
        override fun getTweakedChannel(): String {
            return ChannelUtils.getChannel(getContext())
        }

        override fun getManifestVersion(): String {
            return ChannelUtils.getChannel(getContext())
        }

        override fun getChannel(): String {
            return ChannelUtils.getChannel(getContext())
        }

        override fun getContext(): Context = mContext ?: FuCore.getContext()

        override fun getDeviceId(): String {
            val deviceInfo = DeviceInfoUtils
            // The permission is checked against AppUtils.getApp(), not getContext(); without
            // READ_PHONE_STATE, or when DeviceInfoUtils has no id, the result is an empty string.
            if (deviceInfo.checkPermission(AppUtils.getApp(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                return deviceInfo.deviceId ?: ""
            }

            return ""
        }

        // No A/B data is supplied: these getters return null, except that getAbFlag returns 0 and
        // getAbVersion returns an empty string.
        override fun getAbClient(): String? {
            return null
        }

        override fun getAbFeature(): String? {
            return null
        }

        override fun getAbFlag(): Long {
            return 0
        }

        override fun getAbGroup(): String? {
            return null
        }

        override fun getAbVersion(): String? {
            return ""
        }

        // getAid, the three version codes and getVersion return literals that CrashInit repeats in
        // its NPTConfig.
        override fun getAid(): Int = 1373

        override fun getAppName(): String {
            return "faceu_oversea"
        }

        override fun getFeedbackAppKey(): String = ""

        override fun getManifestVersionCode(): Int {
            return 5544
        }

        override fun getStringAppName(): String {
            return "faceu_oversea"
        }

        override fun getUpdateVersionCode(): Int {
            return 5544
        }

        override fun getVersion(): String {
            return "5.5.4"
        }

        override fun getVersionCode(): Int {
            return 5544
        }
    }
}
