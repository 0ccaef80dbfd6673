// Stand-in for the push SDK's monitor (com.bytedance.push.g.b, outside SDK, not served).
package com.bytedance.push.g;

import org.json.JSONObject;

public interface b {
    void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extraLog);
}
