/*
 * Carries the data for one splash ad: its id and log extra, the landing URL with its type and jump
 * rules, display settings, and optional share, canvas and extra details. Ads are made only by the
 * nested SplashAdInfoBuilder. Its chained setters fill builder fields, and createSplashAdInfo
 * hands them to the private constructor. The ad has getters but no setters, so its values stay as
 * built. isValid decides whether an ad is usable: it needs a positive id, and a log extra and URL
 * that StringUtils does not report as empty.
 */
package com.ss.android.ad.splash;

import androidx.annotation.Nullable;

import com.ss.android.ad.splash.core.model.ShareAdInfo;
import com.ss.android.ad.splash.core.model.SplashCanvasInfo;
import com.ss.android.ad.splash.utils.StringUtils;

/**
 * @description: Splash 基础数据信息
 */
public class SplashAdInfo {

    /**
     * Any value never set on the builder arrives here as the Java default of 0, false or null, so
     * an ad built without setAdId has id 0.
     */
    private long mAdId;
    private String mLogExtra;
    private int mUrlType;
    private String mUrl;
    private boolean mIsForbidJump;
    private String mWebTitle;
    private int mOrientation;
    private int mInterceptedFlag;
    private int mAdLandingPageStyle;
    private ShareAdInfo mShareAdInfo;
    private SplashCanvasInfo mCanvasInfo;
    private SplashAdExtraInfo mExtraAdInfo;

    /**
     * Takes the twelve values by position. logExtra, url and webTitle are all Strings, and four
     * ints sit in different slots, so the call in createSplashAdInfo must keep this exact order or
     * values land in the wrong fields without a compile error.
     */
    private SplashAdInfo(long adId, String log_extra, int urlType, String url,
        boolean isForbidJump, String webTitle, int orientation, int interceptedFlag,
        int adLandingPageStyle, SplashCanvasInfo canvasInfo, ShareAdInfo shareAdInfo, SplashAdExtraInfo extraInfo) {
        this.mAdId = adId;
        this.mLogExtra = log_extra;
        this.mUrlType = urlType;
        this.mUrl = url;
        this.mIsForbidJump = isForbidJump;
        this.mWebTitle = webTitle;
        this.mOrientation = orientation;
        this.mInterceptedFlag = interceptedFlag;
        this.mAdLandingPageStyle = adLandingPageStyle;

        this.mCanvasInfo = canvasInfo;

        this.mShareAdInfo = shareAdInfo;

        this.mExtraAdInfo = extraInfo;
    }

    public int getUrlType() {
        return mUrlType;
    }

    public long getAdId() {
        return mAdId;
    }

    public String getLogExtra() {
        return mLogExtra;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isForbidJump() {
        return mIsForbidJump;
    }

    public int getInterceptedFlag() {
        return mInterceptedFlag;
    }

    public int getAdLandingPageStyle() {
        return mAdLandingPageStyle;
    }

    public String getWebTitle() {
        return mWebTitle;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Nullable
    public ShareAdInfo getShareAdInfo() {
        return mShareAdInfo;
    }

    @Nullable
    public SplashCanvasInfo getCanvasInfo() {
        return mCanvasInfo;
    }

    /**
     * Unlike the share and canvas getters, this one has no Nullable mark, yet it returns null when
     * setExtraAdInfo was never called on the builder.
     */
    public SplashAdExtraInfo getExtraAdInfo() {
        return mExtraAdInfo;
    }

    /**
     * All three checks must pass, so an adId of 0 (the builder default) or -1 makes the ad invalid
     * whatever the strings hold. No other field, optional objects included, affects the result.
     */
    public boolean isValid() {
        return mAdId > 0 && !StringUtils.isEmpty(mLogExtra) && !StringUtils.isEmpty(mUrl);
    }

    /**
     * The builder can be reused. Each createSplashAdInfo call builds a new ad from the current
     * fields, and object fields pass by reference, so two ads from one builder share the same
     * share, canvas and extra objects.
     */
    public static class SplashAdInfoBuilder {
        private long adId;
        private String logExtra;
        private int urlType;
        private String url;
        private boolean isForbidJump;

        private String mWebTitle;
        private int mOrientation;
        private int mInterceptedFlag;
        private int mAdLandingPageStyle;

        private ShareAdInfo mShareAdInfo;
        private SplashCanvasInfo mCanvasInfo;
        private SplashAdExtraInfo mExtraAdInfo;

        public SplashAdInfoBuilder setAdId(long adId) {
            this.adId = adId;
            return this;
        }

        public SplashAdInfoBuilder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public SplashAdInfoBuilder setUrlType(int urlType) {
            this.urlType = urlType;
            return this;
        }

        public SplashAdInfoBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public SplashAdInfoBuilder setIsForbidJump(boolean isForbidJump) {
            this.isForbidJump = isForbidJump;
            return this;
        }

        public SplashAdInfoBuilder setWebTitle(String webTitle) {
            this.mWebTitle = webTitle;
            return this;
        }

        public SplashAdInfoBuilder setOrientation(int orientation) {
            this.mOrientation = orientation;
            return this;
        }

        public SplashAdInfoBuilder setInterceptFlag(int interceptFlag) {
            this.mInterceptedFlag = interceptFlag;
            return this;
        }

        public SplashAdInfoBuilder setAdLandingPageStyle(int adLandingPageStyle) {
            this.mAdLandingPageStyle = adLandingPageStyle;
            return this;
        }

        public SplashAdInfoBuilder setShareAdInfo(ShareAdInfo shareAdInfo) {
            this.mShareAdInfo = shareAdInfo;
            return this;
        }

        public SplashAdInfoBuilder setCanvasInfo(SplashCanvasInfo splashCanvasInfo) {
            this.mCanvasInfo = splashCanvasInfo;
            return this;
        }

        public SplashAdInfoBuilder setExtraAdInfo(SplashAdExtraInfo adExtraInfo) {
            this.mExtraAdInfo = adExtraInfo;
            return this;
        }

        public SplashAdInfo createSplashAdInfo() {
            return new SplashAdInfo(adId, logExtra, urlType, url, isForbidJump,
                mWebTitle, mOrientation, mInterceptedFlag, mAdLandingPageStyle,
                mCanvasInfo, mShareAdInfo, mExtraAdInfo);

        }
    }
}
