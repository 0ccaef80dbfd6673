/*
 * Wraps an IOException; normalize appends its class name to the reason, e.g.
 * "reset(SocketException)".
 */
package com.lm.components.downloader

import java.io.IOException

class DownloadIoException(
        connectionInfo: ConnectionInfo,
        reason: String?,
        private val ioException: IOException
) : DownloadException(connectionInfo, normalize(reason, ioException), ioException)
