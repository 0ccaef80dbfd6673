// Stand-in for the JS-bridge SDK's web page service contract (com.bytedance.service_jsbridge, not
// served). The app implements it (JsBridgeServiceImpl) and registers it in META-INF/services.
package com.bytedance.service_jsbridge;

import android.content.Context;

public interface IJsBridgeService {
    /** Opens the page at url in the app's web view. */
    void openWebPage(Context context, String url);
}
