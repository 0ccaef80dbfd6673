@file:JvmName("FieldDelegateKt")

package com.lemon.media.base.property

import com.lemon.media.base.collection.ConcurrentWeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

// Per-instance storage of delegated property values, keyed weakly by the owning object
internal val fields = ConcurrentWeakHashMap<Any, ConcurrentHashMap<KProperty<*>, Any>>()

// Placeholder stored in place of null values
val noneValue = Any()
/**
 * The factory result is cached per owner on first read and reused until set again.
 */
fun <T : Any, R> field(valueFactory: (T) -> R) = FieldDelegate(valueFactory)
