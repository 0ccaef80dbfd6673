// Stand-in for the ALog SDK's LogLevel: android.util.Log priorities as one-letter names.
package com.ss.android.agilelogger;

import android.util.Log;

public final class LogLevel {
    private LogLevel() {
    }

    public static String getShortLevelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return String.valueOf(level);
        }
    }
}
