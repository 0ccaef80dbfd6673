// Stand-in for the splash-ad SDK's Logger (outside SDK, not served): onto android.util.Log.
package com.ss.android.ad.splash.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
