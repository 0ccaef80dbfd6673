package com.lm.components.log.util

import com.lm.components.log.LogSink
import com.ss.android.agilelogger.ALog

class AgileLogger : LogSink {
    override fun println(logLevel: Int, tag: String, msg: String) {
        // Levels 0 to 4 map to verbose, debug, info, warn and error; any other level is logged as
        // verbose.
        when (logLevel) {
            0 -> Logger2.v(tag, msg)

            1 -> Logger2.d(tag, msg)

            2 -> Logger2.i(tag, msg)

            3 -> Logger2.w(tag, msg)

            4 -> Logger2.e(tag, msg)

            else -> Logger2.v(tag, msg)
        }
    }

     override fun uninit() {

    }

    /**
     * Pushes buffered ALog output out now.
     */
    override fun flush() {
        ALog.flush()
    }

    override fun onConfigChanged(catchException: Boolean, level: Int) {

    }
}
