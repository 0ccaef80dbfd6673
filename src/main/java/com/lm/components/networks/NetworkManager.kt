/*
 * Routes network requests to one of two backends and passes parsed JSON results to a
 * NetworkRequest listener. After init stores a dispatcher, request uses the Maya proxy when
 * ServiceLocator provides a NetworkService and otherwise uses the TTNET path through
 * NetRequestManager. send uses the lazily built NetworkRequester, and doGet issues a GET from a
 * worker thread. On the TTNET and GET paths, the raw string is first posted to NetRequestManager's
 * looper and then resubmitted to the dispatcher's executor, where it is parsed.
 */
package com.lm.components.networks

import android.os.Looper
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.android.maya_faceu_android.net.NetworkService
import com.bytedance.common.utility.StringUtils
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.lm.components.network.ttnet.INetworkApi
import com.lm.components.network.ttnet.api2.CommonCallbacksListener
import com.lm.components.network.ttnet.callback.NetRequestManager
import com.lm.components.network.ttnet.callback.NetworkCallbacks
import com.lm.components.networks.proxy.NetworkProxy
import com.lm.components.networks.request.NetworkRequest
import com.lm.components.networks.request.NetworkRequester
import my.maya.android.sdk.service_seek.ServiceLocator
import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class NetworkManager {

    companion object {
        @JvmStatic
        fun getInstance(): NetworkManager = NetworkManagerHolder.INSTANCE
    }

    /**
     * A Kotlin object is initialised on first access, so INSTANCE is built only once, when
     * getInstance is first called.
     */
    private object NetworkManagerHolder {
        val INSTANCE = NetworkManager()
    }

    @Volatile
    private var requesterField: NetworkRequester? = null

    /**
     * The unlocked check skips the lock once the field is set, and the second check stops two
     * threads that both saw null from each building a requester.
     */
    val requester: NetworkRequester
        get() {
            if (requesterField == null) {
                synchronized(this) {
                    if (requesterField == null) {
                        requesterField = NetworkRequester()
                    }
                }
            }
            return requesterField!!
        }


    /**
     * This flag is written last in init and is volatile, so a thread that reads true also sees the
     * dispatcher assigned before it.
     */
    @Volatile
    private var mInited: Boolean = false

    /**
     * Each call replaces the dispatcher and starts a fresh SharedState.
     */
    fun init(dispatcher: AbstractNetworkDispatcher) {
        DispatcherHolder.dispatcher = dispatcher
        SharedInstanceHolder.sharedInstance = SharedState()
        mInited = true
    }

    private fun hasMayaService(): Boolean {
        return ServiceLocator.getService(NetworkService::class.java) != null
    }

    /**
     * Throws RuntimeException before init. The backend is chosen on every call, so a
     * NetworkService registered later moves the requests that follow onto the Maya path.
     */
    fun request(request: NetworkRequest, listener: NetworkRequest.NetworkRequestCallback) {
        checkInited()
        if (!hasMayaService()) {
            requestTtnet(request, listener)
        } else {
            requestMaya(request, listener)
        }
    }

    /**
     * Sends the request straight on OkHttp through the requester's scheduler; listener is also the
     * scene that a cancel names.
     */
    fun send(request: NetworkRequest, listener: NetworkRequest.NetworkRequestCallback) {
        requester.send(request, listener)
    }

    @WorkerThread
    @Throws(IOException::class)
    fun doGet(url: String, listener: NetworkRequest.NetworkRequestCallback) {
        val requestManager = NetRequestManager.getInstance()
        val callback = object : NetworkCallbacks.ResultCallback {
            override fun onSuccess(result: String?) {
                DispatcherHolder.dispatcher.executorService.submit {
                    try {
                        // An empty or null result becomes an empty JSONObject, and invalid JSON
                        // goes to onError with an empty object. The request argument is null
                        // because doGet has no NetworkRequest.
                        val objResult = if (TextUtils.isEmpty(result)) JSONObject() else JSONObject(result)
                        listener.onSuccess(null, objResult)
                    } catch (e: JSONException) {
                        listener.onError(JSONObject())
                    }
                }
            }

            override fun onError(exception: Exception?, msg: String?) {
                DispatcherHolder.dispatcher.executorService.submit {
                    try {
                        val objResult = if (TextUtils.isEmpty(msg)) JSONObject() else JSONObject(msg)
                        listener.onError(objResult)
                    } catch (e: JSONException) {
                        listener.onError(JSONObject())
                    }
                }
            }
        }

        // This check runs after the callbacks are built, but before any request is made.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw IllegalStateException("不能在主线程做网络耗时请求")
        }

        // The result passes from the call's listener to mainCallback, which posts it to
        // NetRequestManager's looper; callback then moves it to the dispatcher executor.
        val mainCallback = NetRequestManager.MainThreadCallback(callback, requestManager.mLooper)
        // An empty url sends nothing, and the listener is never called.
        if (!StringUtils.isEmpty(url)) {
            val moreParams = LinkedHashMap<String, String>()
            val urlPair = UrlUtils.parseUrl(url, moreParams)
            val baseUrl = urlPair.first
            val uri = urlPair.second
            val service = com.bytedance.ttnet.e.e.a(baseUrl, INetworkApi::class.java)
            val multiParams = LinkedList<com.bytedance.retrofit2.a.b>()
            // If the service or the call is null, nothing is sent and the listener is never
            // called.
            val call = service?.doGet(true, Int.MAX_VALUE, uri, moreParams, multiParams, null)
            call?.a(CommonCallbacksListener(mainCallback))
        }
    }

    /**
     * 封装的TTNET网络请求方法
     */
    private fun requestTtnet(request: NetworkRequest, listener: NetworkRequest.NetworkRequestCallback) {
        // The parse rules match doGet, but onSuccess passes the original request to the listener.
        NetRequestManager.getInstance().postRequest(request.url, request.body, object : NetworkCallbacks.ResultCallback {
            override fun onSuccess(result: String?) {
                DispatcherHolder.dispatcher.executorService.submit {
                    try {
                        val objResult = if (TextUtils.isEmpty(result)) JSONObject() else JSONObject(result)
                        listener.onSuccess(request, objResult)
                    } catch (e: JSONException) {
                        listener.onError(JSONObject())
                    }
                }
            }

            override fun onError(exception: Exception?, msg: String?) {
                DispatcherHolder.dispatcher.executorService.submit {
                    try {
                        val objResult = if (TextUtils.isEmpty(msg)) JSONObject() else JSONObject(msg)
                        listener.onError(objResult)
                    } catch (e: JSONException) {
                        listener.onError(JSONObject())
                    }
                }
            }
        })
    }

    /**
     * 封装的猫有网络请求方法
     */
    private fun requestMaya(request: NetworkRequest, listener: NetworkRequest.NetworkRequestCallback) {
        request.listener = listener
        // A null body is sent as an empty string.
        val body = if (request.body == null) "" else request.body.toString()
        val uploadCallback = NetworkProxy.instance.request(
                request.url,
                body,
                object : NetworkService.Callback {})
        if (uploadCallback != null)
            request.uploadCallback = uploadCallback
    }

    /**
     * Only request calls this check; send and doGet run without it, although doGet still reads the
     * dispatcher that init sets.
     */
    fun checkInited() {
        if (!mInited) throw RuntimeException("NetworkManager should be inited first")
    }

}
