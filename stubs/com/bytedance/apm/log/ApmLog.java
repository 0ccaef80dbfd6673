// Stand-in for the APM SDK's log: android.util.Log under the tag "APM".
package com.bytedance.apm.log;

import android.util.Log;

public final class ApmLog {
    private ApmLog() {
    }

    public static void log(String msg) {
        Log.i("APM", msg);
    }
}
