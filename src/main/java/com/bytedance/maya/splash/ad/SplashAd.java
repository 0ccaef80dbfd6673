/*
 * A host shows an ad in a view group through show and forwards its own onResume to it.
 */
package com.bytedance.maya.splash.ad;

import android.view.ViewGroup;

/**
 * A splash ad that a host activity shows in a view group; the listener hears when the ad ends or
 * is clicked.
 */
public interface SplashAd {
    boolean show(ViewGroup viewGroup);

    void onResume();

    interface Listener {
        void onSplashAdEnd();

        void onSplashAdClick();
    }
}
