/*
 * Downloads URLs to files with OkHttp and hands each result to the listeners attached to the call.
 * startDownload builds a GET request, enqueues it on a client set up by clientConfigurer and
 * returns a handle that detaches its listener and cancels the call once none are left. The
 * client's first interceptor repeats unsuccessful attempts and turns the final failure into a
 * download exception, while two others record the start time and the route on the call.
 * responseCallback streams the body to the first listener's path, reports progress, then copies
 * the file to every other listener's path. activeCalls and the listener lists are changed inside
 * runSynchronized on this manager.
 */
package com.lm.components.downloader

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.SystemClock
import com.lm.components.download.DownloadTask
import com.lm.components.downloader.DownloadUtils.runSafely
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ProtocolException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class DownloadManager @JvmOverloads constructor(
    private val cacheDir: String,
    private val executorService: ExecutorService? = null,
    private val context: Context? = null,
    private val customClient: OkHttpClient? = null
) {

    /**
     * Milliseconds; OkHttp treats 0 as no timeout. clientConfigurer reads these when a client is
     * built, so the lazy shared client keeps the values set before its first use, while a
     * customClient copy is rebuilt and picks up current values on every startDownload.
     */
    var readTimeout: Long = 0L
    var connectTimeout: Long = 0L
    private val tag = "DownloadManager"
    private val bufferSize = 8192
    private val userAgentHeaderName = "User-Agent"
    private val connectionHeaderName = "Connection"
    var cacheSizeLimit = 104857600L
    /**
     * Counts total attempts, not extra ones: with 5, chain.proceed runs at most five times per
     * request.
     */
    internal var maxRetries = 5
    var userAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.100 Mobile Safari/537.36/999@lemon"
    /**
     * Holds the latest call for each URL and is read and written only within
     * runSynchronized(this).
     */
    private val activeCalls = mutableMapOf<String, Call>()

    /**
     * Applied both to the shared client and to a copy of customClient, so both get the same
     * dispatcher, timeouts and interceptors; a given executorService runs the enqueued calls.
     */
    private val clientConfigurer: OkHttpClient.Builder.() -> Unit = {
        executorService?.let { dispatcher(Dispatcher(it)) }
        retryOnConnectionFailure(true)
        connectTimeout(this@DownloadManager.connectTimeout, TimeUnit.MILLISECONDS)
        readTimeout(this@DownloadManager.readTimeout, TimeUnit.MILLISECONDS)
        addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response? {
                // The loop stops at the first 2xx response or after maxRetries attempts. Only the
                // last attempt's exception is kept, because a completed proceed resets it to null.
                var retryCount = 0
                var response: Response? = null
                var exception: IOException? = null
                do {
                    // A response still here is the unsuccessful one being retried, so it is closed
                    // to release its connection.
                    response?.close()
                    response = null
                    try {
                        val isCachedTask = chain.isCachedTask()
                        // When offline, or for a Wi-Fi-only task off Wi-Fi, the request may only
                        // be answered from the cache; OkHttp answers such a request with 504 when
                        // nothing is cached, which counts as unsuccessful here.
                        response = if (!isConnected() || (isCachedTask && !isWifiConnected())) {
                            chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
                        } else {
                            chain.proceed(chain.request())
                        }
                        exception = null
                    } catch (e: IOException) {
                        exception = e
                        "try to request ${chain.call().url}:${e.message ?: ""}"
                    }
                    retryCount++
                } while (response?.isSuccessful != true && retryCount < maxRetries)
                // Checks run in order: an IO error from the last attempt, then no network, then a
                // Wi-Fi-only task off Wi-Fi. If none applies, the unsuccessful response is
                // returned and onResponse turns its status into a DownloadHttpException.
                if (response?.isSuccessful != true) {
                    val connectionInfo = chain.call().connectionInfo
                    if (exception != null) {
                        throw DownloadIoException(connectionInfo, exception?.message ?: "", exception!!)
                    }
                    if (!isConnected()) {
                        throw NoNetworkException(connectionInfo, "no network")
                    }
                    if (!isWifiConnected() && chain.isCachedTask()) {
                        throw NoWifiException(connectionInfo, "no network")
                    }
                }
                return response
            }
        })
        addInterceptor { chain ->
            val call = chain.call()
            // Registered after the retry interceptor, so it runs on every attempt and startTime
            // marks the start of the last one, from which onResponse measures cost.
            call.startTime = SystemClock.elapsedRealtime()
            chain.proceed(chain.request())
        }
        addNetworkInterceptor { chain ->
            if (chain is RealInterceptorChain) {
                val streamAllocation = chain.streamAllocation()
                val route = streamAllocation?.route()
                val socketAddress = route?.socketAddress()
                val proxy = route?.proxy()
                val call = chain.call()
                call.addressInfo = socketAddress?.toString() ?: ""
                call.proxyInfo = proxy?.toString() ?: ""
            }
            chain.proceed(chain.request())
        }
    }

    private val client by lazy { OkHttpClient.Builder().apply(clientConfigurer).build() }

    /**
     * A call counts as Wi-Fi-only when its first listener asked for it; with no listeners it does
     * not.
     */
    private fun Interceptor.Chain.isCachedTask(): Boolean {
        val downInfo = runSynchronized(this@DownloadManager) {
            val call = call()
            call.listenersOf()
                .apply { "getResponse, size: $size" }
                .firstOrNull()
        }
        return downInfo?.onlyWifi ?: false
    }

    fun startDownload(
        url: String,
        savePath: String,
        onlyWifi: Boolean,
        listener: HttpDownloadListener
    ): Defaults {
        var requestBuilder: Request? = null
        val downloadInfo = HttpDownloadInfo(url, savePath, onlyWifi, listener, DownloadTask(url, File(savePath)))
        val noStore = false
        try {
            // Each header is removed before being added so the request carries exactly one
            // User-Agent and one Connection value; "close" asks the server to drop the connection
            // after the response.
            requestBuilder = Request.Builder().apply {
                url(url)
                get()
                removeHeader(userAgentHeaderName)
                addHeader(userAgentHeaderName, userAgent)
                removeHeader(connectionHeaderName)
                addHeader(connectionHeaderName, "close")
                if (noStore) {
                    cacheControl(CacheControl.Builder().noStore().build())
                }
            }.build()
        } catch (e: Exception) {
            // A URL that OkHttp rejects is reported at once on the caller's thread, and the
            // returned handle does nothing.
            listener.onError(
                DownloadTask(url, File(savePath)),
                DownloadUnkownedException(ConnectionInfo(url, "", ""), "unexpected url: $url", e)
            )
            return {}.blockWrapper()
        }

        // The call is enqueued, stored and given its listener before the lock is released, so
        // isCachedTask, which takes the same lock on the dispatcher thread, already sees the
        // listener. A call stored earlier for this URL is only dropped from the map, not
        // cancelled.
        val call = runSynchronized(this) {
            activeCalls[url]?.let {
                removeCall(it)
            }
            (customClient?.newBuilder()?.apply(clientConfigurer)?.build() ?: client).newCall(requestBuilder)
                .apply {
                    enqueue(responseCallback)
                    activeCalls[url] = this
                    listenersOf().add(downloadInfo)
                }
        }
        // Detaches only this download's listener; the call is cancelled, outside the lock, only
        // when no listener is left, so other listeners of the same call still receive the file.
        val function: () -> Unit = {
            val listeners = call.listenersOf()
            var zeroSize = false
            runSynchronized(this) {
                listeners.remove(downloadInfo)
                if (listeners.isEmpty()) {
                    activeCalls.remove(url)
                    zeroSize = true
                }
            }
            if (zeroSize) {
                call.cancel()
            }
        }
        return function.blockWrapper()
    }

    private val responseCallback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            removeCall(call)
            // The interceptor's own DownloadExceptions (no network, no Wi-Fi) reach the listeners
            // as they are; dispatchError wraps only plain IO errors.
            dispatchError(call, e)
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                val connectionInfo = call.connectionInfo
                val code = response.code()
                if (!response.isSuccessful)
                    throw DownloadHttpException(
                        connectionInfo,
                        "not correct http status code：$code!",
                        code
                    )
                val body = response.body() ?: throw DownloadNoHttpBodyException(connectionInfo, "no http body!", code)
                // Is -1 when the server gives no length; the value goes as is to progress reports
                // and to UnexpectedEndOfStreamException.
                val count = body.contentLength()
                var current = 0L
                val originalInputStream = body.byteStream()
                val inputStream = if (originalInputStream is BufferedInputStream) originalInputStream else BufferedInputStream(originalInputStream, bufferSize)
                val firstDownInfo = call.listenersOf().firstOrNull()
                // The body is written once, to the first listener's savePath; with no listener, a
                // temp file with a timestamp suffix is used and deleted when the JVM exits.
                val path = firstDownInfo?.savePath ?: File.createTempFile("tmp", SimpleDateFormat("yyyyMMddHHmmssSS", Locale.US).format(Date(System.currentTimeMillis()))).apply { deleteOnExit() }.absolutePath
                val file = File(path).apply {
                    if (!exists()) {
                        parentFile?.mkdirs()
                        createNewFile()
                    }
                }
                val outputStream = BufferedOutputStream(FileOutputStream(file), bufferSize)
                inputStream.use {
                    outputStream.use { outPut ->
                        val data = ByteArray(bufferSize)
                        var len = try {
                            inputStream.read(data)
                        } catch (e: ProtocolException) {
                            // Only this message aborts the download, carrying the expected length
                            // and the bytes read so far; any other ProtocolException yields a
                            // zero-length chunk.
                            if (e.message ?: "" == "unexpected end of stream") {
                                throw UnexpectedEndOfStreamException(connectionInfo, count, current)
                            } else 0
                        }
                        // A read of -1 or a cancelled call ends the loop. Progress follows each
                        // read: reads of 8192 and 1808 bytes, then -1, report 8192 and then 10000.
                        while (len >= 0 && !call.isCanceled) {
                            outPut.write(data, 0, len)
                            current += len
                            len = try {
                                inputStream.read(data)
                            } catch (e: ProtocolException) {
                                // As on the first read, other ProtocolExceptions give a
                                // zero-length chunk, so no earlier data is written again.
                                if (e.message ?: "" == "unexpected end of stream") {
                                    throw UnexpectedEndOfStreamException(connectionInfo, count, current)
                                } else 0
                            }
                            dispatchProgress(call, current, count)
                        }
                    }
                }
                // Spans the last attempt's start to the end of reading. When the handle from
                // startDownload cancelled the call, it had already emptied the listener list, so
                // no listener is notified below.
                val cost = SystemClock.elapsedRealtime() - call.startTime
                removeCall(call)
                call.listenersOf().forEach {
                    val toPath = it.savePath
                    val listener = it.listener
                    var exception: DownloadException? = null
                    // 临时下载到公共path，然后copy到指定savePath
                    if (toPath != path) {
                        // A failed copy is reported to that listener only; the remaining listeners
                        // are still handled.
                        try {
                            val toFile = File(toPath).apply {
                                parentFile.mkdirs()
                            }
                            val fromFile = File(path)
                            // Overwrite is on, so a file already at toPath is replaced.
                            fromFile.copyTo(toFile, true)
                        } catch (e: Exception) {
                            exception = DownloadCopyException(connectionInfo, "failed to copy '$path' to '$toPath':${e.message ?: ""}", e)
                        }
                    }
                    runSafely {
                        // Success goes through onStart with the elapsed time and the byte count; a
                        // copy failure goes through onError instead.
                        exception?.let { e -> listener.onError(it.dInfo, e) } ?: listener.onStart(it.dInfo, cost, current)
                    }
                }
            } catch (e: Exception) {
                // Closing the body releases the connection of a response that failed before it was
                // read through.
                response.body()?.close()
                removeCall(call)
                // Catches HTTP status, missing body, end of stream, file and stream errors, and
                // dispatchError receives the original exception.
                dispatchError(call, e)
            }
        }
    }

    private fun removeCall(call: Call) {
        runSynchronized(this) {
            activeCalls.remove(call.url)
        }
    }

    private fun isConnected(): Boolean {
        return getActiveNetworkInfo()?.isConnected ?: false
    }

    private fun isWifiConnected(): Boolean {
        return getActiveNetworkInfo()?.let {
            it.type == ConnectivityManager.TYPE_WIFI && it.isConnected
        } ?: false
    }

    @SuppressLint("MissingPermission")
    private fun getActiveNetworkInfo(): NetworkInfo? {
        // Null when no context was given, so isConnected and isWifiConnected then report false and
        // every request is limited to the cache.
        return (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
    }

}
