// Stand-in for the Douyin/TikTok open SDK's image object (obfuscated `e`, outside SDK, not served): the image paths.
package com.bytedance.sdk.open.aweme.a;

import java.util.ArrayList;

public class e {
    public ArrayList<String> TM;
}
