// Stand-in for the device register SDK's RegisterServiceController (outside SDK, not served; the
// register server is not rebuilt). It keeps the ids in the SharedPreferences that AppLogConstants
// names: the client UDID is made once on the device (a random UUID) and the open UDID is the
// ANDROID_ID. In place of the register server's answer, a device without a device id gets a device
// id and an install id made on the device (random numbers) when the register starts or is asked
// to update, and the update listeners are told of them, as after a registration.
package com.ss.android.deviceregister.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.deviceregister.PreInstallChannelCallback;
import com.ss.android.deviceregister.base.AppLogConstants;
import com.ss.android.deviceregister.base.ICustomMonitor;
import com.ss.android.deviceregister.base.ILogDepend;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterServiceController {
    private static final Bundle sCustomHeader = new Bundle();
    private static final List<DeviceRegisterManager.OnDeviceConfigUpdateListener> sListeners =
            new CopyOnWriteArrayList<>();
    private static volatile long sLastActivityTime;
    private static volatile ICustomMonitor sCustomMonitor;
    private static volatile ILogDepend sLogDepend;
    private static volatile PreInstallChannelCallback sPreInstallChannelCallback;

    private final Context mContext;

    public RegisterServiceController(Context context) {
        mContext = context;
    }

    public static synchronized void addCustomHeader(Bundle header) {
        sCustomHeader.putAll(header);
    }

    public static void addOnDeviceRegisterConfigUpdateListener(DeviceRegisterManager.OnDeviceConfigUpdateListener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    public static void onUpdateActivityTime() {
        sLastActivityTime = System.currentTimeMillis();
    }

    public static void setCustomMonitor(ICustomMonitor monitor) {
        sCustomMonitor = monitor;
    }

    public static void setILogDepend(ILogDepend logDepend) {
        sLogDepend = logDepend;
    }

    public static void setPreInstallChannelCallback(PreInstallChannelCallback callback) {
        sPreInstallChannelCallback = callback;
    }

    /** Nothing to wait for: no register request is ever in flight. */
    public static void tryWaitDeviceInit(Context context) {
    }

    private SharedPreferences main() {
        return mContext.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE);
    }

    /** Makes the on-device ids, tells the listeners whether a device id was stored, then registers. */
    public void init() {
        SharedPreferences prefs = main();
        SharedPreferences.Editor editor = prefs.edit();
        if (TextUtils.isEmpty(prefs.getString("clientudid", null))) {
            editor.putString("clientudid", UUID.randomUUID().toString());
        }
        String openUdid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(openUdid)) {
            editor.putString("openudid", openUdid);
            mContext.getSharedPreferences(AppLogConstants.getDeviceParamsSpName(), Context.MODE_PRIVATE)
                    .edit().putString("openudid", openUdid).apply();
        }
        editor.apply();
        boolean hasDid = !TextUtils.isEmpty(getDeviceId());
        for (DeviceRegisterManager.OnDeviceConfigUpdateListener listener : sListeners) {
            listener.onDidLoadLocally(hasDid);
        }
        tryUpdateDeviceId();
    }

    public String getDeviceId() {
        return main().getString("device_id", "");
    }

    public String getInstallId() {
        return main().getString("install_id", "");
    }

    public String getOpenUdid() {
        return main().getString("openudid", "");
    }

    public String getClientUDID() {
        return main().getString("clientudid", "");
    }

    public void saveAppTrack(Context context, String appTrack) {
        main().edit().putString("app_track", appTrack).apply();
    }

    /** Registers a device that has no device id: makes its ids and tells the listeners. */
    public void tryUpdateDeviceId() {
        if (!TextUtils.isEmpty(getDeviceId())) {
            return;
        }
        String did = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        String iid = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        main().edit().putString("device_id", did).putString("install_id", iid).apply();
        for (DeviceRegisterManager.OnDeviceConfigUpdateListener listener : sListeners) {
            listener.onDeviceRegistrationInfoChanged(did, iid);
        }
    }

    public void updateDeviceInfo() {
    }

    public void stop() {
    }
}
