/*
 * Wires the host's services into PushDependencies and then starts the push manager. PushManager is
 * the manager package's PushInitializer imported under an alias, not the interface implemented
 * here. Afterwards it installs the event callback as the reporter and may raise the logger to
 * verbose.
 */
package com.lm.components.push.init

import android.app.Application
import android.util.Log
import com.bytedance.common.utility.Logger
import com.lm.components.push.config.PushConfig
import com.lm.components.push.config.PushContext
import com.lm.components.push.manager.PushInitializer as PushManager
import com.lm.components.push.depend.PushDependencies
import com.lm.components.push.depend.analytics.AnalyticsService
import com.lm.components.push.depend.callback.EventCallback
import com.lm.components.push.depend.callback.ReporterProvider
import com.lm.components.push.depend.marker.PushMarker
import com.lm.components.push.depend.treadpool.TaskExecutor

object PushInitializerImpl : PushInitializer {

    override fun init(
            application: Application,
            context: PushContext,
            channelConfig: PushConfig,
            threadPool: TaskExecutor,
            monitorService: AnalyticsService,
            trackService: PushMarker,
            eventCallback: EventCallback
    ) {
        // 注册依赖
        PushDependencies.monitorService = monitorService
        // All slots are filled before initPush runs, so anything initPush reads from
        // PushDependencies sees the host's objects, not the throwing placeholders.
        PushDependencies.config = context
        PushDependencies.channelConfig = channelConfig
        PushDependencies.threadPool = threadPool
        PushDependencies.trackService = trackService

        // 初始化 Push
        PushManager.instance.initPush(application)
        ReporterProvider.setReporter(eventCallback)
        // Reads the newly installed config, not the placeholder.
        setDebugLogging(PushDependencies.config.isFcmEnabled())
    }

    @JvmStatic
    fun setDebugLogging(debug: Boolean) {
        // Only raises the level; false leaves whatever level the logger already has.
        if (debug) {
            Logger.setLogLevel(Log.VERBOSE)
            Logger.setLogLevel(Log.VERBOSE)
        }
    }

}
