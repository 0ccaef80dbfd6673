// Stand-in for the device register SDK's DeviceRegisterContext (outside SDK, not served): the app values a
// registration carries, for apps that give these instead of an AppContext.
package com.ss.android.deviceregister;

import android.content.Context;

public interface DeviceRegisterContext {
    Context getContext();

    int getAid();

    String getAppName();

    String getChannel();

    String getVersion();

    int getVersionCode();
}
