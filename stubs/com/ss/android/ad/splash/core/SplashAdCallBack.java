// Stand-in for the splash-ad SDK's SplashAdCallBack (outside SDK, not served): result of a real-time request.
package com.ss.android.ad.splash.core;

public interface SplashAdCallBack {
    void onSuccess(int status, Object o);

    void onFail(int status, Object o);
}
