/*
 * Two families of entry points end in the same backend calls: i, e and d format with String.format
 * whenever args are passed, while info, warn, error and debug format only when args is non-empty.
 * Each backend call chooses logger if it is set, else the no-op, at call time, so installing or
 * clearing logger takes effect on the next message. For example, info("Cam", "done 100%") passes
 * the text through unchanged, where String.format would throw on the lone '%'.
 */
package com.lm.camerabase.utils;

/**
 * Static facade that prefixes tags with "FuCamera-" and falls back to a no-op logger while none is
 * installed.
 */
public final class Logger {
    private static final com.lm.camerabase.utils.LogBackend nullLogger;
    /**
     * Starts true, so debug messages go through until a caller clears it.
     */
    public static boolean DEBUG;
    public static com.lm.camerabase.utils.LogBackend logger;

    static {
        DEBUG = true;
        nullLogger = new Logger.NoOpLogger();
    }


    /**
     * Formats right away with String.format, so a malformed pattern throws here even when no
     * logger is installed.
     */
    public static void i(String tag, String msg, Object... args) {
        // Calls the two-argument i, so the formatted text gets its prefix and backend choice
        // there.
        Logger.i(tag, String.format(msg, args));
    }

    public static void i(String tag, String msg) {
        (logger == null ? nullLogger : logger).i("FuCamera-" + tag, msg);
    }

    /**
     * w has no varargs overload; formatted warnings go through warn.
     */
    public static void w(String tag, String msg) {
        (logger == null ? nullLogger : logger).w("FuCamera-" + tag, msg);
    }


    public static void e(String tag, String msg, Object... args) {
        Logger.e(tag, String.format(msg, args));
    }

    public static void e(String tag, String msg) {
        (logger == null ? nullLogger : logger).e("FuCamera-" + tag, msg);
    }

    /**
     * A Throwable third argument selects this overload over the varargs one, so msg is passed on
     * unformatted together with the exception.
     */
    public static void e(String tag, String msg, Throwable e) {
        (logger == null ? nullLogger : logger).e("FuCamera-" + tag, msg, e);
    }

    /**
     * DEBUG is checked before formatting, so disabled debug logging costs no String.format call.
     */
    public static void d(String tag, String msg, Object... args) {
        if (DEBUG) {
            Logger.d(tag, String.format(msg, args));
        }
    }

    public static void d(String tag, String msg) {
        // DEBUG is checked again here, so every debug path, formatted or not, is dropped while it
        // is false.
        if (DEBUG) {
            (logger == null ? nullLogger : logger).d("FuCamera-" + tag, msg);
        }
    }

    public static void info(String tag, String msg, Object... args) {
        Logger.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Logger.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Logger.e(tag, format(msg, args));
    }

    /**
     * Passes msg and the Throwable straight to e, with no formatting.
     */
    public static void error(String tag, String msg, Throwable e) {
        Logger.e(tag, msg, e);
    }

    public static void debug(String tag, String msg, Object... args) {
        if (DEBUG) {
            Logger.d(tag, format(msg, args));
        }
    }

    private static String format(String format, Object[] args) {
        // Null or empty args return the pattern untouched; a malformed pattern throws only when
        // args are present.
        if (args != null && args.length != 0) {
            return String.format(format, args);
        }
        return format;
    }

    /**
     * Stands in while logger is null; no message reaches any output.
     */
    static final class NoOpLogger implements com.lm.camerabase.utils.LogBackend {
        @Override
        public final void i(final String tag, final String format, final Object... args) {
            format(format, args);
        }

        @Override
        public final void w(final String tag, final String format, final Object... args) {
            format(format, args);
        }

        @Override
        public final void e(final String tag, final String format, final Object... args) {
            format(format, args);
        }

        @Override
        public final void e(final String tag, final String msg, final Throwable throwable) {
        }

        @Override
        public final void d(final String tag, final String msg, final Object... args) {
            final boolean debug = Logger.DEBUG;
        }
    }
}
