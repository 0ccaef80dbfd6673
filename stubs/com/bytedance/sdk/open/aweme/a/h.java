// Stand-in for the Douyin/TikTok open SDK's video object (obfuscated `h`, outside SDK, not served): the video paths.
package com.bytedance.sdk.open.aweme.a;

import java.util.ArrayList;

public class h {
    public ArrayList<String> TO;
}
