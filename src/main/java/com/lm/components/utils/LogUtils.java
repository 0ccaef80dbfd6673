/*
 * getLogLevel probes Log.isLoggable from VERBOSE upward and returns the first level enabled for
 * the FuLog tag, or ASSERT when none is.
 */
package com.lm.components.utils;

import android.util.Log;

/** The app's log threshold as an android.util.Log priority (the log.tag.FuLog system property). */
public final class LogUtils {
    private static final String TAG = "FuLog";

    private LogUtils() {
    }

    /** The lowest priority that is logged: INFO unless the property says otherwise. */
    public static int getLogLevel() {
        for (int level = Log.VERBOSE; level < Log.ASSERT; level++) {
            if (Log.isLoggable(TAG, level)) {
                return level;
            }
        }
        return Log.ASSERT;
    }
}
