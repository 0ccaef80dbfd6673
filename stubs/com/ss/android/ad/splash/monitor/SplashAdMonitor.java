// Stand-in for the splash-ad SDK's SplashAdMonitor (outside SDK, not served; its monitoring service is not
// rebuilt): status samples go to the log.
package com.ss.android.ad.splash.monitor;

import android.util.Log;

import org.json.JSONObject;

public final class SplashAdMonitor {
    private static final SplashAdMonitor INSTANCE = new SplashAdMonitor();

    private SplashAdMonitor() {
    }

    public static SplashAdMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The extra object is ignored in this stub and only the service name and status reach the log,
     * whereas the SDK's monitor reports the sample together with its extra data.
     */
    public void monitorStatusRate(String serviceName, int status, JSONObject extra) {
        Log.d("SplashAdMonitor", serviceName + " status=" + status);
    }
}
