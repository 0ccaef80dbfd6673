/*
 * SvrDeviceInfo.init reads getConfigJson and calls applyCameraParams. CompatibilityUpdater uses
 * getCompatUrl, request and the Callback, then applyCameraParams and notifyDeviceInfoUpdate.
 * LoginGuideDialog reads isGrayCam2 and isEmui. onSuccess may receive null, which the updater
 * treats like an error.
 */
package com.sollanor.fuport.compatibility;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the device compatibility module needs from the app: its context, the config URL and the
 * network, the stored config, two device switches, and where updates and camera params go.
 */
public interface CompatHost {
    Context getContext();

    String getCompatUrl();

    void request(String url, Map<String, Object> params, Callback callback);

    String getConfigJson();

    boolean isGrayCam2();

    boolean isEmui();

    void notifyDeviceInfoUpdate();

    void applyCameraParams(DeviceParams params, CameraConfig config);

    interface Callback {
        void onSuccess(JSONObject json);

        void onError();
    }
}
