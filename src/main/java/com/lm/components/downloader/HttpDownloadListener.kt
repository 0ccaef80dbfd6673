/*
 * Callback contract for a DownloadTask: the start and progress calls both report bytes done
 * against total bytes, and failures arrive only as a DownloadException.
 */
package com.lm.components.downloader

import com.lm.components.download.DownloadTask

interface HttpDownloadListener {

    /**
     * current:当前已经下载的字节数
     * total: 要下载的字节总数
     */
    fun onProgress(task: DownloadTask, current: Long, total: Long)

    fun onStart(task: DownloadTask, current: Long, total: Long)

    /**
     * dispatchError wraps any non-DownloadException before calling this.
     */
    fun onError(task: DownloadTask, exception: DownloadException)

}
