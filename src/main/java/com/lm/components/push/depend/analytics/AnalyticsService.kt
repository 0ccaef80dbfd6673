package com.lm.components.push.depend.analytics

import android.content.Context
import com.lm.components.push.depend.callback.EventCallback
import com.lm.components.push.depend.listener.DeviceIdListener
import org.json.JSONObject

/**
 * Analytics entry points for the push component: events, monitoring, refresh, callback
 * registration and the SSID map all go through one implementation.
 */
interface AnalyticsService {

    fun reportEvent(
        context: Context?,
        category: String?,
        tag: String?,
        label: String?,
        value: Long?,
        extValue: Long?,
        extJson: JSONObject?
    )

    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extraLog: JSONObject?)

    fun refresh()

    fun register(eventCallback: EventCallback)

    /** The listener hears the device and install ids whenever the analytics SDK has them. */
    fun addDeviceIdListener(listener: DeviceIdListener)

    /** Asks the analytics SDK to report the device ids again. */
    fun syncDeviceInfo()

    fun getSsidMap(): Map<String, String>?

    fun onEventV3(eventName: String?, jsonObject: JSONObject?)

}
