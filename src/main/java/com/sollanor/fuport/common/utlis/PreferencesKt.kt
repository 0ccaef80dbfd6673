/*
 * Typed SharedPreferences writes, plus a factory that wraps PreferenceProperty as a
 * ReadWriteProperty.
 */
package com.sollanor.fuport.common.utlis

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

@SuppressLint(value = ["ApplySharedPref"])
fun <V> SharedPreferences.putValue(key: String, value: V, syncCommit: Boolean) {
    edit().apply {
        // An unsupported value type throws before commit or apply, so nothing from this edit is
        // saved.
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is String -> putString(key, value)
            else -> throw IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
        }
        // commit() writes synchronously and its Boolean result is ignored; apply() only queues the
        // write.
        if (syncCommit) commit() else apply()
    }
}

fun <V : Any> preferenceDelegate(name: String, key: String, default: V, sync: Boolean): ReadWriteProperty<Any, V> =
    PreferenceProperty(name, key, default, sync)
