/*
 * Bundles url, route and proxy info, printed as one semicolon-separated labelled string.
 */
package com.lm.components.downloader

data class ConnectionInfo(
    private val url: String,
    private val routeInfo: String,
    private val proxyInfo: String
) {
    override fun toString(): String {
        return "url:$url;route info:$routeInfo;proxy info:$proxyInfo"
    }
}
