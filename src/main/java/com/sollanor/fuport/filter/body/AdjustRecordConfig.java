/*
 * Caches body adjustment records, one per filter resource id, in a process-wide map. loadRecords
 * reads a JSON string from the camera preferences and uses parseRecord to turn each listed
 * filter's entry into a record. getOrCreate returns a cached record or adds a zeroed one, and
 * toJson writes a record out with the keys parseRecord reads.
 */
package com.sollanor.fuport.filter.body;

import android.text.TextUtils;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustRecordConfig {
    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance, so only the
     * first calls take the class lock.
     */
    private static volatile AdjustRecordConfig instance;
    HashMap<Long, AdjustRecord> records = new HashMap<>();

    public final class AdjustRecord {
        int base;
        int bigBreast;
        int bigHip;
        long id;
        int longLeg;
        int smallHead;
        int swanNeck;
        int thinArm;
        int thinLeg;
        int thinWaist;

        public AdjustRecord() {
        }
    }

    public static AdjustRecordConfig getInstance() {
        if (instance == null) {
            synchronized (AdjustRecordConfig.class) {
                if (instance == null) {
                    instance = new AdjustRecordConfig();
                }
            }
        }
        return instance;
    }

    private AdjustRecordConfig() {
    }

    /**
     * Does nothing for a null or empty list or an empty preference. Otherwise each listed filter
     * gets a record, even one with no stored data, and it replaces any record already held for
     * that id.
     */
    public final void loadRecords(List<FilterInfo> list) {
        if (list != null && !list.isEmpty()) {
            String string = SettingsStore.CameraPrefs.INSTANCE.getString("sys_body_adjust_record", "");
            if (TextUtils.isEmpty(string)) {
                Logger.i("FaceAdjustRecordConfig", "empty record");
                return;
            }
            try {
                // The per-filter map is nested as a string under allItemData. If that key is
                // absent, the empty string fails to parse, the catch logs it and nothing is added.
                String allItemData = new JSONObject(string).optString("allItemData", "");
                JSONObject itemsObject = new JSONObject(allItemData);
                for (FilterInfo filterInfo : list) {
                    long resourceId = filterInfo.getResourceId();
                    // Entries are keyed by the decimal id, so id 1024 reads key "1024"; a missing
                    // key gives an all-zero record.
                    this.records.put(Long.valueOf(resourceId), parseRecord(resourceId, itemsObject.optString(String.valueOf(resourceId), "")));
                }
            } catch (JSONException e) {
                Logger.e("FaceAdjustRecordConfig", "init failed:%s", e.getMessage());
            }
        }
    }

    /**
     * Later calls for the same id return the same instance, so callers edit the cached record in
     * place.
     */
    final AdjustRecord getOrCreate(long id) {
        if (!this.records.containsKey(Long.valueOf(id))) {
            AdjustRecord adjustRecord = new AdjustRecord();
            adjustRecord.id = id;
            this.records.put(Long.valueOf(id), adjustRecord);
            return adjustRecord;
        }
        return this.records.get(Long.valueOf(id));
    }

    /**
     * Writes id as well as the keys parseRecord reads; parseRecord ignores it and uses the id it
     * is given.
     */
    static String toJson(AdjustRecord adjustRecord) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", adjustRecord.id);
            jSONObject.put("adjustBase", adjustRecord.base);
            jSONObject.put("adjustSmallHead", adjustRecord.smallHead);
            jSONObject.put("adjustThinLeg", adjustRecord.thinLeg);
            jSONObject.put("adjustLongLeg", adjustRecord.longLeg);
            jSONObject.put("adjustThinWaist", adjustRecord.thinWaist);
            jSONObject.put("adjustBigBreast", adjustRecord.bigBreast);
            jSONObject.put("adjustBigHip", adjustRecord.bigHip);
            jSONObject.put("adjustThinArm", adjustRecord.thinArm);
            jSONObject.put("adjustSwanNeck", adjustRecord.swanNeck);
        } catch (JSONException e) {
            Logger.e("FaceAdjustRecordConfig", "get json str error:%s", e.getMessage());
        }
        return jSONObject.toString();
    }

    /**
     * A missing key leaves that amount at 0, and a malformed string is logged and returns the
     * record with only its id set.
     */
    private AdjustRecord parseRecord(long id, String json) {
        AdjustRecord adjustRecord = new AdjustRecord();
        adjustRecord.id = id;
        if (TextUtils.isEmpty(json)) {
            return adjustRecord;
        }
        try {
            JSONObject jSONObject = new JSONObject(json);
            adjustRecord.base = jSONObject.optInt("adjustBase", 0);
            adjustRecord.smallHead = jSONObject.optInt("adjustSmallHead", 0);
            adjustRecord.thinLeg = jSONObject.optInt("adjustThinLeg", 0);
            adjustRecord.longLeg = jSONObject.optInt("adjustLongLeg", 0);
            adjustRecord.thinWaist = jSONObject.optInt("adjustThinWaist", 0);
            adjustRecord.bigBreast = jSONObject.optInt("adjustBigBreast", 0);
            adjustRecord.bigHip = jSONObject.optInt("adjustBigHip", 0);
            adjustRecord.thinArm = jSONObject.optInt("adjustThinArm", 0);
            adjustRecord.swanNeck = jSONObject.optInt("adjustSwanNeck", 0);
        } catch (JSONException e) {
            Logger.e("FaceAdjustRecordConfig", "get item data from json str error:%s", e.getMessage());
        }
        return adjustRecord;
    }
}
