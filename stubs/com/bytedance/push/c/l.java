// Stand-in for the push SDK's notification click handler (com.bytedance.push.c.l, outside SDK, not served).
package com.bytedance.push.c;

import android.content.Context;

import com.bytedance.push.PushBody;

import org.json.JSONObject;

public interface l {
    JSONObject a(Context context, int from, PushBody body);
}
