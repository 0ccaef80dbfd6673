/*
 * Chooses between the preference-backed and in-memory face decoration stores.
 */
package com.sollanor.fuport.filter.facedecorate

/**
 * 数据存储模式
 */
enum class DataMode {
    PERSISTENT, MEMORY
}
