/*
 * Value object for the face-reshape selection, persisted as a JSON string under one CameraPrefs
 * key. load and save read and write the same five fields. saved is not stored; it selects which
 * skin level counts as default: 70 for the public constructor and load, 0 for the byte
 * constructor.
 */
package com.sollanor.fuport.filter;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class FaceReshapeInfo {
    public long decorateId;
    public long skinId;
    public int skinLevel;
    public int type;
    public boolean saved;
    public int faceStyleExpand;

    public FaceReshapeInfo() {
        this.decorateId = 0L;
        this.skinId = 0L;
        this.skinLevel = 70;
        this.type = 10001;
        this.saved = true;
    }

    /**
     * The byte parameter only selects this overload, which yields an unsaved instance with
     * skinLevel 0.
     */
    FaceReshapeInfo(byte ignored) {
        this();
        this.saved = false;
        this.skinLevel = 0;
        this.faceStyleExpand = 0;
    }

    /**
     * Example: saved true with skinLevel 70 gives true; saved false with skinLevel 70 gives false.
     */
    public final boolean isDefaultSkin() {
        if (this.saved) {
            return this.skinLevel == 70;
        } else {
            return this.skinLevel == 0;
        }
    }

    public static FaceReshapeInfo load() {
        String jsonString = SettingsStore.CameraPrefs.INSTANCE.getString("sys_beauty_type_use_record", "");
        FaceReshapeInfo data = new FaceReshapeInfo();
        data.saved = true;

        // Missing keys take the opt defaults; if parsing fails, the catch keeps the constructor
        // defaults, so the method always returns an instance.
        try {
            JSONObject json = new JSONObject(jsonString);
            data.decorateId = json.optLong("decorateId", 0L);
            data.skinId = json.optLong("skinId", 0L);
            data.skinLevel = json.optInt("skinLevel", 70);
            data.type = json.optInt("type", 10001);
            data.faceStyleExpand = json.optInt("isFaceStyleExpand", 0);
        } catch (JSONException e) {
            Logger.i("BeautyTypeItemData", "get beauty type info error %s", e.getMessage());
        }

        return data;
    }

    public final void save() {
        String jsonString = "";

        try {
            JSONObject json = new JSONObject();
            json.put("decorateId", this.decorateId);
            json.put("skinId", this.skinId);
            json.put("skinLevel", this.skinLevel);
            json.put("type", this.type);
            json.put("isFaceStyleExpand", this.faceStyleExpand);
            jsonString = json.toString();
        } catch (JSONException e) {
            Logger.i("BeautyTypeItemData", "save beauty type info error %s", e.getMessage());
        }

        // The write happens even when building the JSON failed, using whatever jsonString holds at
        // that point.
        SettingsStore.CameraPrefs.INSTANCE.setString("sys_beauty_type_use_record", jsonString);
    }
}
