/*
 * Records, for each filter resource id, which face-adjustment controls the user has changed, plus
 * one skin flag shared by all ids, and keeps them as one JSON string in camera preferences. Call
 * load with the filter list first. It copies the levels from FaceDecorateAdjustRecord into the
 * first filter's entry once, guarded by a sync flag, and then rebuilds the entries for the listed
 * filters from the stored JSON. markAdjusted sets a flag and rewrites the whole store, and
 * isAdjusted reads a flag. formatValue shows a level as a two-decimal string only for a control
 * that counts as adjusted. One lazily created instance holds the shared map.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.text.TextUtils;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.lemon.faceu.sdk.utils.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceAdjustRecordConfig {
    /**
     * 形状调整id
     */
    private static final int ADJUST_FACE_BASE = 10001;
    /**
     * 肤色调整id
     */
    private static final int ADJUST_FACE_SKIN = 10002;
    /**
     * 眼睛调整id
     */
    private static final int ADJUST_FACE_EYE = 1;
    /**
     * 大小脸调整id
     */
    private static final int ADJUST_FACE_FACE_SIZE = 2;
    /**
     * 下颚角调整id
     */
    private static final int ADJUST_FACE_JAW = 3;
    /**
     * 鼻子调整id
     */
    private static final int ADJUST_FACE_NOSE = 4;
    /**
     * 额头调整id
     */
    private static final int ADJUST_FACE_FOREHEAD = 5;
    /**
     * 眼角调整id
     */
    private static final int ADJUST_FACE_CANTHUS = 6;
    /**
     * 瘦脸调整id
     */
    private static final int ADJUST_FACE_CUTFACE = 7;
    /**
     * 颧骨调整id
     */
    private static final int ADJUST_FACE_CHEEKBONE = 8;
    /**
     * 下颏调整id
     */
    private static final int ADJUST_FACE_MANDIBLE = 9;
    /**
     * 瘦鼻id
     */
    private static final int ADJUST_FACE_SLENDER_NOSE = 10;

    /**
     * 嘴型调整id
     */
    private static final int ADJUST_FACE_MOUTH = 11;
    /**
     * 微笑嘴唇id
     */
    private static final int ADJUST_FACE_SMILE_ON_LIPS = 12;

    /**
     * 记录用户是否调过
     */
    private HashMap<Long, AdjustRecord> records = new HashMap<>();

    /**
     * Set to 1 by markAdjusted for the skin id whatever the record id, and saved at the top level
     * of the JSON rather than inside any per-id record.
     */
    private int adjustSkin;

    /**
     * Volatile, so a thread that sees the reference in the unlocked check also sees the
     * constructed object.
     */
    private static volatile FaceAdjustRecordConfig instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each building one.
     */
    public static FaceAdjustRecordConfig getInstance() {
        if (instance == null) {
            synchronized (FaceAdjustRecordConfig.class) {
                if (instance == null) {
                    instance = new FaceAdjustRecordConfig();
                }
            }
        }
        return instance;
    }

    private FaceAdjustRecordConfig() {
    }

    /**
     * A null or empty list does nothing. After the one-time copy, each listed filter's entry is
     * replaced by what the stored JSON holds for that filter, and a filter with no stored entry
     * gets an all-zero record. Ids not in the list keep whatever the map already holds.
     */
    public final void load(List<FilterInfo> filterList) {
        if (filterList != null && !filterList.isEmpty()) {
            FilterInfo filterInfo = filterList.get(0);
            // The flag defaults to 1, so the copy runs on the first load. It is cleared before the
            // copy, so a failure later in this block does not repeat the copy on the next load.
            boolean needsToSync = CameraPrefs.INSTANCE.getInt("sys_face_decorate_adjust_record_sync", 1) == 1;
            if (needsToSync) {
                CameraPrefs.INSTANCE.setInt("sys_face_decorate_adjust_record_sync", 0);
                FaceDecorateAdjustRecord.AdjustLevels adjustLevels = FaceDecorateAdjustRecord.getInstance().adjustRecord;
                AdjustRecord record = new AdjustRecord();
                record.id = filterInfo.getResourceId();
                record.base = adjustLevels.baseLevel;
                record.eye = adjustLevels.eyeLevel;
                record.face = adjustLevels.faceLevel;
                record.jaw = adjustLevels.jawLevel;
                record.nose = adjustLevels.noseLevel;
                record.foreHead = adjustLevels.foreheadLevel;
                record.canthus = adjustLevels.canthusLevel;
                record.cutFace = adjustLevels.cutFaceLevel;
                record.cheekbone = adjustLevels.cheekboneLevel;
                record.mandible = adjustLevels.mandibleLevel;
                record.slenderNose = adjustLevels.slenderNoseLevel;
                record.mouth = adjustLevels.mouthLevel;
                record.smileOnLips = adjustLevels.smileOnLipsLevel;
                records.put(record.id, record);
                // Saving here, before the read below, puts the copied record into the stored JSON,
                // so the loop below reads it back instead of replacing it with a zero record.
                saveData();
            }
            String jsonText = CameraPrefs.INSTANCE.getString("sys_face_decorate_adjust_record_v2", "");
            // Nothing has been saved yet, so the in-memory map is left as it is.
            if (TextUtils.isEmpty(jsonText)) {
                Logger.i("FaceAdjustRecordConfig", "empty record");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonText);
                // adjustSkin is read before allItemData is parsed, so it survives if the parse
                // below fails.
                adjustSkin = jsonObject.optInt("adjustSkin", 0);
                String allItemData = jsonObject.optString("allItemData", "");
                // allItemData is stored as a string, not a nested object, so it is parsed a second
                // time. saveData omits it when the map is empty; optString then returns "", and
                // new JSONObject("") throws, which the catch below logs.
                JSONObject jsonObject2 = new JSONObject(allItemData);
                for (FilterInfo filterInfo1 : filterList) {
                    long id = filterInfo1.getResourceId();
                    // A missing key makes optString return "", and parseRecord then returns an
                    // all-zero record for that id.
                    AdjustRecord record = parseRecord(id, jsonObject2.optString(String.valueOf(id), ""));
                    records.put(id, record);
                }
            } catch (JSONException e) {
                Logger.e("FaceAdjustRecordConfig", "init failed:%s", e.getMessage());
            }
        }
    }

    /**
     * Inserts a zero record on a miss, so a read through isAdjusted also adds an entry to the map.
     * That entry is not saved until the next saveData.
     */
    private AdjustRecord getOrCreateRecord(long id) {
        if (!records.containsKey(id)) {
            AdjustRecord adjustRecord = new AdjustRecord();
            adjustRecord.id = id;
            records.put(id, adjustRecord);
            return adjustRecord;
        } else {
            return records.get(id);
        }
    }

    /**
     * Rewrites the whole store from the map on every call. Each record is serialised by toJson
     * into a string, so allItemData is a JSON object whose values are JSON strings. parseRecord
     * reads those values back with optString.
     */
    private void saveData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adjustSkin", adjustSkin);
            JSONObject allItemObj = new JSONObject();
            if (records.size() > 0) {
                for (Map.Entry<Long, AdjustRecord> entry : records.entrySet()) {
                    allItemObj.put(entry.getKey().toString(), toJson(entry.getValue()));
                }
                jsonObject.put("allItemData", allItemObj.toString());
            }
            CameraPrefs.INSTANCE.setString("sys_face_decorate_adjust_record_v2", jsonObject.toString());
        } catch (JSONException e) {
            Logger.e("FaceAdjustRecordConfig", "save data error:%s", e.getMessage());
        }
    }

    /**
     * The key names must match those read in parseRecord. A key that differs reads back as 0.
     */
    private static String toJson(AdjustRecord record) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", record.id);
            jsonObject.put("adjustBase", record.base);
            jsonObject.put("adjustEye", record.eye);
            jsonObject.put("adjustFace", record.face);
            jsonObject.put("adjustJaw", record.jaw);
            jsonObject.put("adjustNose", record.nose);
            jsonObject.put("adjustForeHead", record.foreHead);
            jsonObject.put("adjustCanthus", record.canthus);
            jsonObject.put("adjustCutFace", record.cutFace);
            jsonObject.put("adjustCheekbone", record.cheekbone);
            jsonObject.put("adjustMandible", record.mandible);
            jsonObject.put("adjustSlenderNose", record.slenderNose);
            jsonObject.put("adjustMouth", record.mouth);
            jsonObject.put("adjustSmileOnLips", record.smileOnLips);
        } catch (JSONException e) {
            Logger.e("FaceAdjustRecordConfig", "get json str error:%s", e.getMessage());
        }

        return jsonObject.toString();
    }

    /**
     * A malformed string fails in the JSONObject constructor before any field is read, so the
     * record keeps its id and all zeros. An empty string returns the same result without logging.
     */
    private AdjustRecord parseRecord(long id, String jsonStr) {
        AdjustRecord record = new AdjustRecord();
        record.id = id;
        if (TextUtils.isEmpty(jsonStr)) {
            return record;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                record.base = jsonObject.optInt("adjustBase", 0);
                record.eye = jsonObject.optInt("adjustEye", 0);
                record.face = jsonObject.optInt("adjustFace", 0);
                record.jaw = jsonObject.optInt("adjustJaw", 0);
                record.nose = jsonObject.optInt("adjustNose", 0);
                record.foreHead = jsonObject.optInt("adjustForeHead", 0);
                record.canthus = jsonObject.optInt("adjustCanthus", 0);
                record.cutFace = jsonObject.optInt("adjustCutFace", 0);
                record.cheekbone = jsonObject.optInt("adjustCheekbone", 0);
                record.mandible = jsonObject.optInt("adjustMandible", 0);
                record.slenderNose = jsonObject.optInt("adjustSlenderNose", 0);
                record.mouth = jsonObject.optInt("adjustMouth", 0);
                record.smileOnLips = jsonObject.optInt("adjustSmileOnLips", 0);
            } catch (JSONException e) {
                Logger.e("FaceAdjustRecordConfig", "get item data from json str error:%s", e.getMessage());
            }
            return record;
        }
    }

    /**
     * Skin sets the shared flag whatever the id is. Any other id creates a record and is
     * saved, even when adjustId matches no case.
     */
    public final void markAdjusted(long id, int adjustId) {
        // The skin path never calls getOrCreateRecord, so it creates no per-id record. This class
        // sets flags to 1 and never clears them.
        if (adjustId == ADJUST_FACE_SKIN) {
            adjustSkin = 1;
        } else {
            AdjustRecord adjustRecord = getOrCreateRecord(id);
            switch (adjustId) {
                case ADJUST_FACE_CANTHUS:
                    adjustRecord.canthus = 1;
                    break;
                case ADJUST_FACE_JAW:
                    adjustRecord.jaw = 1;
                    break;
                case ADJUST_FACE_EYE:
                    adjustRecord.eye = 1;
                    break;
                case ADJUST_FACE_NOSE:
                    adjustRecord.nose = 1;
                    break;
                case ADJUST_FACE_FOREHEAD:
                    adjustRecord.foreHead = 1;
                    break;
                case ADJUST_FACE_FACE_SIZE:
                    adjustRecord.face = 1;
                    break;
                case ADJUST_FACE_CUTFACE:
                    adjustRecord.cutFace = 1;
                    break;
                case ADJUST_FACE_CHEEKBONE:
                    adjustRecord.cheekbone = 1;
                    break;
                case ADJUST_FACE_MANDIBLE:
                    adjustRecord.mandible = 1;
                    break;
                case ADJUST_FACE_SLENDER_NOSE:
                    adjustRecord.slenderNose = 1;
                    break;
                case ADJUST_FACE_MOUTH:
                    adjustRecord.mouth = 1;
                    break;
                case ADJUST_FACE_SMILE_ON_LIPS:
                    adjustRecord.smileOnLips = 1;
                    break;
                case ADJUST_FACE_BASE:
                    adjustRecord.base = 1;
                    break;
            }
        }
        saveData();
    }

    /**
     * Skin reads the shared flag. An adjustId with no case returns true. A record created here on
     * a miss has every flag at 0, so it reads as false for the known controls.
     */
    public final boolean isAdjusted(long id, int adjustId) {
        if (adjustId == ADJUST_FACE_SKIN) {
            return adjustSkin == 1;
        } else {
            AdjustRecord adjustRecord = getOrCreateRecord(id);
            switch (adjustId) {
                case ADJUST_FACE_CANTHUS:
                    return adjustRecord.canthus == 1;
                case ADJUST_FACE_JAW:
                    return adjustRecord.jaw == 1;
                case ADJUST_FACE_EYE:
                    return adjustRecord.eye == 1;
                case ADJUST_FACE_NOSE:
                    return adjustRecord.nose == 1;
                case ADJUST_FACE_FOREHEAD:
                    return adjustRecord.foreHead == 1;
                case ADJUST_FACE_FACE_SIZE:
                    return adjustRecord.face == 1;
                case ADJUST_FACE_CUTFACE:
                    return adjustRecord.cutFace == 1;
                case ADJUST_FACE_CHEEKBONE:
                    return adjustRecord.cheekbone == 1;
                case ADJUST_FACE_MANDIBLE:
                    return adjustRecord.mandible == 1;
                case ADJUST_FACE_SLENDER_NOSE:
                    return adjustRecord.slenderNose == 1;
                case ADJUST_FACE_MOUTH:
                    return adjustRecord.mouth == 1;
                case ADJUST_FACE_SMILE_ON_LIPS:
                    return adjustRecord.smileOnLips == 1;
                case ADJUST_FACE_BASE:
                    return adjustRecord.base == 1;
                default:
                    return true;
            }
        }
    }

    /**
     * item.mId is the record id looked up. For example, an adjusted eye control with eyeLevel 35
     * gives "0.35", and 150 gives "1.50". Skin formats the passed value instead of a field of
     * item. A null item, a control not counted as adjusted, or an id with no case all give "200".
     */
    public final String formatValue(int value, FaceDecorateParams item, int adjustId) {
        if (item == null) {
            return "200";
        } else if (isAdjusted(item.mId, adjustId)) {
            DecimalFormat format = new DecimalFormat("0.00");
            switch (adjustId) {
                case ADJUST_FACE_CANTHUS:
                    return format.format(item.canthusLevel / 100.0f);
                case ADJUST_FACE_JAW:
                    return format.format(item.jawLevel / 100.0f);
                case ADJUST_FACE_EYE:
                    return format.format(item.eyeLevel / 100.0f);
                case ADJUST_FACE_NOSE:
                    return format.format(item.noseLevel / 100.0f);
                case ADJUST_FACE_FOREHEAD:
                    return format.format(item.foreheadLevel / 100.0f);
                case ADJUST_FACE_FACE_SIZE:
                    return format.format(item.faceLevel / 100.0f);
                case ADJUST_FACE_CUTFACE:
                    return format.format(item.cutFaceLevel / 100.0f);
                case ADJUST_FACE_CHEEKBONE:
                    return format.format(item.cheekboneLevel / 100.0f);
                case ADJUST_FACE_MANDIBLE:
                    return format.format(item.mandibleLevel / 100.0f);
                case ADJUST_FACE_SLENDER_NOSE:
                    return format.format(item.slenderNoseLevel / 100.0f);
                case ADJUST_FACE_MOUTH:
                    return format.format(item.mouthLevel / 100.0f);
                case ADJUST_FACE_SMILE_ON_LIPS:
                    return format.format(item.smileOnLipsLevel / 100.0f);
                case ADJUST_FACE_BASE:
                    return format.format(item.baseLevel / 100.0f);
                case ADJUST_FACE_SKIN:
                    return format.format(value / 100.0f);
                default:
                    return "200";
            }
        } else {
            return "200";
        }
    }

    /**
     * Inner, non-static class, so each instance is tied to the enclosing singleton. markAdjusted
     * sets fields to 0 or 1. The copy in load stores level values in them, and isAdjusted counts a
     * field as adjusted only when it equals 1.
     */
    public final class AdjustRecord {

        int base;
        int eye;
        int face;
        int jaw;
        int nose;
        int foreHead;
        int canthus;
        int cutFace;
        int cheekbone;
        int mandible;
        int slenderNose;
        int mouth;
        int smileOnLips;

        /**
         * Filter resource id; it is also the key of this record in the map.
         */
        long id;
    }


}
