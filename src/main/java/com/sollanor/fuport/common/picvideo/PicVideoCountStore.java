/*
 * Keeps picture and video counts per key in one JSON string, stored in SettingsStore under 20147
 * as {key: {picCount, videoCount}}. getCounts parses the whole string and returns one key's entry.
 * saveCounts rewrites the whole string with that key's entry replaced, and increasePicCount chains
 * the two.
 */
package com.sollanor.fuport.common.picvideo;

import android.text.TextUtils;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 照片视频数量本地存储
 */
public final class PicVideoCountStore {

    /**
     * 获取保存的图片和视频数量
     * @return 图片和视频数量
     */
    public static CountData getCounts(String prefKey) {
        JSONObject jsonObject;
        String value = SettingsStore.CameraPrefs.INSTANCE.getString(20147, "");
        CountData data = new CountData();

        // An empty key returns zero counts; the stored string has been read but is not parsed.
        if (TextUtils.isEmpty(prefKey) ) {
            return data;
        }

        try {
            // An empty or malformed stored string throws here and is logged, so zero counts are
            // returned; a missing key also gives zeros.
            jsonObject = new JSONObject(value);
            JSONObject countData = jsonObject.optJSONObject(prefKey);
            if (countData != null) {
                data.picCount = countData.optInt("picCount", 0);
                data.videoCount = countData.optInt("videoCount", 0);
            }
        } catch (JSONException e) {
            Logger.i("TakePicAndVideoCountData", "get take pic and video count error %s", e.getMessage());
        }

        return data;
    }

    /**
     * 增加拍摄图片数量
     */
    public static void increasePicCount(String prefKey) {
        if (TextUtils.isEmpty(prefKey)) {
            return;
        }
        // Read, change, write: with {"a":{"picCount":2,"videoCount":1}} stored and key "a", this
        // saves picCount 3 and keeps videoCount 1.
        CountData data = getCounts(prefKey);
        data.picCount += 1;
        saveCounts(prefKey, data);
    }

    /**
     * 保存拍摄图片和视频数量
     * @param countData 数量对象
     */
    public static void saveCounts(String prefKey, CountData countData) {
        if (TextUtils.isEmpty(prefKey) || countData == null) {
            return;
        }
        JSONObject jsonObject;
        JSONObject basePreObject;
        String savedValue = SettingsStore.CameraPrefs.INSTANCE.getString(20147, "");
        String value = "";

        try {
            if (TextUtils.isEmpty(savedValue)) {
                jsonObject = new JSONObject();
            } else {
                // Entries for other keys are kept; only prefKey's entry is replaced.
                jsonObject = new JSONObject(savedValue);
            }
            basePreObject = new JSONObject();
            basePreObject.put("picCount", countData.picCount);
            basePreObject.put("videoCount", countData.videoCount);

            jsonObject.put(prefKey, basePreObject);
            value = jsonObject.toString();
        } catch (JSONException e) {
            Logger.i("TakePicAndVideoCountData", "save decorate level error %s", e.getMessage());
        }

        // If parsing failed, value is still "" and that empty string is stored, so every key's
        // counts are cleared.
        SettingsStore.CameraPrefs.INSTANCE.setString(20147, value);
        return;

    }



    /**
     * 拍摄图片和视频数量对象
     */
    public static final class CountData {
         public int picCount = 0;
         public int videoCount = 0;
    }
}
