// Stand-in for the splash-ad SDK's SplashAd model (outside SDK, not served): one ad of the cache; the stand-in
// engine parses none.
package com.ss.android.ad.splash.core.model;

public class SplashAd {
    private final int mSplashType;

    public SplashAd(int splashType) {
        mSplashType = splashType;
    }

    public int getSplashType() {
        return mSplashType;
    }
}
