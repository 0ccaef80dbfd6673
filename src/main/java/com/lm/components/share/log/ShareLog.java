package com.lm.components.share.log;

public final class ShareLog {

    /**
     * Null by default, which turns every call into a no-op. Assign it to route logs.
     */
    public static ILogger logger;

    public static void i(String str, String str2) {
        if (logger != null) {
            logger.i(str, str2);
        }
    }

    public static void d(String str, String str2) {
        if (logger != null) {
            logger.d(str, str2);
        }
    }

    public static void e(String str, String str2) {
        if (logger != null) {
            logger.e(str, str2);
        }
    }

    /**
     * The message is formatted even when no logger is set, so a bad format string still throws.
     */
    public static void e(String str, String str2, Object... objArr) {
        e(str, String.format(str2, objArr));
    }
}
