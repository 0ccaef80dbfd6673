/*
 * Every static call, whether a short name (v to e) or a long alias (debug to error), ends in one
 * call to the facade com.lm.components.log.Logger with a non-null tag and message. AlogSink and
 * AlogInitRunnable are the two pieces an ALogService needs: a level-filtered sink, and a runnable
 * that calls its init.
 */
package com.lemon.faceu.sdk.utils;

import com.android.log.ALogService;
import com.lm.components.log.LogSink;

/**
 * Static log calls of the app and its libraries. Each formats its message (only when arguments
 * are given) and hands it on to the log facade {@link com.lm.components.log.Logger}, whose sinks
 * write it out.
 */
public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String msg, Object... args) {
        // String.valueOf turns a null tag into "null"; v, d, i, w and e all follow this pattern.
        com.lm.components.log.Logger.verbose(String.valueOf(tag), format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        com.lm.components.log.Logger.debug(String.valueOf(tag), format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        com.lm.components.log.Logger.info(String.valueOf(tag), format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        com.lm.components.log.Logger.warn(String.valueOf(tag), format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        com.lm.components.log.Logger.error(String.valueOf(tag), format(msg, args));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        // With no throwable, the call goes to the varargs e with no arguments, so msg is logged
        // unformatted.
        if (throwable == null) {
            e(tag, msg);
            return;
        }
        // This msg never passes through format, so % signs stay as written and a null message
        // becomes "null".
        com.lm.components.log.Logger.error(String.valueOf(tag), String.valueOf(msg), throwable);
    }

    /**
     * The long names only forward to the short ones, so both spellings log in the same way.
     */
    public static void debug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        i(tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        w(tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        e(tag, msg, args);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable);
    }

    private static String format(String msg, Object[] args) {
        if (msg == null) {
            return "null";
        }
        // With no arguments msg goes out as written, so a stray % in a plain message cannot throw;
        // with arguments, "%d fps" and 30 give "30 fps".
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    /** Sink that passes every line to a registered {@link ALogService}. */
    public static final class AlogSink implements LogSink {
        private final ALogService service;
        /**
         * Volatile, so a change made by onConfigChanged on one thread is seen by println on
         * another. level starts at 0, so until the first config every level of 0 or more passes.
         */
        private volatile boolean enabled = true;
        private volatile int level;

        public AlogSink(ALogService service) {
            this.service = service;
        }

        @Override
        public void uninit() {
            service.flush();
        }

        @Override
        public void println(int level, String tag, String text) {
            if (enabled && level >= this.level) {
                service.println(level, tag, text);
            }
        }

        @Override
        public void flush() {
            service.flush();
        }

        @Override
        public void onConfigChanged(boolean enabled, int level) {
            this.enabled = enabled;
            this.level = level;
        }
    }

    /** Starts a registered {@link ALogService}; posted after start-up. */
    public static final class AlogInitRunnable implements Runnable {
        private final ALogService service;
        private final boolean debug;

        public AlogInitRunnable(ALogService service, boolean debug) {
            this.service = service;
            this.debug = debug;
        }

        @Override
        public void run() {
            service.init(debug);
        }
    }
}
