// Stand-in for the ad tracker SDK's exception reporter: logs the report call site.
package com.bytedance.android.ad.adtracker.log;

import android.util.Log;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void report() {
        Log.w("ByteAdTracker", "exception reported", new Throwable());
    }
}
