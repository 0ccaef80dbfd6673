// Stand-in for the Douyin/TikTok open SDK's media content (obfuscated `f`, outside SDK, not served): the image (`e`)
// or video (`h`) object that is shared.
package com.bytedance.sdk.open.aweme.a;

public class f {
    public Object TN;
}
