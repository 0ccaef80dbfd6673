// Stand-in for the splash-ad SDK's SplashAdUtils (outside SDK, not served): the real-time request's query from
// the common params, intervals that cannot be negative, and the skip bar height GlobalInfo holds.
package com.ss.android.ad.splash.utils;

import android.net.Uri;

import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.core.GlobalInfo;

public final class SplashAdUtils {
    private SplashAdUtils() {
    }

    public static String getRealTimeUrlPostfix() {
        CommonParams params = GlobalInfo.getCommonParams();
        Uri.Builder builder = new Uri.Builder();
        if (params != null) {
            builder.appendQueryParameter("aid", params.getAid())
                    .appendQueryParameter("device_id", params.getDeviceId())
                    .appendQueryParameter("iid", params.getInstallId())
                    .appendQueryParameter("channel", params.getChannel())
                    .appendQueryParameter("version_code", params.getVersionCode());
        }
        return builder.build().toString();
    }

    public static int getSplashSkipBottomHeight() {
        return GlobalInfo.getSplashSkipBottomHeight();
    }

    public static long validSplashInterval(long interval) {
        return Math.max(0, interval);
    }

    public static long validLeaveInterval(long interval) {
        return Math.max(0, interval);
    }
}
