package com.lm.components.downloader

import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import okhttp3.Call

/**
 * Each value is cached per Call; the lambda gives its first-read default.
 */
private var Call.startTime by CacheDelegates.cached { 0L }

//HttpDownloadInfo就是要下载的任务
private val Call.HTTP_DOWNLOAD_INFO_LIST by CacheDelegates.cached { ConcurrentLinkedQueue<HttpDownloadInfo>() }

//请求连接到的IP地址
private var Call.addressInfo by CacheDelegates.cached { "" }

//网络请求所使用的代理
private var Call.proxyInfo by CacheDelegates.cached { "" }

private fun urlOf(call: Call) = call.request().url().toString()

private fun connectionInfoOf(call: Call): ConnectionInfo {
    return ConnectionInfo(urlOf(call), call.addressInfo, call.proxyInfo)
}



private fun <T : Any, U> T.runSynchronized(function: () -> U) = synchronized(this) {
    function()
}

/**
 * normalize("timeout", SocketTimeoutException) gives "timeout(SocketTimeoutException)"; a null
 * reason gives "(SocketTimeoutException)".
 */
internal fun normalize(reason: String?, exception: Exception): String {
    return "${reason ?: ""}(${exception.javaClass.simpleName})"
}

private fun listenersOf(call: Call) = call.HTTP_DOWNLOAD_INFO_LIST

private fun dispatchError(call: Call, exception: Exception) {
    val info = connectionInfoOf(call)
    // DownloadException must be matched first, because it is itself an IOException and would be
    // wrapped again.
    val convertException = when (exception) {
        is DownloadException -> exception
        is IOException -> DownloadIoException(info, exception.message ?: "", exception)
        else -> DownloadUnkownedException(info, exception.message ?: "", exception)
    }

    // runSafely keeps one failing listener from stopping the rest.
    listenersOf(call).forEach {
        DownloadUtils.runSafely {
            it.listener.onError(it.dInfo, convertException)
        }
    }
}
private fun dispatchProgress(call: Call, current: Long, total: Long) {
    listenersOf(call).forEach {
        DownloadUtils.runSafely {
            it.listener.onProgress(it.dInfo, current, total)
        }
    }
}
