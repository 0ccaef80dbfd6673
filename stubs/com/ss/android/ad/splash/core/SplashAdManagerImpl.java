// Stand-in for the splash-ad SDK's engine, SplashAdManagerImpl (outside SDK, not served; the ad
// engine is not rebuilt). Settings go into the tree's GlobalInfo; no ad is ever fetched or parsed,
// so hasSplashAdNow() is false and the SplashAdNative gives no ad view (null), which its caller
// takes as "no ad" and goes on.
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.SplashAdActionListener;
import com.ss.android.ad.splash.SplashAdEventListener;
import com.ss.android.ad.splash.SplashAdImageWindowChangeListener;
import com.ss.android.ad.splash.SplashAdLifecycleHandler;
import com.ss.android.ad.splash.SplashAdLocalCallback;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.ad.splash.SplashAdResourceLoader;
import com.ss.android.ad.splash.SplashAdUIConfigure;
import com.ss.android.ad.splash.SplashNetWork;
import com.ss.android.ad.splash.core.model.SplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * One eagerly created instance serves as manager, lifecycle handler and UI configurer at once.
 * Most setters write their argument into GlobalInfo's settings, and every setter returns the same
 * instance, so calls can be chained. onAppForeground and onAppBackground store the current time in
 * GlobalInfo.
 */
public final class SplashAdManagerImpl implements SplashAdManager, SplashAdLifecycleHandler, SplashAdUIConfigure {
    private static final SplashAdManagerImpl INSTANCE = new SplashAdManagerImpl();

    private SplashAdManagerImpl() {
    }

    public static SplashAdManagerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public SplashAdManager setNetWork(SplashNetWork netWork) {
        GlobalInfo.setNetWork(netWork);
        return this;
    }

    @Override
    public SplashAdManager setResourceLoader(SplashAdResourceLoader resourceLoader) {
        GlobalInfo.setResourceLoader(resourceLoader);
        return this;
    }

    @Override
    public SplashAdManager setResourceLoader(SplashAdResourceLoader resourceLoader, SplashAdImageWindowChangeListener listener) {
        GlobalInfo.setResourceLoader(resourceLoader);
        GlobalInfo.setSplashAdImageWindowChangeListener(listener);
        return this;
    }

    @Override
    public SplashAdManager setSplashAdLocalCachePath(String localCachePath, boolean autoDeleteOldFile) {
        GlobalInfo.setLocalCachePath(localCachePath);
        GlobalInfo.setClearExpireCacheAutomatically(autoDeleteOldFile);
        return this;
    }

    @Override
    public SplashAdManager setSplashAdCacheExpireTime(long cacheExpireTime) {
        GlobalInfo.setSplashAdCacheExpireTime(cacheExpireTime);
        return this;
    }

    @Override
    public SplashAdManager setSupportFirstRefresh(boolean supportFirstRefresh) {
        GlobalInfo.setSupportFirstRefresh(supportFirstRefresh);
        return this;
    }

    @Override
    public SplashAdManager isSupportSdkMonitor(boolean supportSdkMonitor) {
        return this;
    }

    @Override
    public SplashAdManager setEventListener(SplashAdEventListener eventListener) {
        GlobalInfo.setEventListener(eventListener);
        return this;
    }

    @Override
    public SplashAdManager setTestMode(boolean testMode) {
        GlobalInfo.setTestMode(testMode);
        return this;
    }

    @Override
    public SplashAdManager setLoggerLevel(int logLevel) {
        return this;
    }

    @Override
    public SplashAdManager setCommonParams(CommonParams commonParams) {
        GlobalInfo.setCommonParams(commonParams);
        return this;
    }

    @Override
    public SplashAdManager isSupportAdViewOnPreDrawTimeOut(boolean supportAdViewPreDrawTimeOut) {
        GlobalInfo.setIsSupportAdViewOnPreDrawTimeOut(supportAdViewPreDrawTimeOut);
        return this;
    }

    @Override
    public boolean callBack(long splashAdId) {
        return false;
    }

    @Override
    public SplashAdNative getSplashAdNative() {
        return new SplashAdNative() {
            @Override
            public ViewGroup getSplashAdView(Context context) {
                return null;
            }

            @Override
            public SplashAdNative setActionListener(SplashAdActionListener actionListener) {
                return this;
            }
        };
    }

    @Override
    public List<SplashAd> getSplashPreviewList() {
        return new ArrayList<>();
    }

    @Override
    public boolean hasSplashAdNow() {
        // Null and empty lists both count as no ad.
        List<SplashAd> ads = SplashAdCacheManager.getInstance().getSplashAdList();
        return ads != null && !ads.isEmpty();
    }

    @Override
    public SplashAdManager setSplashAdLocalCallback(SplashAdLocalCallback listener) {
        GlobalInfo.setSplashAdLocalCallback(listener);
        return this;
    }

    @Override
    public SplashAdManager setSplashAdShowAckUrl(String showAckUrl) {
        GlobalInfo.setSplashAdShowAckUrl(showAckUrl);
        return this;
    }

    @Override
    public void onAppForeground() {
        GlobalInfo.setAppForeGroundTime(System.currentTimeMillis());
    }

    @Override
    public void onAppBackground() {
        GlobalInfo.setAppPauseTime(System.currentTimeMillis());
    }

    @Override
    public SplashAdUIConfigure setBottomBannerHeight(int bannerHeight) {
        GlobalInfo.setSplashBottomBannerHeight(bannerHeight);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSplashSkipButtomBottomHeight(int bannerHeight) {
        GlobalInfo.setSplashSkipBottomHeight(bannerHeight);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSkipResourceId(int resourceId) {
        GlobalInfo.setSkipAdRes(resourceId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSkipLoadingResourceId(int resourceId) {
        GlobalInfo.setSkipLoadingDrawableId(resourceId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSkipPositionStyle(int skipPositionStyle) {
        GlobalInfo.setSkipStyle(skipPositionStyle);
        return this;
    }

    @Override
    public SplashAdUIConfigure setWifiLoadedResourceId(boolean isWifiNetWork, int resourceId) {
        GlobalInfo.setIsShowWifiLoaded(isWifiNetWork);
        GlobalInfo.setWifiLoadedRes(resourceId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setOpenAppBarDefaultResourceId(int resourceId) {
        GlobalInfo.setOpenAppBarDefaultStringRes(resourceId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setLogoDrawableId(int resourceId) {
        GlobalInfo.setLogoDrawableId(resourceId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSplashTheme(int themeId) {
        GlobalInfo.setSplashThemeId(themeId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSkipButtonDrawableId(int resourceId) {
        GlobalInfo.setSkipButtonDrawaleId(resourceId);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSplashImageScaleType(int scaleType) {
        GlobalInfo.setSplashImageScaleType(scaleType);
        return this;
    }

    @Override
    public SplashAdUIConfigure setSplashVideoScaleType(int scaleType) {
        GlobalInfo.setSplashVideoScaleType(scaleType);
        return this;
    }
}
