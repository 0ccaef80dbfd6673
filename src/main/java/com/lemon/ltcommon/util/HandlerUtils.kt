/*
 * Forwards to the top-level postOnUiThread; delay defaults to 0 here.
 */
package com.lemon.ltcommon.util

/** The name some callers use for [com.lemon.ltcommon.util.postOnUiThread]. */
object HandlerUtils {
    fun postOnUiThread(delay: Long = 0, block: () -> Unit) = com.lemon.ltcommon.util.postOnUiThread(delay, block)
}
