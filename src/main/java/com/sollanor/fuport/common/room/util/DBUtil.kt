/*
 * Each overload is @JvmStatic, so Java calls DBUtil.safeValue(x) directly, and Java picks the
 * overload by the argument's static type.
 */
package com.sollanor.fuport.common.room.util

/**
 * Null-safe reads of nullable Room columns: a missing value reads as false, "" or 0.
 */
object DBUtil {
    @JvmStatic
    fun safeValue(value: Boolean?): Boolean = value ?: false

    @JvmStatic
    fun safeValue(value: String?): String = value ?: ""

    @JvmStatic
    fun safeValue(value: Long?): Long = value ?: 0L
}
