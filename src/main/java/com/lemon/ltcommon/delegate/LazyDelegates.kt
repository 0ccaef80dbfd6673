/*
 * Exposes the internal LazyBlockDelegate as a public read-only delegate factory.
 */
package com.lemon.ltcommon.delegate

import kotlin.properties.ReadOnlyProperty

object LazyDelegates {

    fun <T> lazyValue(block: () -> T): ReadOnlyProperty<Any?, T> = LazyBlockDelegate(block)
}
