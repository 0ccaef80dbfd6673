/*
 * Receives splash ad event reports on the main thread, either as tag, label, ad id and extra JSON
 * fields or as a SplashAdV3EventModel.
 */
package com.ss.android.ad.splash;

import androidx.annotation.MainThread;

import com.ss.android.ad.splash.event.SplashAdV3EventModel;

import org.json.JSONObject;

public interface SplashAdEventListener {
    /**
     * 上报开屏广告事件
     */
    @MainThread
    void onEvent(String tag, String label, long adId, long logExtra, JSONObject extra);

    /**
     * V3事件跟踪回调
     */
    @MainThread
    void onV3Event(SplashAdV3EventModel modal);
}
