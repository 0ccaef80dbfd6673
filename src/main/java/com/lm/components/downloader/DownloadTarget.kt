package com.lm.components.downloader

import com.lemon.ltcommon.collection.WeakKeyMap

/** The per-call value cache: values attached to an OkHttp call go with the call. */
typealias DownloadTarget<K, V> = WeakKeyMap<K, V>
