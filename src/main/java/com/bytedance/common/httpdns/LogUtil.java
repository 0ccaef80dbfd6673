/*
 * Keeps a process-wide debug switch, off by default, that callers check before building log text.
 * It also prefixes messages with an HH:mm:ss timestamp. d and logException act only while the
 * switch is on, while e ignores it; both d and e skip their work when the formatter is null.
 */
package com.bytedance.common.httpdns;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogUtil {

    private static boolean sDebug = false;
    /**
     * Stays null if the formatter fails to build in the static block below, which makes d and e do
     * nothing.
     */
    private static DateFormat sFmt = null;
    static {
        try {
            sFmt = new SimpleDateFormat("HH:mm:ss");
        } catch (Exception e) {
        }
    }

    static boolean debug() {
        return sDebug;
    }

    static void setLogEnabled(boolean enabled) {
        sDebug = enabled;
    }

    static void d(String msg) {
        if (sDebug && msg != null && sFmt != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(sFmt.format(new Date()));
            sb.append(" ");
            sb.append(msg);
        }
    }

    static void e(String msg) {
        if (sFmt != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(sFmt.format(new Date()));
            sb.append(" ");
            sb.append(msg);
        }
    }

    static void logException(Exception e) {
        if (sDebug && e != null) {
            e.printStackTrace();
        }
    }


}
