/*
 * tryUpdate sends the device model, manufacturer and SDK level to the host's compat URL through
 * CompatHost.request. The CompatibilityHelper flag guards it: the flag is set before sending and
 * cleared on an error or on a reply without "data". After a success the flag stays set, so later
 * calls do nothing until setChecked(false) is called.
 */
package com.sollanor.fuport.compatibility.update;

import android.os.Build;
import android.text.TextUtils;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.compatibility.CompatFactory;
import com.sollanor.fuport.compatibility.CompatHost;
import com.sollanor.fuport.compatibility.CompatibilityHelper;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for this device model's compatibility config (once per check the camera screen
 * starts), stores it where the host reads it at start (camera setting 1), applies it to
 * {@link SvrDeviceInfo} and tells the host.
 */
public final class CompatibilityUpdater {
    public static final CompatibilityUpdater INSTANCE = new CompatibilityUpdater();

    public void tryUpdate() {
        final CompatHost host = CompatFactory.Holder.INSTANCE.host;
        if (host == null || TextUtils.isEmpty(host.getCompatUrl()) || CompatibilityHelper.isChecked()) {
            return;
        }
        // Set before the reply arrives, so calls made while the request is outstanding return
        // early.
        CompatibilityHelper.setChecked(true);
        Map<String, Object> params = new HashMap<>();
        params.put("model", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("sdk", Build.VERSION.SDK_INT);
        host.request(host.getCompatUrl(), params, new CompatHost.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null reply, or one without a "data" object, counts as a failure and clears the
                // flag, so the next call asks again.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data == null) {
                    CompatibilityHelper.setChecked(false);
                    return;
                }
                // Saved before parsing, so the stored copy is the raw reply even if some of its
                // fields fail to convert.
                SettingsStore.CameraPrefs.INSTANCE.setString(1, data.toString());
                SvrDeviceInfo.INSTANCE.parse(data);
                host.applyCameraParams(SvrDeviceInfo.deviceParams, SvrDeviceInfo.cameraConfig);
                // Called after the sections have been applied, so the host is told only once the
                // new values are in place.
                host.notifyDeviceInfoUpdate();
            }

            @Override
            public void onError() {
                CompatibilityHelper.setChecked(false);
            }
        });
    }
}
