/*
 * Exposes a LongSparseArray as an Iterable of key-value pairs, walking indices from 0 up to the
 * size read at creation.
 */
package com.lemon.ltcommon.extension

import android.util.LongSparseArray

inline fun <V: Any> LongSparseArray<V>.toIterable(): Iterable<Pair<Long, V>> {
    val array = this
    val size = size()
    val iterator = object: Iterator<Pair<Long, V>> {
        private var index = 0
        override fun hasNext(): Boolean = index < size
        override fun next(): Pair<Long, V> {
            return array.keyAt(index)!! to array.valueAt(index++)
        }
    }

    return object: Iterable<Pair<Long, V>> {
        /**
         * Every call returns the same iterator, so a second pass finds it already exhausted.
         */
        override fun iterator(): Iterator<Pair<Long, V>> = iterator
    }
}
