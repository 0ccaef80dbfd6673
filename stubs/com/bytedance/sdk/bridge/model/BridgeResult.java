// Stand-in for the bridge SDK's BridgeResult (com.bytedance.sdk.bridge, not served): the result
// code and data of one bridge call.
package com.bytedance.sdk.bridge.model;

import org.json.JSONObject;

public final class BridgeResult {
    public static final int CODE_SUCCESS = 1;

    public final int code;
    public final JSONObject data;

    private BridgeResult(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    public static BridgeResult createSuccessResult(JSONObject data) {
        return new BridgeResult(CODE_SUCCESS, data);
    }
}
