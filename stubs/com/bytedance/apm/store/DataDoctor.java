// Stand-in for the APM SDK's data doctor, which traces each record through storage and upload:
// logs each event in debug mode.
package com.bytedance.apm.store;

import android.util.Log;

import com.bytedance.apm.AppConfig;

import org.json.JSONObject;

public final class DataDoctor {
    public static final class Holder {
        public static final DataDoctor INSTANCE = new DataDoctor();
    }

    public void handleEvent(String event, JSONObject data) {
        if (AppConfig.isDebugMode()) {
            Log.d("DataDoctor", event + " " + data);
        }
    }
}
