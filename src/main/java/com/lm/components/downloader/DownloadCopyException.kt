/*
 * Wraps an exception; its message is the reason plus the cause's class name.
 */
package com.lm.components.downloader

class DownloadCopyException(
        connectionInfo: ConnectionInfo,
        reason: String?,
        private val exception: Exception
) : DownloadException(connectionInfo, normalize(reason, exception), exception)
