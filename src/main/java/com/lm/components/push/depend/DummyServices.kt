package com.lm.components.push.depend

import android.content.Context
import android.util.Pair
import com.lm.components.push.config.PushConfig
import com.lm.components.push.config.PushContext
import com.lm.components.push.depend.analytics.AnalyticsService
import com.lm.components.push.depend.callback.EventCallback
import com.lm.components.push.depend.listener.DeviceIdListener
import com.lm.components.push.depend.marker.PushMarker
import com.lm.components.push.depend.treadpool.NetTaskType
import com.lm.components.push.depend.treadpool.TaskExecutor
import com.ss.android.push.Triple
import org.json.JSONObject

internal object DummyServices {

    /**
     * Config 默认实现
     */
    class DummyPushConfig : PushContext {
        /**
         * Throwing here, rather than returning a guess, makes any read of config before init fail
         * at once instead of running on made-up values.
         */
        override fun isDebug(): Boolean = throw Exception("DumyIPushConfig invoke")

        override fun getContext(): Context = throw Exception("DumyIPushConfig invoke")

        override fun getActivityClass(): Class<*> = throw Exception("DumyIPushConfig invoke")

        override fun setPushEnabled(enabled: Boolean): Unit = throw Exception("DumyIPushConfig invoke")

        override fun getAppName(): String = throw Exception("DumyIPushConfig invoke")

        override fun getAid(): Int = throw Exception("DumyIPushConfig invoke")

        override fun getTweakedChannel(): String = throw Exception("DumyIPushConfig invoke")

        override fun getVersion(): String = throw Exception("DumyIPushConfig invoke")

        override fun getVersionCode(): Int = throw Exception("DumyIPushConfig invoke")

        override fun getPushScheme(): String? = TODO("Not yet implemented")

        override fun getUpdateVersionCode(): Int {
            throw Exception("DumyIPushConfig invoke")
        }

        /**
         * This is the only PushContext query in this class that returns instead of throwing.
         */
        override fun isFcmEnabled(): Boolean {
            return true
        }

        override fun isPushEnabled(): Boolean = throw Exception("DumyIPushConfig invoke")

        override fun setDebug(debug: Boolean): Unit = throw Exception("DumyIPushConfig invoke")

    }

    /**
     * Channel config 默认实现
     */
    class DummyChannelConfig : PushConfig {
        /**
         * Every vendor channel lookup throws NotImplementedError until a real PushConfig is
         * installed.
         */
        override fun getMiPushConfig(): Pair<String, String> = TODO("Not yet implemented")

        override fun getMzPushConfig(): Pair<String, String> = TODO("Not yet implemented")

        override fun getUmPushConfig(): Triple<String, String, String> =
                TODO("Not yet implemented")

        override fun getOpPushConfig(): Pair<String, String> = TODO("Not yet implemented")

    }

    /**
     * Monitor 默认实现
     */
    class DummyMonitorService : AnalyticsService {
        override fun monitorEvent(
                serviceName: String?,
                category: JSONObject?,
                metric: JSONObject?,
                extraLog: JSONObject?,
        ) = TODO("Not yet implemented")

        override fun addDeviceIdListener(listener: DeviceIdListener): Unit = TODO("Not yet implemented")

        override fun syncDeviceInfo(): Unit = TODO("Not yet implemented")

        override fun register(eventCallback: EventCallback) {
            TODO("not implemented")
        }

        override fun refresh() = TODO("Not yet implemented")

        /**
         * Silently drops the event, so reporting before init neither fails nor records anything;
         * onEventV3 below behaves the same.
         */
        override fun reportEvent(
                context: Context?,
                eventName:String?,
                eventType:String?,
                label:String?,
                value:Long?,
                extValue:Long?,
                extJson:JSONObject?
        ) {

        }

        override fun onEventV3(eventName: String?, params: JSONObject?) {

        }

        override fun getSsidMap()=TODO("not implemented")
    }

    /**
     * Thread pool service 默认实现
     */
    class DummyThreadPoolService : TaskExecutor {
        /**
         * The runnable is never run, so any work submitted before a real TaskExecutor is installed
         * fails with this exception instead.
         */
        override fun execute(runnable: Runnable?, taskPriority: String?, type: NetTaskType?) {
            throw Exception("DumyThreadPoolService invoke")
        }

    }


    /**
     * Track service 默认实现
     */
    class DummyTrackService : PushMarker

}
