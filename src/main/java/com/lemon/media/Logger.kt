/*
 * Sends warnings to android.util.Log; tr is optional and may be null.
 */
package com.lemon.media

import android.util.Log

/** Log output of the media module. */
object Logger {
    @JvmStatic
    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }
}
