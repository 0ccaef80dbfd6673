// Stand-in for the vendor stack monitor, which uploads "should not be reached" errors: logs each
// with its stack trace under the tag "StackMonitor".
package com.bytedance.article.common.monitor.stack;

import android.util.Log;

public final class StackMonitor {
    private StackMonitor() {
    }

    public static void ensureNotReachHere(Throwable t) {
        Log.e("StackMonitor", "ensureNotReachHere", t);
    }

    public static void ensureNotReachHere(String message) {
        ensureNotReachHere(new Throwable(message));
    }
}
