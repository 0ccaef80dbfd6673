// Stand-in for the analytics SDK's AppLog (outside SDK, not served; the analytics service is
// not rebuilt): events go to android.util.Log, common params come from NetUtil, ids from the
// device register.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONObject;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static volatile ILogSessionHook sSessionHook;

    private AppLog() {
    }

    public interface ILogSessionHook {
        void onLogSessionStart(long sessionId);

        void onLogSessionBatchEvent(long sessionId, String session, JSONObject appLog);

        void onLogSessionTerminate(long sessionId, String session, JSONObject appLog);
    }

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();

        boolean getRecoverySwitch();

        boolean getEventV3Switch();
    }

    public interface ConfigUpdateListener {
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);
    }

    public interface ConfigUpdateListenerEnhanced extends ConfigUpdateListener {
        void handleConfigUpdate(JSONObject config);
    }

    public static void setSessionHook(ILogSessionHook hook) {
        sSessionHook = hook;
    }

    public static void setUseGoogleAdId(boolean use) {
    }

    public static String addCommonParams(String url, boolean isApi) {
        return NetUtil.addCommonParams(url, isApi);
    }

    public static String getClientId() {
        return DeviceRegisterManager.getClientUDID();
    }

    public static JSONObject getHeaderCopy() {
        return TeaAgent.getHeaderCopy();
    }

    public static void tryWaitDeviceInit() {
        DeviceRegisterManager.tryWaitDeviceIdInit();
    }

    public static void onEvent(Context context, String category, String tag) {
        Log.d(TAG, "event " + category + "/" + tag);
    }

    public static void onEvent(Context context, String tag, String label, String category, long value,
            long extValue, JSONObject extJson) {
        Log.d(TAG, "event " + category + "/" + tag + "/" + label + " " + value + " " + extValue + " " + extJson);
    }
}
