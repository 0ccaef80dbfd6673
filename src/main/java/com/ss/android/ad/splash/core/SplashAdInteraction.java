/*
 * Callbacks the splash ad views use to report skips, timeouts, errors and clicks on video or image
 * ads with their click config, and to mark when the ad was shown.
 */
package com.ss.android.ad.splash.core;

import androidx.annotation.NonNull;

import com.ss.android.ad.splash.core.model.SplashAd;
import com.ss.android.ad.splash.core.model.SplashAdClickConfig;

/**
 * 开屏类型广告交互接口类
 * 此类方法由包内调用
 */
interface SplashAdInteraction {
    void onSkip(@NonNull SplashAd splashAd);
    void onTimeOut();
    void onVideoAdClick(@NonNull SplashAd splashAd, @NonNull SplashAdClickConfig splashAdClickConfig);
    void onImageAdClick(@NonNull SplashAd splashAd, @NonNull SplashAdClickConfig splashAdClickConfig);
    void onError();
    void setAdShowTime();
}
