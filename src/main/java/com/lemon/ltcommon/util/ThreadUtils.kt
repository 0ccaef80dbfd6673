/*
 * Forwards postDelayed to the top-level postOnUiThread with its arguments unchanged.
 */
package com.lemon.ltcommon.util

/** Runs a block on the main thread after [delay] ms; the name some callers use for [postOnUiThread]. */
object ThreadUtils {
    fun postDelayed(delay: Long, block: () -> Unit) = postOnUiThread(delay, block)
}
