// Stand-in for the crash SDK's logger: android.util.Log under the tag "npth".
package com.bytedance.crash.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void log(String msg) {
        Log.i("npth", msg);
    }
}
