/*
 * Configures the app's network layer when the module is initialized. onInit writes or deletes a
 * BOE flag file according to an assist value. It then registers a network dispatcher that forwards
 * abvers to the event bus and runs work on the network executor. Only when ServiceLocator has no
 * NetService does it go further: it wires NetRequestManager and NetworkDepend with the three
 * private adapters, starts TTNet and builds the common header parameters. The adapters send
 * monitoring to SlardarService, tasks to TaskRunner by mapped type, and app-log calls to AppLog,
 * NetUtil, TeaAgent and MobClickCombiner.
 */
package com.sollanor.fuport.core.launch.init

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import com.android.maya_faceu_android.net.NetService
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.events.AbversSetEvent
import com.sollanor.fuport.common.utlis.ChannelUtils
import com.sollanor.fuport.contants.AssistProviderReader
import com.sollanor.fuport.contants.Constants
import com.bytedance.ttnet.TTNetInit
import com.lm.components.monitor.service.SlardarService
import com.lm.components.network.ttnet.NetworkParams
import com.lm.components.network.ttnet.VersionInfo
import com.lm.components.network.ttnet.boe.BoeUtils
import com.lm.components.network.ttnet.callback.NetRequestManager
import com.lm.components.network.ttnet.depend.NetworkDepend
import com.lm.components.network.ttnet.depend.common.AppLogDepend
import com.lm.components.network.ttnet.depend.context.ContextHolder
import com.lm.components.network.ttnet.depend.filter.UrlBlacklistFilter
import com.lm.components.network.ttnet.depend.monitor.MonitorDepend
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor
import com.lm.components.network.ttnet.impl.ApiProcessHookImpl
import com.lm.components.network.ttnet.impl.CommonHeaderInterceptor
import com.lm.components.network.ttnet.impl.InterceptorHolder
import com.lm.components.network.ttnet.impl.NetConfig
import com.lm.components.network.ttnet.impl.NetworkDependency
import com.lm.components.network.ttnet.impl.NetworkMonitorHook
import com.lm.components.network.ttnet.impl.TtnetCallbackImpl
import com.lm.components.networks.AbstractNetworkDispatcher
import com.lm.components.networks.NetworkManager
import com.lm.components.report.ReportFacade
import com.lm.components.thread.ThreadUtils
import com.lm.components.thread.task.TaskRunner
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.thread.TaskType
import com.lm.components.utils.DeviceInfo.DeviceInfoUtils
import com.lm.components.networks.util.GlInfoQuery
import com.lm.components.utils.StringUtils
import com.ss.android.common.applog.AppLog
import com.ss.android.common.applog.NetUtil
import com.ss.android.common.applog.TeaAgent
import com.ss.android.common.lib.MobClickCombiner
import my.maya.android.sdk.service_seek.ServiceLocator
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService

class NetModuleInit : ModuleInit() {

