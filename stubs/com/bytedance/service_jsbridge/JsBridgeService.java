// Stand-in for the JS-bridge SDK's service contract (com.bytedance.service_jsbridge, not served),
// the name under which the app's ServiceTable registers JsBridgeServiceImpl.
package com.bytedance.service_jsbridge;

import android.content.Context;

public interface JsBridgeService extends IJsBridgeService {
    /** Opens url in the app's web view. */
    void openUrl(Context context, String url);
}
