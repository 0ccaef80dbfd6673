/*
 * Download error holding a status code privately; the message is the reason unchanged.
 */
package com.lm.components.downloader

class DownloadNoHttpBodyException(
        connectionInfo: ConnectionInfo,
        reason: String?,
        private val code: Int
) : DownloadException(connectionInfo, reason) {
}
