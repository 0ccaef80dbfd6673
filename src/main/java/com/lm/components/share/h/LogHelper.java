package com.lm.components.share.h;

public final class LogHelper {

    /**
     * Null by default, which turns every call into a no-op. Assign it to route logs.
     */
    public static LogDelegate delegate;

    public static void i(String str, String str2) {
        if (delegate != null) {
            delegate.i(str, str2);
        }
    }

    public static void d(String str, String str2) {
        if (delegate != null) {
            delegate.d(str, str2);
        }
    }

    public static void e(String str, String str2) {
        if (delegate != null) {
            delegate.e(str, str2);
        }
    }

    /**
     * The message is formatted even when no delegate is set, so a bad format string still throws.
     */
    public static void e(String str, String str2, Object... objArr) {
        e(str, String.format(str2, objArr));
    }
}
