// Stand-in for the splash-ad SDK's SplashAdImageWindowChangeListener (outside SDK, not served): told
// when an ad image view is attached to or detached from its window.
package com.ss.android.ad.splash;

public interface SplashAdImageWindowChangeListener {
    void onAttachedToWindow();

    void onDetachedFromWindow();
}
