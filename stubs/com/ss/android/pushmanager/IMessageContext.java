// Stand-in for the push SDK's IMessageContext (outside SDK, not served): what the app tells the push SDK.
package com.ss.android.pushmanager;

public interface IMessageContext {
    int getUpdateVersionCode();
}
