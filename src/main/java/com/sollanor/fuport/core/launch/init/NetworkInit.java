/*
 * Gives the device-compatibility component a host object at startup. The host exposes the context
 * and config URL, and performs network requests through the network manager. It supplies the
 * stored config JSON and a few device and setting checks, broadcasts device-info updates, and
 * writes received camera parameters into CameraFlags. One instance is shared by the compat factory
 * and the config holder.
 */
package com.sollanor.fuport.core.launch.init;

import android.content.Context;
import android.os.Looper;

import com.sollanor.fuport.common.events.UpdateDeviceInfoEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.compatibility.CameraConfig;
import com.sollanor.fuport.compatibility.CompatConfigHolder;
import com.sollanor.fuport.compatibility.CompatFactory;
import com.sollanor.fuport.compatibility.CompatHost;
import com.sollanor.fuport.compatibility.DeviceParams;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.lm.camerabase.utils.CameraFlags;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DeviceInfo;

import java.util.Map;

import org.json.JSONObject;

public class NetworkInit extends ModuleInit {
    @Override
    protected void onInit(final Context context) {

        CompatHost host = new CompatHost() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getCompatUrl() {
                return UrlHostManagerV2.compatibleConfigUrl;
            }

            @Override
            public void request(String url, Map<String, Object> params, final CompatHost.Callback callback) {
                // The request is built with the main thread's Looper.
                NetworkRequest request = new NetworkRequest(url, params, Looper.getMainLooper());
                NetworkManager.getInstance().request(request, new NetworkRequest.NetworkRequestCallback() {
                    @Override
                    public void onSuccess(NetworkRequest networkRequest, JSONObject jsonObject) {
                        // A null callback is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        if (callback != null) {
                            // The error JSON is not passed on; the callback only learns that the
                            // request failed.
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public String getConfigJson() {
                // Returns the stored compatibility config JSON read from the settings store.
                return SettingsStore.CameraPrefs.INSTANCE.getString(1);
            }

            @Override
            public boolean isGrayCam2() {
                // Only a stored value of exactly 1 enables this; the default of 0 disables it.
                return SettingsStore.CameraPrefs.INSTANCE.getInt("sys_gray_cam2", 0) == 1;
            }

            @Override
            public boolean isEmui() {
                return DeviceInfo.isHuawei();
            }

            @Override
            public void notifyDeviceInfoUpdate() {
                EventBus.getInstance().dispatch(new UpdateDeviceInfoEvent());
            }

            @Override
            public void applyCameraParams(DeviceParams params, CameraConfig config) {
                // directionCw and twelveDegree come from the camera config; the other four flags
                // come from the device params.
                CameraFlags.flagA = params.flagA;
                CameraFlags.flagB = params.flagB;
                CameraFlags.flagC = params.flagC;
                CameraFlags.directionCw = config.directionCw;
                CameraFlags.twelveDegree = config.twelveDegree;
                CameraFlags.flagD = params.flagD;
            }
        };
        // The chained assignment stores the same host in the factory and then in the holder, so
        // both refer to one instance.
        CompatConfigHolder.config = CompatFactory.Holder.INSTANCE.host = host;
    }
}
