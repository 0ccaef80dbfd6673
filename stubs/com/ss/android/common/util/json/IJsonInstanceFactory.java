// Stand-in for the ss common-utility JSON mapping interface IJsonInstanceFactory (outside SDK, not served): builds the
// object that JSON is read into; null lets JsonUtil use the no-arg constructor.
package com.ss.android.common.util.json;

import org.json.JSONObject;

public interface IJsonInstanceFactory {
    Object newInstance(Class<?> cls, JSONObject json);
}
