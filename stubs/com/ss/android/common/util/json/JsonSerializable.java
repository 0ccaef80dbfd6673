// Stand-in for the ss common-utility JSON mapping interface JsonSerializable (outside SDK, not served): an object that
// reads or writes some fields itself; true means the field was handled.
package com.ss.android.common.util.json;

import java.lang.reflect.Field;

import org.json.JSONObject;

public interface JsonSerializable {
    boolean parseSpecialField(String keyName, Field field, JSONObject json);

    boolean seriSpecialField(String keyName, Field field, JSONObject json);
}
