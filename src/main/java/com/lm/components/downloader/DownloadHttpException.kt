/*
 * Download error carrying an HTTP status code, publicly readable as code.
 */
package com.lm.components.downloader

class DownloadHttpException(
        connectionInfo: ConnectionInfo,
        reason: String?,
        val code: Int
) : DownloadException(connectionInfo, reason) {
}
