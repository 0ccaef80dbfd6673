// Stand-in for the push SDK's PushBody (outside SDK, not served): one received message.
package com.bytedance.push;

import org.json.JSONObject;

public class PushBody {
    /** the message as received */
    public final JSONObject NM;
    /** the page the message opens; null when it has none */
    public final String NQ;
    public final String extra;
    public final long id;

    public PushBody(JSONObject message) {
        NM = message;
        NQ = message.has("open_url") ? message.optString("open_url") : null;
        extra = message.has("extra") ? message.optString("extra") : null;
        id = message.optLong("id");
    }

    /** the message's JSON text */
    public String hr() {
        return NM.toString();
    }
}
