// Stand-in for the Douyin/TikTok open SDK's share request (obfuscated `a_2`, outside SDK, not served): the media, a
// state string, hashtags and extras.
package com.bytedance.sdk.open.aweme.c.a;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.a.f;

import java.util.ArrayList;

public class a_2 {
    public f TS;
    public String mState;
    public ArrayList<String> TQ;
    public Bundle extras;
}
