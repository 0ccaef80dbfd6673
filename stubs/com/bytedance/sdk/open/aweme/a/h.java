// Stand-in for the TikTok/Douyin open SDK's video content (not served): the video paths to share.
package com.bytedance.sdk.open.aweme.a;

import java.util.ArrayList;

public class h {
    public ArrayList<String> TO;
}
