/*
 * Download error for no network; its message is the reason as given.
 */
package com.lm.components.downloader

class NoNetworkException(connectionInfo: ConnectionInfo, reason: String?) :
        DownloadException(connectionInfo, reason)
