/*
 * Used by dispatchError for exceptions that are neither DownloadException nor IOException; the
 * reason gets the class name appended.
 */
package com.lm.components.downloader

class DownloadUnkownedException(
        connectionInfo: ConnectionInfo,
        reason: String?,
        private val exception: Exception
) : DownloadException(connectionInfo, normalize(reason, exception), exception)
