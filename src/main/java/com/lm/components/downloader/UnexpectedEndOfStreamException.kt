/*
 * Reports bytes read versus content length, e.g. the message "unexpected end of stream(512,1024)".
 */
package com.lm.components.downloader

class UnexpectedEndOfStreamException(
        connectionInfo: ConnectionInfo,
        private val readBytes: Long,
        private val contentLength: Long
) : DownloadException(connectionInfo, "unexpected end of stream($readBytes,$contentLength)") {
}
