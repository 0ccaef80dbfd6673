/*
 * Keeps the most recently chosen splash ad in a lazily created singleton for a short window.
 * setCurrentSplashAd stores the ad with the current time, getCurrentSplashAd returns it only
 * within ten seconds of that time, and clearCache resets both.
 */
package com.ss.android.ad.splash.core;

import androidx.annotation.Nullable;

import com.ss.android.ad.splash.core.model.SplashAd;

public class CurrentSplashAd {

    private static volatile CurrentSplashAd sInstance;

    private long mTimeStamp;
    private volatile SplashAd mCurrentSplashAd;

    private CurrentSplashAd() {

    }

    public static CurrentSplashAd getInstance() {
        if (sInstance == null) {
            synchronized (CurrentSplashAd.class) {
                if (sInstance == null) {
                    sInstance = new CurrentSplashAd();
                }
            }
        }

        return sInstance;
    }

    @Nullable
    SplashAd getCurrentSplashAd() {
        // Math.abs also treats a clock moved backwards as elapsed time, and after clearCache the
        // zero timestamp makes the gap huge, so null comes back.
        if (Math.abs(System.currentTimeMillis() - mTimeStamp) <= 10 * 1000) {
            return mCurrentSplashAd;
        }
        mCurrentSplashAd = null;
        return null;
    }

    void clearCache() {
        mCurrentSplashAd = null;
        mTimeStamp = 0L;
    }

    void setCurrentSplashAd(SplashAd splashAd) {
        mCurrentSplashAd = splashAd;
        mTimeStamp = System.currentTimeMillis();
    }
}
