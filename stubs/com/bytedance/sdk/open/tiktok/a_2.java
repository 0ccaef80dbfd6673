// Stand-in for the Douyin/TikTok open SDK's factory (obfuscated `a_2`, outside SDK, not served): a(config) keeps the
// config, Y(activity) gives the API for an activity.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

public final class a_2 {
    private static volatile b_2 sConfig;

    private a_2() {
    }

    public static boolean a(b_2 config) {
        sConfig = config;
        return config != null;
    }

    public static com.bytedance.sdk.open.tiktok.a.a Y(Activity activity) {
        return new com.bytedance.sdk.open.tiktok.a.a(activity, sConfig);
    }
}
