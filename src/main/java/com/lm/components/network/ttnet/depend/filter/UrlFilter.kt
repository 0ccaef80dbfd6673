/*
 * Decides whether a URL matches; UrlBlacklistFilter implements it and NetRequestManager holds one.
 */
package com.lm.components.network.ttnet.depend.filter

interface UrlFilter {
    fun matches(url: String): Boolean
}
