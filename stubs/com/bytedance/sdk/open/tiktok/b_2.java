// Stand-in for the Douyin/TikTok open SDK's config (obfuscated `b_2`, outside SDK, not served): the app's client key.
package com.bytedance.sdk.open.tiktok;

public class b_2 {
    public final String clientKey;

    public b_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
