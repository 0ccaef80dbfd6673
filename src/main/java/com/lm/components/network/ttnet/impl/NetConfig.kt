package com.lm.components.network.ttnet.impl

/**
 * Immutable value holding a host suffix, an API host prefix and a domain map.
 */
data class NetConfig (val hostSuffix: String, val apiIHostPrefix: String, val domainMap: Map<String, String>)
