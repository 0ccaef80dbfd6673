// Stand-in for the bridge SDK's IBridgeContext (com.bytedance.sdk.bridge, not served): the caller
// of one bridge function, to which its result goes back.
package com.bytedance.sdk.bridge.model;

public interface IBridgeContext {
    void callback(BridgeResult result);
}
