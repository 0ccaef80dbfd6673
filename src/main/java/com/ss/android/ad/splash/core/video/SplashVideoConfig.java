/*
 * Holds the parameters for one splash video ad: play URL, ids, video size, tracking URLs, log
 * extra, layout margins and display flags. Values are set on the nested Builder, copied field by
 * field in the private constructor, and read through getters. There are no setters on the config
 * itself. Fields never set on the builder keep Java defaults (null, 0 or false).
 */
package com.ss.android.ad.splash.core.video;

import java.util.List;

public class SplashVideoConfig {

    /**
     * 视频播放链接
     */
    private String mVideoPlayUrl;

   /**
    * Splash广告视频id
    */
    private String mVideoId;

   /**
    * 广告id
    */
    private long mAdId;

   /**
    * 视频宽度
    */
    private int mVideoWidth;

   /**
    * 视频高度
    */
    private int mVideoHeight;

   /**
    * 播放上报链接
    */
    private List<String> mVideoPlayTrackUrls;

    /**
     * 广告日志上报额外字段
     */
    private String mLogExtra;


    /**
     * 半屏
     * 视频据上边界高度
     */
    private int mHalfVideoTopMargin;

    /**
     * 是否全屏
     */
    private boolean mIsFullScreenSplash;

    /**
     * 是否显示跳过按钮
     */
    private boolean mIsShowSkip;

    /**
     * 是否为广告开屏，用于打点上报
     */
    private int mAdShowExpected;

    /**
     * 全屏视频时，视频据屏幕左右边界的距离
     */
    private int mFullVideoHorizotalMargin;

    /**
     * 全屏视频时，视频据屏幕上下边界的距离
     */
    private int mFullVideoVerticalMargin;

    /**
     * 是否打开新UI实验
     */
    private boolean mIsOpenNewUIExperiment;

    /**
     * Reachable only through Builder.builder(); every builder field is copied one-for-one.
     */
    private SplashVideoConfig(Builder builder) {
        this.mVideoPlayUrl = builder.mVideoPlayUrl;
        this.mVideoId = builder.mVideoId;
        this.mAdId = builder.mAdId;
        this.mVideoWidth = builder.mVideoWidth;
        this.mVideoHeight = builder.mVideoHeight;
        this.mVideoPlayTrackUrls = builder.mVideoPlayTrackUrls;
        this.mLogExtra = builder.mLogExtra;
        this.mHalfVideoTopMargin = builder.mHalfVideoTopMargin;
        this.mIsFullScreenSplash = builder.mIsFullScreenSplash;
        this.mIsShowSkip = builder.mIsShowSkip;
        this.mAdShowExpected = builder.mAdShowExpected;
        this.mFullVideoHorizotalMargin = builder.mFullVideoHorizotalMargin;
        this.mFullVideoVerticalMargin = builder.mFullVideoVerticalMargin;
        this.mIsOpenNewUIExperiment = builder.mIsOpenNewUIExperiment;
    }

    public String getVideoPlayUrl() {
        return mVideoPlayUrl;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public long getAdId() {
        return mAdId;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Returns the same list instance the builder was given; the config does not copy it.
     */
    public List<String> getVideoPlayTrackUrls() {
        return mVideoPlayTrackUrls;
    }

    public String getLogExtra() {
        return mLogExtra;
    }

    public int getHalfVideoTopMargin() {return mHalfVideoTopMargin;}

    public boolean isFullScreenSplash() {return mIsFullScreenSplash;}

    public boolean isShowSkip() {return mIsShowSkip;}

    public int getAdShowExpected() {return mAdShowExpected;}

    public int getFullVideoHorizotalMargin() {
        return mFullVideoHorizotalMargin;
    }

    public int getFullVideoVerticalMargin() {
        return mFullVideoVerticalMargin;
    }

    public boolean isOpenNewUIExperiment() {
        return mIsOpenNewUIExperiment;
    }

    /**
     * Each setter returns the same builder, so calls can be chained. builder() can be called more
     * than once, and each call makes a separate config from the builder's current values.
     */
    public static class Builder {
        private String mVideoPlayUrl;
        private String mVideoId;
        private long mAdId;
        private int mVideoWidth;
        private int mVideoHeight;
        /**
         * Stored by reference, so later changes to the caller's list show through every config
         * built from it.
         */
        private List<String> mVideoPlayTrackUrls;
        private String mLogExtra;
        private int mHalfVideoTopMargin;
        private boolean mIsFullScreenSplash;
        private boolean mIsShowSkip;
        /**
         * An int, although the field comment describes a yes/no choice; it is passed through
         * unchanged.
         */
        private int mAdShowExpected;
        private int mFullVideoHorizotalMargin;
        private int mFullVideoVerticalMargin;
        private boolean mIsOpenNewUIExperiment;

        public Builder setVideoPlayUrl(String url) {
            this.mVideoPlayUrl = url;
            return this;
        }

        public Builder setVideoId(String videoId) {
            this.mVideoId = videoId;
            return this;
        }

        public Builder setAdId(long adId) {
            this.mAdId = adId;
            return this;
        }

        public Builder setVideoWidth(int width) {
            this.mVideoWidth = width;
            return this;
        }

        public Builder setVideoHeight(int height) {
            this.mVideoHeight = height;
            return this;
        }

        public Builder setVideoPlayTrackUrls(List<String> urls) {
            this.mVideoPlayTrackUrls = urls;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            this.mLogExtra = logExtra;
            return this;
        }

        public Builder setHalfVideoTopMargin(int topMargin) {
            this.mHalfVideoTopMargin = topMargin;
            return this;
        }

        public Builder setFullScreenSplash(boolean isFullScreenSplash) {
            this.mIsFullScreenSplash = isFullScreenSplash;
            return this;
        }

        public Builder setShowSkip(boolean isShowSkip) {
            this.mIsShowSkip = isShowSkip;
            return this;
        }

        public Builder setAdShowExpected(int adShowExpected) {
            this.mAdShowExpected = adShowExpected;
            return this;
        }

        public Builder setFullVideoHorizotalMargin(int margin) {
            this.mFullVideoHorizotalMargin = margin;
            return this;
        }

        public Builder setFullVideoVerticalMargin(int margin) {
            this.mFullVideoVerticalMargin = margin;
            return this;
        }

        public Builder setIsOpenNewUIExperiment(boolean isOpenNewUIExperiment) {
            this.mIsOpenNewUIExperiment = isOpenNewUIExperiment;
            return this;
        }

        /**
         * Despite its name, this method builds the config and does not return a builder.
         */
        public SplashVideoConfig builder() {
            return new SplashVideoConfig(this);
        }

    }

}
