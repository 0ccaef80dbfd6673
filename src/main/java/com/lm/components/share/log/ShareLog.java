/*
 * Static front for share-module logging. Each call checks the shared logger field and forwards to
 * the method of the same name. The format overload builds the message first and then goes through
 * the plain e.
 */
package com.lm.components.share.log;

public final class ShareLog {

    /**
     * Null by default, which turns every call into a no-op. Assign it to route logs.
     */
    public static ILogger logger;

    public static void i(String tag, String msg) {
        if (logger != null) {
            logger.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logger != null) {
            logger.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logger != null) {
            logger.e(tag, msg);
        }
    }

    /**
     * The message is formatted even when no logger is set, so a bad format string still throws.
     */
    public static void e(String tag, String format, Object... args) {
        // String.format uses the default locale, so numbers in args follow it, e.g. a decimal
        // comma in some locales.
        e(tag, String.format(format, args));
    }
}
