package com.bytedance.maya.splash.ad;

import android.app.Activity;

/**
 * Service that creates the splash ad for an activity.
 */
public interface SplashAdService {
    SplashAd createSplashAd(Activity activity, SplashAd.Listener listener);
}
