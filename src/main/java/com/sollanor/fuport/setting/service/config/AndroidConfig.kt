/*
 * Holds a Gson-mapped list of strings under the key "values", compared and hashed by list
 * contents.
 */
package com.sollanor.fuport.setting.service.config

import com.google.gson.annotations.SerializedName

class AndroidConfig private constructor ( @SerializedName("values") private var values : List<String> ) {
    /**
     * The no-argument constructor starts from an empty list, which Gson can use when the key is
     * absent.
     */
    private constructor():this(mutableListOf())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is AndroidConfig -> this.values == other.values
            else -> false
        }
    }
    override fun hashCode(): Int = values.hashCode()
    override fun toString(): String = "AndroidConfig(values=$values)"
}
