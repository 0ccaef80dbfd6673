package com.lm.components.push.init

import android.app.Application
import com.lm.components.push.config.PushConfig
import com.lm.components.push.config.PushContext
import com.lm.components.push.depend.analytics.AnalyticsService
import com.lm.components.push.depend.callback.EventCallback
import com.lm.components.push.depend.marker.PushMarker
import com.lm.components.push.depend.treadpool.TaskExecutor

/**
 * One call wires every host dependency. Until it runs, PushDependencies hands out the placeholder
 * services, most of which throw on use.
 */
interface PushInitializer {
    /**
     * push init
     *
     * @param application 原有的 Application 对象
     * @param context 配置信息，必须实现 [PushContext]
     * @param channelConfig 厂商通道配置
     * @param threadPool 线程池
     * @param trackService 打点实现
     */
    fun init(
            application: Application,
            context: PushContext,
            channelConfig: PushConfig,
            threadPool: TaskExecutor,
            monitorService: AnalyticsService,
            trackService: PushMarker,
            eventCallback: EventCallback
    )
}
