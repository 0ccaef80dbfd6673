// Stand-in for the push SDK's event reporter (com.bytedance.push.c.d, outside SDK, not served).
package com.bytedance.push.c;

import android.content.Context;

import org.json.JSONObject;

public interface d {
    void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);

    void onEventV3(String eventName, JSONObject params);
}