    /**
     * The flag file follows the assist value on every launch. "true" creates it; any other value,
     * including null, deletes it.
     */
    override fun onInit(context: Context) {
        val isShowStickerConfig = AssistProviderReader.getAssistValue("pref_show_sticker_config")
        NetRequestManager.getInstance()

        val isBOE = "true" == isShowStickerConfig
        val path = context.filesDir.absolutePath + File.separator + "ttnet_boe.flag"
        if (isBOE) {
            BoeUtils.createFlagFile(path)
        } else {
            File(path).delete()
        }
        // The dispatcher forwards each abvers value as an AbversSetEvent on the EventBus. Its
        // executor is the NETWORK pool from TaskRunner.
        val watchManager = object : AbstractNetworkDispatcher() {
            override fun setAbvers(abvers: String) {
                val event = AbversSetEvent(abvers)
                EventBus.getInstance().dispatch(event)
            }

            override fun getExecutorService(): ExecutorService {
                return TaskRunner.getExecutor(TaskType.NETWORK)
            }
        }

        NetworkManager.getInstance().init(watchManager)

        val netServiceIml_Impl =
            ServiceLocator.getService(NetService::class.java)

        // Only set up TTNet here when no external network service is registered
        if (netServiceIml_Impl == null) {
            val manager = NetRequestManager.getInstance()
            val app = context.applicationContext
            val depend = NetMonitorDepend()
            val threadPoolServiceImpl = ThreadPoolDepend()
            val appLogService = NetAppLogDepend()
            val domainBlackList = arrayOf(
                "dm.api-host.example",
                "dm-region16.api-host.example",
                "dm16.api-host.example"
            )
            // hostMap is a mutable map handed to NetConfig together with the host suffix and the
            // region tag.
            val hostMap = mutableMapOf(
                "httpdns" to "203.0.113.10",
                "netlog" to "ttnet-sg.api-host.example "
            )
            val config = NetConfig(
                ".api-host.example",
                "jsb-sg", hostMap
            )
            val extras = JSONObject()
            // bypass_boe_host_list is always sent as an empty array.
            extras.put("bypass_boe_host_list", JSONArray())
            NetworkDepend.extraInfo = extras
            manager.urlFilter = UrlBlacklistFilter()
            manager.mContext = app.applicationContext

            // threadPoolService has to be set here because the looper lookup after the try block
            // reads it through NetworkDepend.
            NetworkDepend.monitorService = depend
            NetworkDepend.threadPoolService = threadPoolServiceImpl
            NetworkDepend.appLogDepend = appLogService

            val hook = ApiProcessHookImpl()
            val autoServiceManager = ContextHolder(app)

            // Cronet setup, the TTNet dependency, the init call and the interceptor and config
            // calls share one try block. A throw at any step skips the steps after it, while the
            // code after the block still runs.
            try {
                NetworkDependency.initCronet()
                TTNetInit.setTTNetDepend(TtnetCallbackImpl(app,
                    autoServiceManager, domainBlackList, config
                ))
                TTNetInit.setDelayTime(0.toInt());

                TTNetInit.tryInitTTNet(
                    app, app as Application,
                    hook, NetworkMonitorHook(app), null, true
                )

                // The common header interceptor is created and registered only once. If
                // InterceptorHolder already holds one, it is neither replaced nor registered
                // again.
                if (InterceptorHolder.interceptor == null) {
                    InterceptorHolder.interceptor = CommonHeaderInterceptor()
                    com.bytedance.ttnet.e.e.a(InterceptorHolder.interceptor)
                }

                com.bytedance.ttnet.config.a.Z(app)
                com.bytedance.ttnet.config.a.jM()

            } catch (e: Throwable) {
                val msg = "exception message = ${e.message}"
            }

            // manager.mLooper becomes the looper of ThreadUtils.getHandler(), reached through
            // ThreadPoolDepend.
            val handler = NetworkDepend.threadPoolService.getHandler()
            val looper = handler.getLooper()
            manager.mLooper = looper
            NetRequestManager.getInstance()
            // The !! operators throw NullPointerException when the server device id, install id or
            // device uuid is null, and this happens outside the try block.
            // GlInfoQuery.queryGlInfo() must return at least three elements, because index 2 is
            // read.
            val paramsBase = NetworkParams(
                FuCore.getCore().getAppLanguage(),
                FuCore.getCore().getPlatform().toString(),
                Constants.VERSION_CODE.toString(), FuCore.getCore().getLegacyValue(),
                ReportFacade.getDeviceInfo().getServerDeviceId()!!,
                ReportFacade.getDeviceInfo().getInstallId()!!,
                Build.VERSION.SDK,
                ChannelUtils.getChannel(context),
                DeviceInfoUtils.getDeviceUuid()!!,
                FuCore.getCore().getLocation(), "5.5.4",
                UserInfo.getUserId().toString(), StringUtils.toSafeString(
                    GlInfoQuery.queryGlInfo()[2]
                ),
                VersionInfo(appName = "faceu_oversea", manifestVersionCode = "5544", updateVersionCode = "5544",
                    versionName = "5.5.4", versionCode = "5.5.4"),
                LinkedHashMap()
            )
            NetworkDepend.headerBase = paramsBase
        }
    }

    /**
     * Forwards each monitoring call unchanged to SlardarService's operation: monitorLogSend goes
     * to monitorLogSend, reportEvent to monitorEvent, and reportEventIfReady to monitorSla.
     */
    private class NetMonitorDepend : MonitorDepend {

