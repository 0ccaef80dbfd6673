/*
 * Shared state for the whitening, nasolabial-fold and teeth values, with JSON and text helpers for
 * them; each subclass decides where values live and how the saved flags are set.
 */
package com.sollanor.fuport.filter.facedecorate

import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat

sealed class DecorateState {

    /**当美白赋值保存，为true*/
    open var isWhiteSaved = false

    /**当祛法令纹值保存，为true*/
    open var isNasolabialSaved = false

    /**当去黄牙赋值保存，为true*/
    open var isTeethSaved = false

    /**美白*/
    abstract var whiteFilter2: Int
    /**法令纹*/
    abstract var nasolabial2: Int
    /**去黄牙*/
    abstract var whiteTeeth2: Int

    companion object {

        /**
         * toJsonValue(50, true) gives value 0.5 and trackValue 50; with isAdjust false, trackValue
         * is 200 while value still comes from the input.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonValue(value: Int, isAdjust: Boolean): JSONObject {
            return JSONObject().apply {
                put("value", value / 100f)
                put("trackValue", if (isAdjust) value else 200)
            }
        }

        @JvmStatic
        fun formatValue(value: Int, isAdjust: Boolean): String {
            // A value that is not adjusted gives the same 200 marker that toJsonValue uses for
            // trackValue.
            if (!isAdjust) return "200"
            return DecimalFormat("0.00").format(value / 100f)
        }
    }

    open fun isDefault() = whiteFilter2 == 0 && nasolabial2 == 0 && whiteTeeth2 == 35

    open fun reset() {
        whiteFilter2 = 0
        nasolabial2 = 0
        whiteTeeth2 = 35
    }
}
