// Stand-in for the push SDK's entry (com.bytedance.push.b_2, outside SDK, not served; the push
// service is not rebuilt): keeps the configuration it is started with; no server sends messages,
// so deliver() hands a message that its caller makes to the app's notification handler, as the
// service does with a message it receives.
package com.bytedance.push;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private c_2 config;
    private Map<String, String> pushParams;

    public static b_2 hp() {
        return INSTANCE;
    }

    public void a(c_2 config) {
        this.config = config;
    }

    public void l(Map<String, String> pushParams) {
        this.pushParams = pushParams;
    }

    /** Throws IllegalStateException before a(config), and JSONException for a message that is no JSON object. */
    public void deliver(String message) throws JSONException {
        if (config == null) {
            throw new IllegalStateException("push is not started");
        }
        PushBody body = new PushBody(new JSONObject(message));
        if (config.notificationHandler != null) {
            config.notificationHandler.a(config.application, (int) body.id, body, null);
        }
    }
}
