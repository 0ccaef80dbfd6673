/*
 * Stores the chosen body type and a used flag as one JSON string in the camera preferences. load
 * reads the string, falling back to used false and type 0, and save writes it back. hasType
 * decides whether type is read and written at all.
 */
package com.sollanor.fuport.filter.body;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class BodyTypeRecord {
    private final boolean hasType;
    public int type = 0;
    public boolean used = false;

    public static BodyTypeRecord load(boolean withType) {
        String string = SettingsStore.CameraPrefs.INSTANCE.getString("sys_body_type_use_record", "");
        BodyTypeRecord bodyTypeRecord = new BodyTypeRecord(withType);
        try {
            // An empty or malformed string throws here and is only logged, leaving the defaults in
            // place.
            JSONObject jSONObject = new JSONObject(string);
            bodyTypeRecord.used = jSONObject.optBoolean("used", false);
            if (withType) {
                bodyTypeRecord.type = jSONObject.optInt("type", 0);
            }
        } catch (JSONException e) {
            Logger.i("BodyKVData", "get body type info error %s", e.getMessage());
        }
        return bodyTypeRecord;
    }

    private BodyTypeRecord(boolean hasType) {
        this.hasType = hasType;
    }

    public final void save() {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("used", this.used);
            // A record loaded with withType false saves only used, and since the whole string is
            // replaced, its save drops any type stored earlier.
            if (this.hasType) {
                jsonObject.put("type", this.type);
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            Logger.i("BodyKVData", "save body type info error %s", e.getMessage());
        }
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_body_type_use_record", json);
    }
}
