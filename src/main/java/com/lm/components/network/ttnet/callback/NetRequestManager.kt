/*
 * Posts a JSON body to a URL on the network thread pool and hands the result back on a chosen
 * looper. postRequest queues a NETWORK task on NetworkDepend.threadPoolService, which must be set
 * first; the task calls JsonRequester.postJson with a MainThreadCallback around the caller's
 * callback. MainThreadCallback then posts each success or error onto mLooper, which is the main
 * looper unless it is changed on the shared singleton.
 */
package com.lm.components.network.ttnet.callback

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lm.components.network.ttnet.api2.JsonRequester
import com.lm.components.network.ttnet.depend.NetworkDepend
import com.lm.components.network.ttnet.depend.debug.NetDebug
import com.lm.components.network.ttnet.depend.filter.UrlFilter
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class NetRequestManager private constructor() : NetworkCallbacks {

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: NetRequestManager? = null

        @JvmStatic
        fun getInstance(): NetRequestManager {
            // The class lock is taken on every call, so only one instance is created even when
            // several threads call at once.
            synchronized(NetRequestManager::class.java) {
                if (instance == null) {
                    instance = NetRequestManager()
                }
            }
            return instance!!
        }
    }

    var mLooper: Looper = Looper.getMainLooper()
    var urlFilter: UrlFilter? = null
    lateinit var mContext: Context

    fun postRequest(url: String, json: JSONObject, callback: NetworkCallbacks.ResultCallback) {
        NetDebug.log("onSuccess  scene.getReqUrl() = %s, thread name  = %s", url, Thread.currentThread().name)

        NetworkDepend.threadPoolService.execute({
            try {
                StringBuilder("url = ").append(url)
                // mLooper is read when the task runs, not when postRequest is called, so a looper
                // change also reaches requests still queued. An exception thrown here is only
                // printed and never reaches callback.
                JsonRequester.postJson(url, json, MainThreadCallback(callback, mLooper))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, "post_request_thread", NetTaskType.NETWORK)
    }

    /**
     * Forwards results to the wrapped callback on the given looper.
     */
    class MainThreadCallback(val callback: NetworkCallbacks.ResultCallback,
                             private val mLooper: Looper) : NetworkCallbacks.ResultCallback {

        override fun onSuccess(result: String?) {
            // A new Handler is made for each result, so callback runs on mLooper's thread.
            Handler(mLooper).post { callback.onSuccess(result) }
        }

        override fun onError(exception: Exception?, msg: String?) {
            Handler(mLooper).post { callback.onError(exception, msg) }
        }
    }

}
