// Stand-in for the splash-ad SDK's SplashAdImageLoadedCallBack (outside SDK, not served): told when an ad
// image fails to load.
package com.ss.android.ad.splash;

public interface SplashAdImageLoadedCallBack {
    void error();
}
