// Stand-in for the analytics SDK's TeaAgent (outside SDK, not served; the analytics and A/B
// services are not rebuilt): keeps the config it is started with, starts the device register,
// tells the config update listener when the register gives new ids, hands ids and SSIDs on from
// the device register, and builds the request header from the app values.
package com.ss.android.common.applog;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.AppContext;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class TeaAgent {
    private static volatile TeaConfig sConfig;
    private static volatile AppLog.ConfigUpdateListener sConfigUpdateListener;

    private TeaAgent() {
    }

    public static void init(TeaConfig config) {
        sConfig = config;
        NetUtil.setAppContext(config.appContext);
        DeviceRegisterManager.setAppContext(config.appContext);
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(new DeviceRegisterManager.OnDeviceConfigUpdateListener() {
            @Override
            public void onDeviceRegistrationInfoChanged(String did, String iid) {
                AppLog.ConfigUpdateListener listener = sConfigUpdateListener;
                if (listener != null) {
                    listener.onConfigUpdate();
                }
            }

            @Override
            public void onDidLoadLocally(boolean hasDid) {
            }

            @Override
            public void onRemoteConfigUpdate(boolean success, boolean noPermission) {
            }
        });
        DeviceRegisterManager.init(config.context);
    }

    public static void setConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        sConfigUpdateListener = listener;
    }

    public static String getServerDeviceId() {
        return DeviceRegisterManager.getDeviceId();
    }

    public static String getInstallId() {
        return DeviceRegisterManager.getInstallId();
    }

    public static String getClientUDID() {
        return DeviceRegisterManager.getClientUDID();
    }

    public static void getSSIDs(Map<String, String> ssids) {
        DeviceRegisterManager.getSSIDs(ssids);
    }

    public static String getAbSDKVersion() {
        return "";
    }

    public static JSONObject getHeaderCopy() {
        TeaConfig config = sConfig;
        if (config == null) {
            return null;
        }
        JSONObject header = new JSONObject();
        try {
            AppContext app = config.appContext;
            if (app != null) {
                header.put("aid", app.getAid());
                header.put("app_name", app.getAppName());
                header.put("channel", app.getChannel());
                header.put("app_version", app.getVersion());
                header.put("version_code", app.getVersionCode());
            }
            header.put("device_id", getServerDeviceId());
            header.put("install_id", getInstallId());
            header.put("clientudid", getClientUDID());
            Bundle custom = config.customerHeader;
            if (custom != null) {
                for (String key : custom.keySet()) {
                    header.put(key, custom.get(key));
                }
            }
        } catch (JSONException ignored) {
        }
        return header;
    }

    public static void onActivityCreate(Context context) {
    }

    public static void onResume(Context context) {
        DeviceRegisterManager.onResume();
    }

    public static void onPause(Context context) {
        DeviceRegisterManager.onPause();
    }
}
