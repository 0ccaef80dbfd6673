/*
 * Builds property delegates that keep one value per receiver object through ExtraProperty, which
 * gives extension properties their storage.
 */
package com.lemon.ltcommon.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object ExtensionDelegates {
    /**
     * An extension property kept per receiver by [ExtraProperty]; it reads [default] until a value
     * is set.
     */
    fun <R : Any> withDefault(default: () -> R): ReadWriteProperty<Any, R> = object : ReadWriteProperty<Any, R> {
        private val extra = ExtraProperty<Any, R> { default() }

        // Whenever ExtraProperty returns null, default() is called again here, once on every such
        // read.
        override fun getValue(thisRef: Any, property: KProperty<*>): R = extra.getValue(thisRef, property) ?: default()

        override fun setValue(thisRef: Any, property: KProperty<*>, value: R) = extra.setValue(thisRef, property, value)
    }
}
