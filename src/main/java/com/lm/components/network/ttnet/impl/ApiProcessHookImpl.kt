/*
 * Connects the network library's API-processing hook to this app's dependencies. Initialization
 * waits for device setup through appLogDepend, and adding or putting common parameters is
 * delegated to it as well. Request outcomes go to monitorService: a success is reported with no
 * detail, and an error is reported only when its message parses as JSON. Request-verify parameters
 * are never added; the URL comes back unchanged.
 */
package com.lm.components.network.ttnet.impl

import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.lm.components.network.ttnet.callback.NetRequestManager
import com.lm.components.network.ttnet.depend.NetworkDepend
import org.json.JSONException
import org.json.JSONObject

class ApiProcessHookImpl: NetworkParams.ApiProcessHook {
    companion object {

    }

    override fun onTryInit() {
        NetworkDepend.appLogDepend.tryWaitDeviceInit()
    }


    override fun addCommonParams(url: String, isApi: Boolean): String {
        StringBuilder()
            .append(url)
            .append(',')
            .append(isApi)
        // URLs matching NetRequestManager's filter are returned without common parameters;
        // urlFilter must be set before the first request, or the !! throws.
        if (NetRequestManager.getInstance().urlFilter!!.matches(url)) {
            return url
        }
        return NetworkDepend.appLogDepend.addCommonParams(url, isApi)
    }

    override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
        StringBuilder().append(params).append(',').append(isApi)
        NetworkDepend.appLogDepend.putCommonParams(params, isApi)
    }

    override fun handleApiError(
        url: String?,
        error: Throwable,
        duration: Long,
        info: BaseHttpRequestInfo?
    ) {
        // The error message is parsed as JSON. A non-JSON message is skipped without
        // sending, and a null message sends nothing.
        val detailJson = error.message
        detailJson?.let {
            val reqInfo = try {
                JSONObject(detailJson)
            } catch (e: JSONException) {
                return
            }
            NetworkDepend.monitorService.monitorLogSend(url, reqInfo)
        }

    }

    /**
     * Duration and request info are ignored; only the URL is reported, with a null detail object.
     */
    override fun handleApiOk(url: String?, duration: Long, info: BaseHttpRequestInfo?) {
        NetworkDepend.monitorService.monitorLogSend(url, null)
    }

    override fun addRequestVertifyParams(url: String, isAddCommonParam: Boolean, vararg extra: Any?): String {
        return url
    }

}
