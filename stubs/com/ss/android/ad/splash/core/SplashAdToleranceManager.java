// Stand-in for the splash-ad SDK's SplashAdToleranceManager (outside SDK, not served): keeps the latest
// real-time data (which ads to show or withdraw); the stand-in engine shows no ad, so nothing reads it.
package com.ss.android.ad.splash.core;

import com.ss.android.ad.splash.core.model.SplashRealTimeAdInfo;

public final class SplashAdToleranceManager {
    private static final SplashAdToleranceManager INSTANCE = new SplashAdToleranceManager();
    private volatile SplashRealTimeAdInfo mRealTimeData;

    private SplashAdToleranceManager() {
    }

    public static SplashAdToleranceManager getInstance() {
        return INSTANCE;
    }

    public void setRealTimeData(SplashRealTimeAdInfo realTimeData) {
        mRealTimeData = realTimeData;
    }
}
