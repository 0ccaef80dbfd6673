// Stand-in for the TikTok/Douyin open SDK's client config (not served): the client key.
package com.bytedance.sdk.open.tiktok;

public class b_2 {
    public final String clientKey;

    public b_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
