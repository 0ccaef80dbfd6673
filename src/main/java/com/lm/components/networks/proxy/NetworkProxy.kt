/*
 * Exposes one shared instance. request ignores its url, body and callback and returns null, so a
 * caller gets no NetCallback to hold.
 */
package com.lm.components.networks.proxy

import com.android.maya_faceu_android.net.NetCallback
import com.android.maya_faceu_android.net.NetworkService

/**
 * 宿主网络代理: the way to a host's network stack, a NetworkService that the host registers with
 * the service locator. That contract declares no call, so nothing goes out this way and no upload
 * callback comes back; NetworkManager takes this way only while a host has registered one.
 */
class NetworkProxy private constructor() {

    fun request(url: String, body: String, callback: NetworkService.Callback): NetCallback? = null

    companion object {
        @JvmStatic
        val instance = NetworkProxy()
    }
}
