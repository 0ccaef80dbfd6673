/*
 * Reuses byte arrays under a lock: get takes the first cached array of at least the requested
 * size, which may be larger, or else allocates one; recycle returns an array to the cache.
 */
package com.lemon.media.base.util

import java.util.LinkedList

class ByteArrayPool {
    private val bufferCache = LinkedList<ByteArray>();

    fun get(size: Int) = synchronized(this) {
        val index = bufferCache.indexOfFirst { it.size >= size }
        if (index >= 0) {
            bufferCache.removeAt(index);
        } else null;
    } ?: ByteArray(size);

    fun recycle(buffer: ByteArray) = synchronized(this) {
        bufferCache.push(buffer)
    }
}
