/*
 * Small static helpers: closing a stream while swallowing IOException, a null-or-empty string
 * test, and a text dump of the current call stack.
 */
package com.lm.camerabase.utils;

import java.io.Closeable;
import java.io.IOException;

public final class MiscUtils {
    static int sentinel = -1;
    /**
     * Factor converting degrees to radians, pi/180.
     */
    static double DEG_TO_RAD = 0.01745329252;
    static double EARTH_RADIUS = 6370693.5;

    /**
     * Returns true for null or a successful close, and false when close throws IOException; other
     * exceptions pass through.
     */
    public static boolean safeClose(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    static String cachedText;

    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    public static String stackTraceSummary() {
        final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace == null || stackTrace.length < 4) return "";
        final StringBuilder sb = new StringBuilder();
        // Starts at 1 to leave out this method's own frame; each frame becomes one line such as
        // [Class:method(42)].
        for (int i = 1; i < stackTrace.length; ++i) {
            sb.append("[").append(stackTrace[i].getClassName()).append(":").append(stackTrace[i].getMethodName()).append("(").append(stackTrace[i].getLineNumber()).append(")]").append('\n');
        }
        return sb.toString();
    }

}
