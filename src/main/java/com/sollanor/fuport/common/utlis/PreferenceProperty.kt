/*
 * Backs one key in a named, private SharedPreferences file as a read/write property delegate. The
 * default value's runtime type decides which typed getter reads the key. Writes go through
 * putValue, and the sync flag passed at construction picks between commit and apply.
 */
package com.sollanor.fuport.common.utlis

import android.content.Context
import android.content.SharedPreferences
import com.sollanor.fuport.common.appstate.FuCore
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class PreferenceProperty<T, V : Any>(
    name: String,
    private val key: String,
    private val defaultValue: V,
    private val sync: Boolean
) :
    ReadWriteProperty<T, V> {

    /**
     * Opened lazily on the first get or set, so FuCore must be able to return a context by then,
     * not when the delegate is built.
     */
    private val storage: SharedPreferences by lazy {
        FuCore.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val res: Any? = with(storage) {
            // The branch comes from defaultValue, not from what is stored: a default of 0 reads
            // with getInt. Any other type throws on every read.
            when (defaultValue) {
                is Boolean -> getBoolean(key, defaultValue)
                is Int -> getInt(key, defaultValue)
                is Long -> getLong(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                is String -> getString(key, defaultValue)
                else -> throw IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
            }
        }
        @Suppress("UNCHECKED_CAST")
        return res as V
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        storage.putValue(key, value, sync)
    }
}
