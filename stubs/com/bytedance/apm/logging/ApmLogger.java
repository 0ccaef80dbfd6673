// Stand-in for the APM SDK's logger: android.util.Log.
package com.bytedance.apm.logging;

import android.util.Log;

public final class ApmLogger {
    private ApmLogger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
