/*
 * Gives Java code a one-letter static call for each level, from v for verbose to e for error. It
 * keeps no state and checks no level, so whether a message is kept rests entirely on ALog.
 */
package com.lm.components.log.util;

import com.ss.android.agilelogger.ALog;

/**
 * Static facade that forwards each level's tag and message to ALog unchanged.
 */
public final class Logger {

    public static void v(final String tag, final String msg) {
        ALog.v(tag, msg);
    }

    public static void d(final String tag, final String msg) {
        ALog.d(tag, msg);
    }

    public static void i(final String tag, final String msg) {
        ALog.i(tag, msg);
    }

    public static void w(final String tag, final String msg) {
        ALog.w(tag, msg);
    }

    public static void e(final String tag, final String msg) {
        ALog.e(tag, msg);
    }
}
