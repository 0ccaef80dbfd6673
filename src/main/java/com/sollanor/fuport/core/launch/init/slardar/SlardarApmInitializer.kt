/*
 * Sets up the monitoring SDK when the module is initialized. It tracks the session id, waits for
 * device registration when no server device id is stored, builds an ApmConfig, and feeds two
 * builder chains into a_2.a. It also subscribes to foreground changes. Until onInit installs the
 * SessionListener, CommonParamsProvider reports an empty session id. handleAlogData picks log
 * files for a requested time window, falling back to the last five hours, and keeps them in
 * logFiles for the ConsumerResult lambda.
 */
package com.sollanor.fuport.core.launch.init.slardar

import android.content.Context
import android.text.TextUtils
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.core.launch.init.ModuleInit
import com.bytedance.apm.a_2
import com.bytedance.apm.config.b
import com.bytedance.apm.config.d
import com.bytedance.memory.MemoryWidget
import com.bytedance.memory.model.MemoryWidgetConfig
import com.lemon.ltcommon.util.AppLifecycle
import com.lm.components.monitor.config.ApmConfig
import com.lm.components.monitor.service.SlardarService
import com.lm.components.monitor.service.SlardarServiceImpl
import com.lm.components.report.DeviceInfoStore
import com.lm.components.report.ReportFacade
import com.lm.components.report.SessionListener
import com.monitor.cloudmessage.CloudMessageModule
import com.monitor.cloudmessage.entity.ConsumerResult
import com.ss.android.agilelogger.ALog
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Slardar APM 初始化器
 */
class SlardarApmInitializer : ModuleInit() {
    /**
     * Null until onInit runs, so each use goes through a safe call.
     */
    private var reportService: DeviceInfoStore? = null
    /**
     * Overwritten by all three SessionListener callbacks with the latest id; read by
     * CommonParamsProvider.getSessionId.
     */
    var mSessionId: String = ""
    /**
     * Filled by handleAlogData and read by the ConsumerResult lambda, which reports success only
     * when it is non-empty.
     */
    var logFiles: List<String> = ArrayList()

    override fun onInit(context: Context) {
        // A failing step ends setup early; the outer catch ignores the Exception, so onInit
        // returns normally.
        try{
            reportService = DeviceInfoStore(context)
            ReportFacade.setSessionListener(object : SessionListener {
                override fun onSessionBatchEvent(sessionId: Long) {
                    mSessionId=sessionId.toString()
                }

                override fun onLogSessionStart(sessionId: Long) {
                    mSessionId=sessionId.toString()
                }

                override fun onSessionTerminate(sessionId: Long) {
                    mSessionId=sessionId.toString()
                }
            })

            if (TextUtils.isEmpty(reportService?.getServerDeviceId())){
                ReportFacade.whenDeviceReady(context,DeviceIdNoOpListener())
            }

            var serverDeviceId : String =""
            // Read again under its own catch, so a Throwable here leaves the id empty instead of
            // aborting setup.
            try {
                serverDeviceId = reportService?.getServerDeviceId() ?: ""
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            val config = ApmConfig("0000",serverDeviceId,"5.5.4",Constants.CHANNEL,"5544","5544","5544","5.5.4",ArrayList(),CommonParamsProvider(this,context),
                EmptyApmCallback(),MemoryCallbackNoOp
            )


            val slardarService = SlardarService.instance
            val initConfig = b.bi()
                .f(1)
                .f(16)
                .f(256)
                .bj()
                .bm()
                .bk()
                .bl()
                .i(config.enableLog)
                .j(config.enableCrash)
                .bn()
            a_2.a(context,initConfig)
            val builder = d.bp()
            // The app name "0000" parses to 0; a non-numeric name would throw
            // NumberFormatException, caught by the outer catch.
            builder.g(config.appName.toInt())//平台的appId
                .s(config.deviceId)//平台方的设备id
                .t(config.appVersion)//平台方的appVersionName
                .x(config.channel)//平台方的channel
                .u(config.updateVersionCode)
                .t(config.versionName)//平台方的appVersionName
                .bq()
                .br()
                .bs()
                .bt()
                .bu()
                .bw()
                .bx()
                .b(config.apmConfig)
                .by()
                .a(CloudMessageModule())
                .a(
                    MemoryWidget(
                        MemoryWidgetConfig.builder().build(),
                        slardarService.memoryCallback)
                )
            slardarService.memoryMonitor=config.memoryConfig
            builder.a(SlardarService.ServiceListener(slardarService,config))
            if (config.hostList.isNotEmpty()){
                builder.e(config.hostList)
                builder.c(config.hostList)
                builder.d(config.hostList)
            }
            slardarService.slardarOperation=SlardarServiceImpl()
            SlardarService.instance
            a_2.a(builder.bz())
            SlardarService.instance
            SlardarService.Callbacks(
                {
                    ConsumerResult.build(logFiles.isNotEmpty(),if(logFiles.isNotEmpty()) "" else "命令已经收到，但是客户端没有命令设置时间段的日志")
                },{
                        // A missing startTime becomes 0 and a non-Number endTime becomes 0, which
                        // fails the startTime < endTime check unless startTime is negative, so
                        // only the five-hour fallback runs.
                        startTime, endTime, jsonObject ->
                    handleAlogData((startTime ?: 0).toLong(), (endTime as? Number)?.toLong() ?: 0L)
                })
            builder.a(ApmCallbackNoOp)

            // Foreground changes reach BooleanResultConsumer on the main thread.
            AppLifecycle.foregroundSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BooleanResultConsumer)


            reportService?.getServerDeviceId()
            // Uses the value read at startup, not a fresh read, so the sync listener is registered
            // whenever startup had no id.
            if (serverDeviceId.isEmpty()){
                ReportFacade.whenDeviceReady(context,DeviceIdSyncListener())
            }

        }catch (e : Exception){
            } }


    /**
     * Returns the same list it stores in logFiles. Only a window with start < end triggers the
     * flush, the forced sharding and a one-second wait before listing.
     */
    fun handleAlogData(startTime: Long, endTime: Long):List<String>{
        "load Alog file startTime = $startTime, endTime = $endTime"
        if (startTime < endTime) {
            ALog.flush()
            ALog.forceLogSharding()
            try {
                // An interruption is ignored, and listing goes ahead anyway.
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
            }

            val list = ALog.getALogFiles(startTime, endTime)
            // A null result leaves logFiles as set by any earlier call.
            if (list != null) {
                logFiles= list
            }
        }
        "load target time gap file list result = ${logFiles.isEmpty()}"
        // The window is in seconds: at now = 1,700,000,000 it spans 1,699,982,000 to
        // 1,700,000,000, since 5 × 60 × 60 = 18,000.
        if (logFiles.isEmpty()){
            val list = ALog.getALogFiles(
                System.currentTimeMillis() / 1000 - 5 * 60 * 60.toLong(),
                System.currentTimeMillis() / 1000
            )
            if (list != null) {
                logFiles= list
            }
            "load recently 5 hours file list result = ${logFiles.isEmpty()}"
        }
        return logFiles
    }
}
