// Stand-in for the splash-ad SDK's SplashAdLocalDataLoader (outside SDK, not served; the ad engine is not
// rebuilt): there is no stored ad data to load, so the ad cache stays empty.
package com.ss.android.ad.splash.core;

public final class SplashAdLocalDataLoader {
    private static final SplashAdLocalDataLoader INSTANCE = new SplashAdLocalDataLoader();

    private SplashAdLocalDataLoader() {
    }

    public static SplashAdLocalDataLoader getInstance() {
        return INSTANCE;
    }

    public void loadLocalSplashDataSync() {
        GlobalInfo.setDataInitialized();
    }
}
