/*
 * Converts a number to Float, passes it to DisplayConfig.floatToInt, and returns that result.
 */
package com.lemon.ltcommon.extension

import com.lemon.ltcommon.util.DisplayConfig

fun <T: Number> T.roundToInt(): T {
    return DisplayConfig.floatToInt(toFloat()) as T
}
