// Stand-in for the analytics SDK's AppContext (outside SDK, not served): the app values that
// analytics, device register and request common params read.
package com.ss.android.common;

import android.content.Context;

public interface AppContext {
    Context getContext();

    String getTweakedChannel();

    String getManifestVersion();

    String getChannel();

    String getDeviceId();

    String getAbClient();

    String getAbFeature();

    long getAbFlag();

    String getAbGroup();

    String getAbVersion();

    int getAid();

    String getAppName();

    String getFeedbackAppKey();

    int getManifestVersionCode();

    String getStringAppName();

    int getUpdateVersionCode();

    String getVersion();

    int getVersionCode();
}
