/*
 * Matches a URL when it contains any blacklist entry as a substring, so an empty blacklist matches
 * nothing.
 */
package com.lm.components.network.ttnet.depend.filter

class UrlBlacklistFilter : UrlFilter {

    private val blacklist = mutableListOf<String>()

    override fun matches(url: String): Boolean {
        blacklist.forEach {
            if (url.contains(it)) {
                return true
            }
        }
        return false
    }

}
