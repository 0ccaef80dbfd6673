/*
 * Wraps a WeakHashMap so that every read and write holds the map's lock.
 */
package com.lemon.ltcommon.collection

import java.util.WeakHashMap

/**
 * Thread-safe map whose keys are held weakly: an entry goes once nothing else holds its key, so
 * values attached to objects from outside leave nothing behind.
 */
class WeakKeyMap<K : Any, V : Any> {
    private val map = WeakHashMap<K, V>()

    operator fun get(key: K): V? = synchronized(map) { map[key] }

    /** Stores value unless the key has one; returns the value that was there, or null. */
    fun putIfAbsent(key: K, value: V): V? = synchronized(map) {
        // The lookup and the store share one lock, so two callers racing on one key cannot both
        // store; the later one gets the first value back.
        map[key] ?: run {
            map[key] = value
            null
        }
    }
}
