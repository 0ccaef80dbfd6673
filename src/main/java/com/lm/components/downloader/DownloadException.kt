/*
 * Base of download errors: an IOException carrying the failed call's connection info.
 */
package com.lm.components.downloader

import java.io.IOException

abstract class DownloadException(
        val connectionInfo: ConnectionInfo,
        private val reason: String?,
        cause: Exception? = null
) : IOException(reason, cause)
