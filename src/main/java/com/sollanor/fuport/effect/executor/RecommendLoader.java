/*
 * Requests the recommended effect group from the server and hands it to a single listener. update
 * sends the platform, the stored resource version and the app version code.
 * RecommendResponseHandler parses data.rec into an EffectGroupInfo and reports it with the
 * rec_icon_loc position. It reports a failure when parsing fails, when the group has no items, or
 * when the request errors.
 */
package com.sollanor.fuport.effect.executor;

import com.alibaba.fastjson.JSON;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectGroupInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.request.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLoader {
    final String TAG = RecommendLoader.class.getSimpleName();
    /**
     * This is the same key that EffectUpdateExecutor sets to the resource version after a
     * successful update, so both requests send the same version.
     */
    private int versionKey = 20204;

    RecommendListener listener;

    public interface RecommendListener {
        // 精选页load 到数据
        void onLoaded(EffectGroupInfo effectGroupInfo, int firstHot);

        // 精选也load 数据失败
        void onLoadFailed();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null silences the results.
     */
    public final void setListener(RecommendListener recommendListener) {
        this.listener = recommendListener;
    }

    public final void update() {
        Map<String, Object> params = new HashMap();
        params.put("pf", String.valueOf(FuCore.getCore().getPlatform()));
        params.put("resource_version", SettingsStore.CameraPrefs.INSTANCE.getInt(this.versionKey, 0));
        params.put("vr", String.valueOf(Constants.VERSION_CODE));
        NetworkRequest request = new NetworkRequest(UrlHostManagerV2.recommendEffectResourcesUrl, params, null);
        NetworkManager.getInstance().send(request, new RecommendResponseHandler());
    }

    final class RecommendResponseHandler implements NetworkRequest.NetworkRequestCallback {

        @Override
        public final void onSuccess(NetworkRequest request, JSONObject response) {
            EffectGroupInfo effectGroupInfo = null;
            int iconLocation = -1;

            try {
                String jsonString;
                JSONObject data = response.getJSONObject("data");
                jsonString = data.getJSONObject("rec").toString();
                effectGroupInfo = JSON.parseObject(jsonString, EffectGroupInfo.class);
                // rec_icon_loc is optional, and the listener gets -1 when it is absent.
                iconLocation = data.optInt("rec_icon_loc", -1);

                Logger.d(TAG, "get location =  " + iconLocation);
            } catch (JSONException e) {
                // the recommend group stays empty and is reported as a failure below
            }

            // A null group or a group with null or empty items counts as a failure, the same as a
            // parse error; only a group with at least one item reaches onLoaded.
            if (effectGroupInfo == null || effectGroupInfo.getItems() == null || effectGroupInfo.getItems().size() <= 0) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
                Logger.d(TAG, "load recommend struct faild, error code = 1002");
            } else {
                if (listener != null) {
                    listener.onLoaded(effectGroupInfo, iconLocation);
                }

                Logger.i(TAG, "load recommend struct success");
            }
        }

        @Override
        public final void onError(JSONObject response) {
            int ret;
            if (response != null) {
                // The ret code, which defaults to 1001, only goes to the log; the listener gets
                // onLoadFailed without it.
                ret = response.optInt("ret", 1001);
                Logger.i(TAG, "error: " + response);
            } else {
                ret = 1001;
            }

            if (listener != null) {
                listener.onLoadFailed();
            }

            Logger.d(TAG, "load recommend struct faild, error code = " + ret);
        }
    }

}
