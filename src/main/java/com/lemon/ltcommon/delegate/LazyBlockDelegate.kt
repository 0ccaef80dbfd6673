/*
 * Read-only delegate that runs initializer under a lock and caches the result; the volatile field
 * lets reads after initialization skip the lock.
 */
package com.lemon.ltcommon.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * @description 线程安全的懒加载只读委托
 */
internal class LazyBlockDelegate<out T>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {

    @Volatile
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (value == null) {
            synchronized(this) {
                if (value == null) {
                    value = initializer()
                }
            }
        }
        return value!!
    }
}
