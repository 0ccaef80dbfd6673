/*
 * Holds the settings for starting the splash ad service: three executors for network, schedule
 * dispatch and tracking work, a real-time request switch, the business line's SplashWorkOperation,
 * common parameters and a map of extra parameters. The nested Builder collects these through
 * chained setters. build passes the Builder to the private constructor, which copies each field
 * across. After building, the executors are fixed, while the real-time switch, work operation,
 * common parameters and extra parameters can still be replaced through setters.
 */
package com.ss.android.ad.splash;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * @description: 开屏广告初始化的一些配置
 */
public class SplashAdInitServiceBuilder {

    private ExecutorService mNetWorkExecutor;
    private ExecutorService mScheduleDispatcherExecutor;
    private ExecutorService mTrackDispatcherExecutor;
    /**
     * False unless the builder turns it on, so real-time requests are opt-in.
     */
    private boolean mSupportRealTimeRequestAd = false;
    private SplashWorkOperation mSplashWorkOperation;
    private CommonParams mCommonParams;
    /**
     * Stored by reference, not copied. Entries the caller later adds to or removes from the map it
     * passed in show up through getExtraParams, and every instance built from the same Builder
     * shares that one map.
     */
    private HashMap<String, String> mExtraParams;

    /**
     * Copies field by field. The Builder's mScheduleDispatcher and mTrackDispatcher become the two
     * dispatcher executors here, so renaming either side means updating this mapping.
     */
    private SplashAdInitServiceBuilder(Builder builder) {
        this.mCommonParams = builder.mCommonParams;
        this.mNetWorkExecutor = builder.mNetWorkExecutor;
        this.mScheduleDispatcherExecutor = builder.mScheduleDispatcher;
        this.mTrackDispatcherExecutor = builder.mTrackDispatcher;
        this.mSupportRealTimeRequestAd = builder.mSupportRealTimeRequestAd;
        this.mSplashWorkOperation = builder.mSplashWorkOperation;
        this.mExtraParams = builder.mExtraParams;
    }

    public ExecutorService getNetWorkExecutor() {
        return mNetWorkExecutor;
    }

    public ExecutorService getScheduleDispatcherExecutor() {
        return mScheduleDispatcherExecutor;
    }

    public ExecutorService getTrackDispatcherExecutor() {
        return mTrackDispatcherExecutor;
    }

    public boolean isSupportRealTimeRequestAd() {
        return mSupportRealTimeRequestAd;
    }

    public void setSupportRealTimeRequestAd(boolean supportRealTimeRequestAd) {
        this.mSupportRealTimeRequestAd = supportRealTimeRequestAd;
    }


    /**
     * 获取不同业务线的具体实现，主要对实时获取开关等数据的抽象实例
     */
    public SplashWorkOperation getSplashWorkOperation() {
        return mSplashWorkOperation;
    }

    public void setSplashWorkOperation(SplashWorkOperation splashWorkOperation) {
        this.mSplashWorkOperation = splashWorkOperation;
    }

    public CommonParams getCommonParams() {
        return mCommonParams;
    }

    public void setCommonParams(CommonParams commonParams) {
        this.mCommonParams = commonParams;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.mExtraParams = extraParams;
    }

    public HashMap<String, String> getExtraParams() {
        return mExtraParams;
    }

    /**
     * Anything left unset stays null (or false for the switch) in the built instance. build can be
     * called more than once, and every result shares the same executor, operation, params and map
     * references.
     */
    public static final class Builder {

        private ExecutorService mNetWorkExecutor;
        private ExecutorService mScheduleDispatcher;
        private ExecutorService mTrackDispatcher;
        private boolean mSupportRealTimeRequestAd = false;
        private SplashWorkOperation mSplashWorkOperation;
        private CommonParams mCommonParams;
        private HashMap<String, String> mExtraParams;

        public Builder() {}

        public final Builder setNetWorkExecutor(ExecutorService netWorkExecutor) {
            this.mNetWorkExecutor = netWorkExecutor;
            return this;
        }

        public final Builder setScheduleDispatcherExecutor(ExecutorService scheduleDispatcherExecutor) {
            this.mScheduleDispatcher = scheduleDispatcherExecutor;
            return this;
        }

        public final Builder setTrackDispatcherExecutor(ExecutorService trackDispatcherExecutor) {
            this.mTrackDispatcher = trackDispatcherExecutor;
            return this;
        }

        public final Builder setSupportRealTimeRequestAd(boolean supportRealTimeRequestAd) {
            this.mSupportRealTimeRequestAd = supportRealTimeRequestAd;
            return this;
        }

        public final Builder setSplashWorkOperation(SplashWorkOperation splashWorkOperation) {
            this.mSplashWorkOperation = splashWorkOperation;
            return this;
        }

        public final Builder setCommonParams(CommonParams commonParams) {
            this.mCommonParams = commonParams;
            return this;
        }

        public final Builder setExtraParams(HashMap<String, String> extraParams) {
            this.mExtraParams = extraParams;
            return this;
        }

        public final SplashAdInitServiceBuilder build() {
            return new SplashAdInitServiceBuilder(this);
        }

    }
}
