/*
 * Builds the tracker setting from a Config: flags are copied first, then the settings JSON is
 * parsed, which can override isEnable and fills the app id and a per-key JSON map. parseSettings
 * is public and may run again; each run clears and refills the map.
 */
package com.bytedance.android.ad.adtracker.setting;

import android.text.TextUtils;

import com.bytedance.android.ad.adtracker.log.ExceptionLogger;
import com.bytedance.android.ad.adtracker.log.TrackLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class AdTrackerSetting extends BaseSetting {

    public static final class Config {

        public boolean isEnable;

        public boolean isDebug = false;

        public boolean logEnabled = false;

        public JSONObject settings;

        String mUserAgent;
    }

    public boolean isDebug;
    public String mUserAgent;

    private Map<String, JSONObject> settingsMap;
    private boolean logEnabled;
    private String mAppId;
    private Config config;

    /**
     * The byte argument is ignored and only selects this public overload.
     */
    public AdTrackerSetting(Config config, byte ignored) {
        this(config);
    }

    private AdTrackerSetting(final Config config) {
        super();
        this.config = config;
        this.isEnable = config.isEnable;
        this.isDebug = config.isDebug;
        this.logEnabled = config.logEnabled;
        this.mUserAgent = config.mUserAgent;
        // Runs after the config flags, so is_enable in the JSON wins: config.isEnable false with
        // settings {"appid":"a"} ends with isEnable true, since the missing key defaults to true.
        // A null settings object keeps the config value.
        parseSettings(config.settings);
    }

    @Override
    public final void parseSettings(JSONObject settingsObj) {
        super.parseSettings(settingsObj);
        if (settingsObj == null) {
            return;
        }

        try {
            mAppId = settingsObj.optString("appid");

            // Created lazily because parseSettings first runs from the constructor, and the field
            // has no initializer.
            if (settingsMap == null) {
                settingsMap = new HashMap<>();
            }
            settingsMap.clear();
            JSONObject settings = settingsObj.optJSONObject("settings");
            if (settings != null) {
                Iterator<String> keys = settings.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        JSONObject value = settings.optJSONObject(key);
                        settingsMap.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.report();
            TrackLog.decorateWithCaller(e.getMessage());
        }
    }
}
