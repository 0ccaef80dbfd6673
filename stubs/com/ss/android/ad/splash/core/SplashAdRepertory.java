// Stand-in for the splash-ad SDK's SplashAdRepertory (outside SDK, not served): the SDK's preferences store,
// here only the device id, in SharedPreferences.
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class SplashAdRepertory {
    private static final String KEY_DEVICE_ID = "device_id";
    private static final SplashAdRepertory INSTANCE = new SplashAdRepertory();

    private SplashAdRepertory() {
    }

    public static SplashAdRepertory getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return GlobalInfo.getContext().getSharedPreferences("splash_ad_sp", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor saveDeviceId(String deviceId) {
        return prefs().edit().putString(KEY_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return prefs().getString(KEY_DEVICE_ID, "");
    }
}
