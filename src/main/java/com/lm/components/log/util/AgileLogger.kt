/*
 * Implements LogSink by sending each message to a Logger method picked from its integer level and
 * flushing through ALog.
 */
package com.lm.components.log.util

import com.lm.components.log.LogSink
import com.ss.android.agilelogger.ALog

class AgileLogger : LogSink {
    override fun println(logLevel: Int, tag: String, msg: String) {
        // Levels 0 to 4 map to v, d, i, w and e; any other value, negatives included, falls back
        // to v.
        when (logLevel) {
            0 -> Logger.v(tag, msg)

            1 -> Logger.d(tag, msg)

            2 -> Logger.i(tag, msg)

            3 -> Logger.w(tag, msg)

            4 -> Logger.e(tag, msg)

            else -> Logger.v(tag, msg)
        }
    }

     override fun uninit() {

    }

    override fun flush() {
        ALog.flush()
    }

    override fun onConfigChanged(catchException: Boolean, level: Int) {

    }
}
