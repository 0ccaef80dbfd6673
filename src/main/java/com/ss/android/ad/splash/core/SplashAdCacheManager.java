/*
 * Holds splash scheduling data in a lazily created singleton: the current ad list plus the splash
 * interval and the leave interval. Setters are annotated for worker threads and pass intervals
 * through SplashAdUtils validation. Getters are annotated for the main thread, and the list field
 * is volatile so a list set on a worker thread is visible there.
 */
package com.ss.android.ad.splash.core;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ss.android.ad.splash.core.model.SplashAd;
import com.ss.android.ad.splash.utils.SplashAdUtils;

import java.util.List;

/**
 * 开屏广告额外信息缓存
 */
final class SplashAdCacheManager {

    private volatile static SplashAdCacheManager sInstance;

    /**
     * 开屏广告列表
     */
    private volatile List<SplashAd> mSplashAdList = null;

    /**
     * 开屏广告时间间隔
     */
    private long mSplashInterval = 30 * 60 * 1000;  // 30min in default

    /**
     * 离开应用一段时间
     * 如果App短暂（<mLeaveInterval）成为普通后台应用
     * 再从后台切到前台时不会触发开屏广告播放，不拉开屏广告
     */
    private long mLeaveInterval = 5 * 60 * 1000;  // 5min in default

    private SplashAdCacheManager() {

    }

    public static SplashAdCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (SplashAdCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashAdCacheManager();
                }
            }
        }
        return sInstance;
    }

    @MainThread
    final long getSplashInterval() {
        return mSplashInterval;
    }

    @MainThread
    final long getLeaveInterval() {
        return mLeaveInterval;
    }

    @WorkerThread
    final void setSplashInterval(long interval) {
        // Stores the validated value rather than the raw argument, so getSplashInterval may return
        // something other than what was passed in.
        mSplashInterval = SplashAdUtils.validSplashInterval(interval);
    }

    @WorkerThread
    final void setLeaveInterval(long interval) {
        mLeaveInterval = SplashAdUtils.validLeaveInterval(interval);
    }

    @WorkerThread
    final void setSplashAdList(List<SplashAd> splashAdList) {
        // Keeps the caller's list reference; the field is null until first set, so callers of
        // getSplashAdList must handle null.
        mSplashAdList = splashAdList;
    }

    @Nullable
    final List<SplashAd> getSplashAdList() {
        return mSplashAdList;
    }

}
