package com.ss.android.ad.splash;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * @description: 对外的实际广告承载View
 */
public interface SplashAdNative {
    /**
     * 获取具体的广告视图
     *
     * @return 具体的广告视图
     */
    @Nullable
    ViewGroup getSplashAdView(Context context);

    /**
     * 设置广告用户事件监听回调
     *
     * @param actionListener 广告用户事件监听者定义器
     */
    SplashAdNative setActionListener(SplashAdActionListener actionListener);
}
