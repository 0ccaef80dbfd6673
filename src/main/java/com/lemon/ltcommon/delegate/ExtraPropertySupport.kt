/*
 * Holds the global weak-key store of per-object property maps and the noneValue marker standing
 * for null, since ConcurrentHashMap rejects null values.
 */
package com.lemon.ltcommon.delegate

import com.lemon.ltcommon.collection.WeakKeyMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

object ExtraPropertySupport {

    fun <T : Any, R> create(delegate: (T) -> R?): ExtraProperty<T, R> =
        ExtraProperty(delegate)

    internal val store = WeakKeyMap<Any, ConcurrentHashMap<KProperty<*>, Any>>()
    internal val noneValue = Any()
}