        override fun monitorLogSend(type: String, logs: JSONObject) {
            SlardarService.instance.slardarOperation
                .monitorLogSend(type, logs)
        }

        override fun reportEvent(
            startTime: Long,
            endTime: Long,
            type: String,
            serviceName: String,
            status: String,
            errorCode: Int,
            eventJson: JSONObject
        ) {
            SlardarService.instance.slardarOperation.monitorEvent(
                    startTime,
                    endTime,
                    type,
                    serviceName,
                    status,
                    errorCode,
                    eventJson
                )
        }

        override fun reportEventIfReady(
            startTime: Long,
            endTime: Long,
            type: String,
            serviceName: String,
            status: String,
            errorCode: Int,
            statJson: JSONObject
        ) {
            SlardarService.instance.slardarOperation.monitorSla(
                    startTime,
                    endTime,
                    type,
                    serviceName,
                    status,
                    errorCode,
                    statJson
                )
        }

        override fun getLogTypeSwitch(type: String): Boolean {
            SlardarService.instance.slardarOperation.getLogTypeSwitch(type)
            return false
        }

    }

    /**
     * Runs network tasks on TaskRunner. Each NetTaskType maps to the TaskType of the same name,
     * except BACKGROUND, which maps to IO. IO is also the starting value before the when.
     */
    private class ThreadPoolDepend : NetTaskExecutor {

        /**
         * Provides the handler whose looper onInit assigns to NetRequestManager.mLooper.
         */
        override fun getHandler(): Handler {
            return ThreadUtils.getHandler()
        }

        override fun execute(r: Runnable, name: String, type: NetTaskType) {
            var t = TaskType.IO
            when (type) {
                NetTaskType.BACKGROUND ->
                    t = TaskType.IO

                NetTaskType.NETWORK ->
                    t = TaskType.NETWORK

                NetTaskType.DATABASE ->
                    t = TaskType.DATABASE

                NetTaskType.IMMEDIATE ->
                    t = TaskType.IMMEDIATE

                NetTaskType.HIGH ->
                    t = TaskType.HIGH

                NetTaskType.NORMAL ->
                    t = TaskType.NORMAL

                NetTaskType.LOW ->
                    t = TaskType.LOW

                NetTaskType.COMPUTE ->
                    t = TaskType.COMPUTE

                NetTaskType.SCHEDULER ->
                    t = TaskType.SCHEDULER

                NetTaskType.IO ->
                    t = TaskType.IO
            }
            TaskRunner.execute(r, name, t)
        }

    }

    /**
     * Adapts app-log calls from the network layer to AppLog, NetUtil, TeaAgent and
     * MobClickCombiner without changing any argument.
     */
    private class NetAppLogDepend : AppLogDepend {

        /**
         * TeaAgent.getSSIDs receives the passed map, and that same map object is returned. A null
         * argument throws NullPointerException at the !! operator.
         */
        override fun processCommonParams(ssids: MutableMap<String, String>?): MutableMap<String, String> {
            TeaAgent.getSSIDs(ssids)
            return ssids!!
        }

        override fun onEvent(
            context: Context?,
            category: String?,
            action: String?
        ) {
            MobClickCombiner.onEvent(context, category, action)
        }

        override fun onEventFrom(
            context: Context?,
            category: String?,
            action: String?,
            label: String?,
            exJson: JSONObject?
        ) {
            // Passes 0 for both numeric value arguments and forwards the label and JSON unchanged.
            MobClickCombiner.onEvent(context, category, action, label, 0, 0, exJson)
        }

        override fun onAppConfigUpdated(context: Context?, extra: JSONObject?) {
            // Reports under category "get_domain_stat" with an empty action, zero values and the
            // given extra JSON.
            MobClickCombiner.onEvent(context, "get_domain_stat", "", 0, 0, extra)
        }

        /**
         * Returns the URL as rewritten by AppLog.addCommonParams; isApi is passed through.
         */
        override fun addCommonParams(url: String, isApi: Boolean): String {
            return AppLog.addCommonParams(url, isApi)
        }

        override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
            NetUtil.putCommonParams(params, isApi)
        }

        override fun tryWaitDeviceInit() {
            AppLog.tryWaitDeviceInit()
        }
    }

    companion object {
        private const val TAG = "NetModuleInit"
    }
}
