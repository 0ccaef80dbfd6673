// Stand-in for the splash-ad SDK's SplashAdLifecycleHandler (outside SDK, not served): app lifecycle signals.
package com.ss.android.ad.splash;

public interface SplashAdLifecycleHandler {
    void onAppForeground();

    void onAppBackground();
}
