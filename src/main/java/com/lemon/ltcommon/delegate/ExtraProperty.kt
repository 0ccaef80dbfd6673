/*
 * Property delegate that attaches values to any object without adding fields. Values live in
 * ExtraPropertySupport's weak-key store, keyed by owner and then by property. A first read
 * computes the value with valueFactory and caches it. Null results and null writes are stored as
 * the noneValue marker and read back as null.
 */
package com.lemon.ltcommon.delegate

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ExtraProperty<T : Any, R>(private val valueFactory: (T) -> R?) : ReadWriteProperty<T, R?> {

    override fun setValue(thisRef: T, property: KProperty<*>, value: R?) {
        // Explicit writes overwrite, unlike the first-read cache path, which uses putIfAbsent.
        setValue(thisRef, property, value ?: ExtraPropertySupport.noneValue, false)
    }

    override fun getValue(thisRef: T, property: KProperty<*>): R? {
        var value = ExtraPropertySupport.store[thisRef]?.get(property)
        if (value == null) {
            value = valueFactory(thisRef) ?: ExtraPropertySupport.noneValue
            setValue(thisRef, property, value, true)
        }
        return when {
            value === ExtraPropertySupport.noneValue -> null
            else -> value as R
        }
    }

    private fun setValue(thisRef: Any, property: KProperty<*>, value: Any, putIfAbsent: Boolean) {
        val map = ExtraPropertySupport.store[thisRef]
            ?: ConcurrentHashMap<KProperty<*>, Any>()
        // Reuses the owner's map if one is already stored, so concurrent first writes share one
        // map.
        val storedMap = ExtraPropertySupport.store.putIfAbsent(thisRef, map) ?: map
        if (putIfAbsent) {
            storedMap.putIfAbsent(property, value)
        } else {
            storedMap[property] = value
        }
    }
}
