// Stand-in for the TikTok/Douyin open SDK's factory (not served): init with a client config, then
// make the share API for an activity.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

public class a_2 {
    static b_2 config;

    public static void a(b_2 clientConfig) {
        config = clientConfig;
    }

    public static com.bytedance.sdk.open.tiktok.a.a Y(Activity activity) {
        return new com.bytedance.sdk.open.tiktok.a.a(activity, config);
    }
}
