/*
 * Pairs a download's url, save path and Wi-Fi flag with its listener and task.
 */
package com.lm.components.downloader

import com.lm.components.download.DownloadTask

internal data class HttpDownloadInfo(
    val url: String,
    val savePath: String,
    val onlyWifi: Boolean,
    val listener: HttpDownloadListener,
    val dInfo: DownloadTask
)
