/*
 * Holds a property value that can be set once and must be set before it is read; a second set or
 * an early read throws IllegalStateException naming the property.
 */
package com.lemon.media.base.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotNullSingleValueVar<T : Any>() : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (this.value != null) throw IllegalStateException(property.name + " is already initialized!")
        this.value = value
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: throw IllegalStateException(property.name + " is not initialized!")
    }
}
