/*
 * Forwards monitoring records to the DataDoctor singleton, making one handleEvent call per record
 * and tagging each with an event name for where it is in its lifecycle. Batch payloads are JSON
 * objects whose "data" array is walked before their "timer" array. reportSendResult first writes
 * the send outcome into each item's nested "DATA_DOCTOR" object and then dispatches the item.
 */
package com.bytedance.apm.store;

import com.bytedance.apm.model.DataRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataRecordUtils {
    /**
     * The list must be non-null, since its size is read before anything else; only loadRecords
     * accepts null.
     */
    public static void saveRecords(List<DataRecord> list) {
        if (list.size() > 0) {
            for (DataRecord dataRecord : list) {
                DataDoctor.Holder.INSTANCE.handleEvent("DATA_SAVE_TO_DB", dataRecord.data);
            }
        }
    }

    /**
     * A null or empty list dispatches nothing.
     */
    public static void loadRecords(List<DataRecord> list) {
        if (list != null && list.size() > 0) {
            for (DataRecord dataRecord : list) {
                DataDoctor.Holder.INSTANCE.handleEvent("DATA_GET_FROM_DB", dataRecord.data);
            }
        }
    }

    public static void saveToSendDb(JSONObject json) {
        dispatchBatch(json, "DATA_SAVE_TO_SEND_DB");
    }

    /**
     * A null json is ignored. If an element is not a JSONObject, getJSONObject throws and the
     * outer catch ends the whole walk. For example, with three data items where index 1 is a
     * string, only item 0 is dispatched and no timer items are sent.
     */
    public static void dispatchBatch(JSONObject json, String event) {
        if (json != null) {
            try {
                JSONArray dataArray = json.optJSONArray("data");
                JSONArray timerArray = json.optJSONArray("timer");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        DataDoctor.Holder.INSTANCE.handleEvent(event, item);
                    }
                }
                if (timerArray != null) {
                    for (int i = 0; i < timerArray.length(); i++) {
                        JSONObject item = timerArray.getJSONObject(i);
                        DataDoctor.Holder.INSTANCE.handleEvent(event, item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Tags each item's doctor info with the send result and url before dispatching it.
    public static void reportSendResult(JSONObject json, int result, String url) {
        // There is no null check, so a null json throws inside the try, is caught, and nothing is
        // dispatched.
        try {
            JSONArray dataArray = json.optJSONArray("data");
            JSONArray timerArray = json.optJSONArray("timer");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    // An item without a "DATA_DOCTOR" object is still dispatched as DATA_SEND_END,
                    // just without the result and url fields.
                    try {
                        JSONObject doctor = item.getJSONObject("DATA_DOCTOR");
                        doctor.put("DATA_SEND_RESULT", result);
                        doctor.put("DATA_SEND_URL", url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DataDoctor.Holder.INSTANCE.handleEvent("DATA_SEND_END", item);
                }
            }
            // Timer items are stamped the same way, and only after every data item has been
            // dispatched.
            if (timerArray != null) {
                for (int i = 0; i < timerArray.length(); i++) {
                    JSONObject item = timerArray.getJSONObject(i);
                    try {
                        JSONObject doctor = item.getJSONObject("DATA_DOCTOR");
                        doctor.put("DATA_SEND_RESULT", result);
                        doctor.put("DATA_SEND_URL", url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DataDoctor.Holder.INSTANCE.handleEvent("DATA_SEND_END", item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
