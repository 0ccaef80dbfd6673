// Stand-in for the splash-ad SDK's SplashAdMonitorEventManager (outside SDK, not served; its monitoring
// service is not rebuilt): events go to the log.
package com.ss.android.ad.splash.monitor;

import android.util.Log;

public final class SplashAdMonitorEventManager {
    private static final SplashAdMonitorEventManager INSTANCE = new SplashAdMonitorEventManager();

    private SplashAdMonitorEventManager() {
    }

    public static SplashAdMonitorEventManager getInstance() {
        return INSTANCE;
    }

    public void splashSDKInit() {
        Log.d("SplashAdMonitor", "splash sdk init");
    }

    public void monitorPlayException(int errorCode, String errorMsg) {
        Log.w("SplashAdMonitor", "play exception " + errorCode + ": " + errorMsg);
    }
}
