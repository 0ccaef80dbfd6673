/*
 * A Kotlin entry point that forwards to ShareSdk.initialize, so only the first context it is given
 * is kept.
 */
package com.lm.share

import android.content.Context

/** Starts the share module from a screen that shares: the same as ShareSdk.initialize. */
object ShareInitializer {
    @JvmStatic
    fun init(context: Context) = ShareSdk.initialize(context)
}
