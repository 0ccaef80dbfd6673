/*
 * Builds one JSONObject through chained put calls and hands it out with create. Each put catches
 * JSONException, prints it and removes the key, so a rejected value leaves that key absent instead
 * of throwing, even when an earlier put had stored a value under it.
 */
package com.ss.android.article.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private JSONObject mJsonObject;

    public JsonBuilder() {
        mJsonObject = new JSONObject();
    }

    public JsonBuilder put(String key, boolean value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, int value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    public JsonBuilder put(String key, long value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    /**
     * JSONObject rejects NaN and infinite doubles with JSONException, so such a value drops the
     * key here.
     */
    public JsonBuilder put(String key, double value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    /**
     * Any value type JSONObject accepts is stored as given; a rejected one drops the key like the
     * primitive overloads.
     */
    public JsonBuilder put(String key, Object value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            mJsonObject.remove(key);
        }
        return this;
    }

    /**
     * Returns the builder's own object, not a copy, so later puts on this builder still change it.
     */
    public JSONObject create() {
        return mJsonObject;
    }

}
