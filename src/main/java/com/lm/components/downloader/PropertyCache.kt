/*
 * Stores delegated property values per owner and property in valueCaches. Each value is computed
 * lazily from the factory on first read, and writes overwrite it. Null values are stored as
 * noneValue, since ConcurrentHashMap rejects null, and mapped back to null on read.
 */
package com.lm.components.downloader

import com.lm.components.downloader.CacheDelegates.noneValue
import com.lm.components.downloader.CacheDelegates.valueCaches
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PropertyCache<T : Any, R>(
        private val valueFactory: (T) -> R
) : ReadWriteProperty<T, R> {
    override fun getValue(thisRef: T, property: KProperty<*>): R {
        var value = valueCaches[thisRef]?.get(property)
        if (value == null) {
            // Reads use putIfAbsent so a value another thread has already stored is not replaced.
            value = valueFactory(thisRef) ?: noneValue
            setValue(thisRef, property, value, true)
        }
        @Suppress("UNCHECKED_CAST")
        return if (value === noneValue) null as R else value as R
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        setValue(thisRef, property, value ?: noneValue, putIfAbsent = false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun setValue(thisRef: Any, property: KProperty<*>, value: Any, putIfAbsent: Boolean) {
        val cache = valueCaches[thisRef] ?: ConcurrentHashMap<KProperty<*>, Any>()
        (valueCaches.putIfAbsent(thisRef, cache) ?: cache).run {
            if (putIfAbsent) {
                this.putIfAbsent(property, value)
            } else {
                this[property] = value
            }
        }
    }
}
