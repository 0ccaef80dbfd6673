package com.bytedance.maya.splash.ad;

import android.view.ViewGroup;

/**
 * A splash ad shown by the launch screen; the listener hears when it ends or is clicked.
 */
public interface SplashAd {

    interface Listener {
        void onSplashAdEnd();

        void onSplashAdClick();
    }

    /**
     * Adds the ad to the container; false when there is no ad to show.
     */
    boolean show(ViewGroup container);

    void onResume();
}
