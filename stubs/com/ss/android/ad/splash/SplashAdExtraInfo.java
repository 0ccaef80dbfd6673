// Stand-in for the splash-ad SDK's SplashAdExtraInfo (outside SDK, not served): extra data of a shown ad.
package com.ss.android.ad.splash;

public class SplashAdExtraInfo {
    private final String mAdWebUrl;

    public SplashAdExtraInfo(String adWebUrl) {
        mAdWebUrl = adWebUrl;
    }

    public String getAdWebUrl() {
        return mAdWebUrl;
    }
}
