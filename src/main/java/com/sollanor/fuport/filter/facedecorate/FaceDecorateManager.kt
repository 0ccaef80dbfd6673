/*
 * Hands out one lazily created DecorateState per DataMode, so every caller in a mode shares the
 * same store for the life of the process.
 */
@file:JvmName("FaceDecorateManager")

package com.sollanor.fuport.filter.facedecorate

/**
 * 面部装饰模块数据管理
 */
fun getStorage(mode: DataMode): DecorateState {
    return when (mode) {
        DataMode.PERSISTENT -> persistentStorage
        else -> memoryStorage
    }
}

private val persistentStorage by lazy {
    PersistentDecorateStorage()
}

private val memoryStorage by lazy {
    MemoryDecorateStorage()
}
