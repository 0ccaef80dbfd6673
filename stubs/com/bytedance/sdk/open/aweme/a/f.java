// Stand-in for the TikTok/Douyin open SDK's media content (not served): holds an image content (e)
// or a video content (h).
package com.bytedance.sdk.open.aweme.a;

public class f {
    public Object TN;
}
