/*
 * Attaches per-Call state (start time, address, proxy, listener queue) through cached delegates
 * and builds ConnectionInfo from it. It then fans errors and progress out to every queued
 * listener. Errors are first converted into DownloadException subtypes, and each listener call is
 * wrapped so one failing listener does not stop the rest.
 */
package com.lm.components.downloader

import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import okhttp3.Call

/**
 * Each Call gets its own value, which is 0 until assigned.
 */
internal var Call.startTime by CacheDelegates.cached { 0L }

//HttpDownloadInfo就是要下载的任务
private val Call.HTTP_DOWNLOAD_INFO_LIST by CacheDelegates.cached { ConcurrentLinkedQueue<HttpDownloadInfo>() }

//请求连接到的IP地址
internal var Call.addressInfo by CacheDelegates.cached { "" }

//网络请求所使用的代理
internal var Call.proxyInfo by CacheDelegates.cached { "" }

internal val Call.url get() = request().url().toString()

internal val Call.connectionInfo get() = ConnectionInfo(url, addressInfo, proxyInfo)



internal fun <T : Any, U> runSynchronized(lock: T, function: () -> U) = synchronized(lock) {
    function()
}

internal fun normalize(reason: String?, exception: Exception): String {
    // A null reason with SocketTimeoutException gives "(SocketTimeoutException)".
    return "${reason ?: ""}(${exception.javaClass.simpleName})"
}

internal fun Call.listenersOf() = HTTP_DOWNLOAD_INFO_LIST

internal fun dispatchError(call: Call, exception: Exception) {
    val info = call.connectionInfo
    val convertException = when (exception) {
        is DownloadException -> exception
        is IOException -> DownloadIoException(info, exception.message ?: "", exception)
        else -> DownloadUnkownedException(info, exception.message ?: "", exception)
    }

    call.listenersOf().forEach {
        // An Exception from one listener is swallowed so later listeners still run.
        DownloadUtils.runSafely {
            it.listener.onError(it.dInfo, convertException)
        }
    }
}
internal fun dispatchProgress(call: Call, current: Long, total: Long) {
    call.listenersOf().forEach {
        DownloadUtils.runSafely {
            it.listener.onProgress(it.dInfo, current, total)
        }
    }
}
