// Stand-in for the Douyin/TikTok open SDK's API (obfuscated `a`, outside SDK, not served; the Douyin/TikTok app and
// its share service are not rebuilt): sharing is never supported (jt() is false) and a request
// is never sent.
package com.bytedance.sdk.open.tiktok.a;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.b_2;

public class a {
    public a(Activity activity, b_2 config) {
    }

    /** Whether the installed app supports sharing. */
    public boolean jt() {
        return false;
    }

    /** Sends a share request; false when it was not sent. */
    public boolean a(com.bytedance.sdk.open.aweme.c.a.a_2 request) {
        return false;
    }
}
