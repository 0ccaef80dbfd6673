/*
 * Holds the ad id, log extra, file type and canvas info that go with a splash ad download.
 */
package com.ss.android.ad.splash;

import androidx.annotation.Nullable;

import com.ss.android.ad.splash.core.model.SplashCanvasInfo;

public final class DownloadExtras {
    // 广告id
    private long mAdId;
    // logextra
    private String mLogExtra;

    /**
     * May be null, which is why its getter is marked Nullable.
     */
    private SplashCanvasInfo mCanvasInfo;
    // 下载内容的类型
    private int mFileType;

    /**
     * Stores the arguments exactly as given, with no checks; the fields have no setters, so they
     * keep these values.
     */
    public DownloadExtras(long adId, String logExtra, int type, SplashCanvasInfo canvasInfo) {
        this.mAdId = adId;
        this.mLogExtra = logExtra;
        this.mFileType = type;
        this.mCanvasInfo = canvasInfo;
    }

    public final long getAdId() {
        return mAdId;
    }

    public final String getLogExtra() {
        return mLogExtra;
    }

    @Nullable
    public final SplashCanvasInfo getCanvasInfo() {
        return mCanvasInfo;
    }

    public final int getFileType() {
        return mFileType;
    }
}
