// Stand-in for the push SDK's IMessageContext (outside SDK, not served): what the app tells the push SDK.
package com.ss.android.pushmanager;

import android.content.Context;

public interface IMessageContext {
    int getUpdateVersionCode();

    boolean isDebug();

    Context getContext();

    void setPushEnabled(boolean enabled);

    String getAppName();

    int getAid();

    String getTweakedChannel();

    String getVersion();

    int getVersionCode();
}
