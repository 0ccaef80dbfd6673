package com.lm.components.downloader

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

object CacheDelegates {

    //cached property values, keyed by owner object and then by property
    internal val valueCaches = DownloadTarget<Any, ConcurrentHashMap<KProperty<*>, Any>>()
    //stands in for null values inside the cache
    internal val noneValue = Any()

    /**
     * The factory runs on the first read and its result is reused afterwards.
     */
    fun <T : Any, R> cached(function: (T) -> R) = PropertyCache(function)
}
