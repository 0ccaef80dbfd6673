/*
 * Holds the module-wide service slots that the push code calls into, each starting as a
 * DummyServices placeholder. PushInitializerImpl.init overwrites all five, so reads made earlier
 * reach the placeholders, which mostly throw.
 */
package com.lm.components.push.depend

import com.lm.components.push.config.PushConfig
import com.lm.components.push.config.PushContext
import com.lm.components.push.depend.analytics.AnalyticsService
import com.lm.components.push.depend.marker.PushMarker
import com.lm.components.push.depend.treadpool.TaskExecutor

/**
 * 内部依赖
 *
 * object 单例对象，Push 模块会通过这里的接口调用宿主的功能。
 */
internal object PushDependencies {

    @JvmField
    var config: PushContext = DummyServices.DummyPushConfig()

    @JvmField
    var threadPool: TaskExecutor = DummyServices.DummyThreadPoolService()

    @JvmField
    var trackService: PushMarker = DummyServices.DummyTrackService()

    @JvmField
    var channelConfig: PushConfig = DummyServices.DummyChannelConfig()

    @JvmField
    var monitorService: AnalyticsService = DummyServices.DummyMonitorService()
}
