// Stand-in for the TikTok/Douyin open SDK's image content (not served): the image paths to share.
package com.bytedance.sdk.open.aweme.a;

import java.util.ArrayList;

public class e {
    public ArrayList<String> TM;
}
