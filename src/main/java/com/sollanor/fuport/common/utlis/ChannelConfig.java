/*
 * Loads the app's distribution channel settings once per process: a JSON block read from the
 * installed APK file, with a properties file from the assets as the second source. getInstance
 * builds the single instance under double-checked locking, and getValue looks a key up in the JSON
 * when it was loaded and in the properties otherwise.
 */
package com.sollanor.fuport.common.utlis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.ApkUtils;

import java.util.Properties;

import org.json.JSONObject;

public class ChannelConfig {
    private static volatile ChannelConfig instance;
    private JSONObject channelJson;
    private Properties properties = new Properties();

    /**
     * Null when the application info is missing or reading it throws.
     */
    private static String getApkPath(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable th) {
            return null;
        }
    }

    private static JSONObject loadChannelJson(Context context) {
        try {
            // Every failure, whether no channel block, bad JSON or an empty channel field, returns
            // null and leaves getValue to the properties.
            String readChannelFromApk = ApkUtils.readChannelFromApk(getApkPath(context));
            if (TextUtils.isEmpty(readChannelFromApk)) {
                Logger.d("TtProperties", "apk channel info is null");
                return null;
            }
            JSONObject jSONObject = new JSONObject(readChannelFromApk);
            if (!isValidChannelJson(jSONObject)) {
                return null;
            }
            Logger.d("TtProperties", jSONObject.toString());
            return jSONObject;
        } catch (Throwable th) {
            Logger.d("TtProperties", th.getMessage(), th);
            return null;
        }
    }

    private static boolean isValidChannelJson(JSONObject jSONObject) {
        try {
            return !TextUtils.isEmpty(jSONObject.getString("channel"));
        } catch (Throwable th) {
            Logger.d("TtProperties", th.getMessage(), th);
            return false;
        }
    }

    /**
     * Only the first call's context is used.
     */
    public static ChannelConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelConfig.class) {
                if (instance == null) {
                    instance = new ChannelConfig(context);
                }
            }
        }
        return instance;
    }

    final Object getValue(String str) {
        try {
            // Once the JSON is loaded the properties are never consulted, even for keys it lacks:
            // JSONObject.get throws on a missing key and the catch returns null.
            return this.channelJson != null ? this.channelJson.get(str) : this.properties.containsKey(str) ? this.properties.get(str) : null;
        } catch (Exception unused) {
            return null;
        }
    }

    private ChannelConfig(Context context) {
        try {
            this.channelJson = loadChannelJson(context);
            // A missing ss.properties is swallowed, leaving properties empty while a JSON already
            // loaded is kept.
            this.properties.load(context.getApplicationContext().getAssets().open("ss.properties"));
        } catch (Exception unused) {
        }
    }

}
