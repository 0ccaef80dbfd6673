/*
 * Holds one process-wide SplashAdHelper, created lazily by the holder-class idiom the first time
 * InstanceHolder.INSTANCE is read.
 */
package com.sollanor.fuport.business.advertisement.splash;

import android.content.Context;

public final class SplashAdSingleton {

    public Context mContext;

    private SplashAdSingleton() {
        helper = new SplashAdHelper();
    }

    public SplashAdHelper helper;

    public static final class InstanceHolder {
        public static final SplashAdSingleton INSTANCE = new SplashAdSingleton();
    }
}
