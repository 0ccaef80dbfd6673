// Stand-in for the TikTok/Douyin open SDK's share request (not served).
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
