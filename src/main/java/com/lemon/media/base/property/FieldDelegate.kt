/*
 * Provides properties stored outside their owner: values sit in the shared weak map, keyed by the
 * owning object and then by property, and the factory computes a value lazily on the first read.
 */
package com.lemon.media.base.property

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@Suppress("UNCHECKED_CAST")
class FieldDelegate<in T : Any, R>(private val valueFactory: (T) -> R) : ReadWriteProperty<T, R> {
    private fun getValue(thisRef: T): Any = valueFactory(thisRef) as Any? ?: noneValue

    private fun setValue(thisRef: T, property: KProperty<*>, value: Any, putIfAbsent: Boolean) {
        var instanceDelegates = fields[thisRef] ?: ConcurrentHashMap<KProperty<*>, Any>()
        instanceDelegates = fields.putIfAbsent(thisRef, instanceDelegates) ?: instanceDelegates
        if (putIfAbsent) instanceDelegates.putIfAbsent(property, value) else instanceDelegates[property] = value
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: R) =
        setValue(thisRef, property, value ?: noneValue, false)

    override fun getValue(thisRef: T, property: KProperty<*>): R {
        // A null factory result is stored as noneValue and read back as null, so the factory is
        // not rerun for null results; putIfAbsent keeps whichever value was stored first.
        return (fields[thisRef]?.get(property) ?: getValue(thisRef).also { setValue(thisRef, property, it, true) })
            .takeIf { it !== noneValue } as R
    }

}
