// Stand-in for the JS-bridge SDK's web page contract (com.bytedance.service_jsbridge, not served),
// the name under which the app's ServiceTable registers WebJsBridgeImpl.
package com.bytedance.service_jsbridge;

import android.content.Context;

public interface WebJsBridge {
    /** Starts the web page with the JS bridge on url. */
    void openWebJs(Context context, String url);
}
