package com.lm.components.downloader

import java.util.WeakHashMap

/**
 * Map from an owner object (an OkHttp call, compared as the call compares) to its cached values;
 * an owner that is no longer reachable elsewhere drops out, so finished calls leave nothing behind.
 */
class DownloadTarget<K : Any, V : Any> {
    private val map = WeakHashMap<K, V>()

    operator fun get(key: K): V? = synchronized(map) { map[key] }

    fun putIfAbsent(key: K, value: V): V? = synchronized(map) {
        map[key] ?: run {
            map[key] = value
            null
        }
    }
}
