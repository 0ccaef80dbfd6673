/*
 * A single factory call builds a splash ad tied to one activity and one listener.
 */
package com.bytedance.maya.splash.ad;

import android.app.Activity;

/**
 * Makes the splash ad for a host activity.
 */
public interface SplashAdService {
    SplashAd createSplashAd(Activity activity, SplashAd.Listener listener);
}
