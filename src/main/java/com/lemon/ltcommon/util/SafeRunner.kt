/*
 * Wraps a block in a catch of Throwable. Null also stands for failure, so a block that returns
 * null looks the same to the caller as one that threw.
 */
package com.lemon.ltcommon.util

import android.util.Log

/** Runs a block and catches what it throws, so a failure never reaches the caller. */
object SafeRunner {
    /** Logs a failure under [tag] (or this class) with [message]; returns null on failure. */
    @JvmStatic
    fun <T> runSafely(tag: String?, message: String?, block: () -> T): T? = try {
        block()
    } catch (e: Throwable) {
        Log.e(tag ?: "SafeRunner", message ?: "run failed", e)
        null
    }
}
