// Stand-in for the ss common-utility JSON mapping interface JsonParseListener (outside SDK, not served): told when an
// object has been filled from JSON.
package com.ss.android.common.util.json;

import org.json.JSONObject;

public interface JsonParseListener {
    void onFinishParse(JSONObject json);
}
