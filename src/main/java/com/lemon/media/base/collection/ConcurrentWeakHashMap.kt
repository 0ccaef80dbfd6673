/*
 * Both methods are synchronized on this instance, so a lookup and a conditional store never
 * interleave.
 */
package com.lemon.media.base.collection

import java.util.WeakHashMap

/** A WeakHashMap behind one lock: an entry goes when its key is no longer reachable. */
class ConcurrentWeakHashMap<K : Any, V : Any> {
    private val map = WeakHashMap<K, V>()

    @Synchronized
    operator fun get(key: K): V? = map[key]

    /** Returns the value already there, or null after storing [value]. */
    @Synchronized
    fun putIfAbsent(key: K, value: V): V? {
        val old = map[key]
        // Keeps the first value: a second call with another value returns the first one and
        // changes nothing.
        if (old == null) map[key] = value
        return old
    }
}
