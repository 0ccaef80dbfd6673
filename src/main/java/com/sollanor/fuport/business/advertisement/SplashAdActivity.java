/*
 * Hosts a splash ad. On creation it gets a SplashAd from SplashAdService through ServiceLocator,
 * passes itself as the listener, and shows the ad in the root view. It shows the ad again on each
 * new intent, passes onResume to the ad, and finishes when the ad ends or is clicked.
 */
package com.sollanor.fuport.business.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.activity.BaseActivity;
import com.bytedance.maya.splash.ad.SplashAd;
import com.bytedance.maya.splash.ad.SplashAdService;
import com.lemon.faceu.sdk.utils.Logger;
import my.maya.android.sdk.service_seek.ServiceLocator;

public class SplashAdActivity extends BaseActivity implements SplashAd.Listener {
    private ViewGroup mRootView;
    SplashAd splashAdHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        mRootView = findViewById(R.id.ad_root_view);
        // Must run before showSplashAd and onResume, because both use splashAdHolder.
        splashAdHolder = ServiceLocator.getService(SplashAdService.class).createSplashAd(this, this);
        showSplashAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        splashAdHolder.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSplashAd();
    }

    private void showSplashAd() {
        Logger.i("SplashAdActivity", "OnAppForeground show splash ad");
        splashAdHolder.show(mRootView);
    }

    @Override
    public final void onSplashAdEnd() {
        finish();
    }

    @Override
    public final void onSplashAdClick() {
        finish();
    }
}
