/*
 * Fetches a JSON camera configuration from a URL and copies each known field into the camera
 * preference store under a "sys_" key, using a default for each field that is missing. start()
 * queues one asynchronous request. ConfigCallback logs failures and, on a response, parses the
 * body and writes the values. The caller gets no result, so other code sees the outcome only
 * through the stored preferences once the callback has run.
 */
package com.sollanor.fuport.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.config.AppContext;
import com.lm.camerabase.common.Supplier;

public final class CdnConfigRequester {

    /**
     * The address requested by start(), set once by the constructor.
     */
    String url;

    public CdnConfigRequester(String url) {
        this.url = url;
    }

    /** Requests the camera configuration; the answer is applied on OkHttp's thread. */
    public void start() {
        // A new client is built for each call, and enqueue returns at once, so start() never
        // blocks and never reports a result or an error to its caller.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new ConfigCallback(this));
    }

    /**
     * Keeps a reference to the requester but reads nothing from it; all the work happens in the
     * callbacks.
     */
    static final class ConfigCallback implements Callback {
        final CdnConfigRequester requester;

        ConfigCallback(CdnConfigRequester requester) {
            this.requester = requester;
        }

        @Override
        public final void onFailure(@NonNull Call call, @NonNull IOException e) {
            // Network failures are only logged, so the stored preferences keep their previous
            // values.
            Logger.w("CDNConfigRequester", "onFailure: ", e);
        }

        @Override
        public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            Logger.i("CDNConfigRequester", "onResponse: response = " + response);
            ResponseBody body = response.body();
            if (body == null) {
                Logger.w("CDNConfigRequester", "onResponse: response body == null");
                return;
            }
            // string() reads the whole body into memory, and a body can be read only once.
            String result = body.string();
            // An empty body writes nothing and leaves the earlier values in place.
            if (!TextUtils.isEmpty(result)) {
                try {
                    Logger.i("CDNConfigRequester", "result: " + result);
                    // Only this parse can throw JSONException, since the opt methods below return
                    // defaults instead of throwing. Malformed text therefore writes nothing, and a
                    // parsed object runs every write that follows.
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt falls back to the given default when a key is absent. For example, a
                    // body of {} stores 0 for sensor focus, 50 for the sdcard threshold and 1 for
                    // the other int flags.
                    int sensorFocus = jsonObject.optInt("enable_sensor_focus", 0);
                    CameraPrefs.INSTANCE.setInt("sys_enable_sensor_focus", sensorFocus);
                    int hqCapture = jsonObject.optInt("enable_hq_capture_config", 1);
                    CameraPrefs.INSTANCE.setInt("sys_enable_hq_capture_config", hqCapture);
                    int mtkZsd = jsonObject.optInt("enable_mtk_zsd_config", 1);
                    CameraPrefs.INSTANCE.setInt("sys_enable_mtk_zsd_config", mtkZsd);
                    int previewBufferOpt = jsonObject.optInt("enable_preview_buffer_opt", 1);
                    CameraPrefs.INSTANCE.setInt("sys_preview_buffer_opt", previewBufferOpt);
                    int showBeautySwitcher = jsonObject.optInt("show_beauty_swicher_item", 1);
                    CameraPrefs.INSTANCE.setInt("sys_show_beauty_swicher_item", showBeautySwitcher);
                    // 用户点击过美颜开关后保留本地设置
                    int beautyOpt = showBeautySwitcher == 0 ? 0
                            : CameraPrefs.INSTANCE.getInt("sys_beauty_be_clicked", 0) == 0
                            ? jsonObject.optInt("enable_beauty_opt", 1)
                            : CameraPrefs.INSTANCE.getInt("sys_enable_beauty_opt", 1);
                    // For example, with show_beauty_swicher_item 1 and sys_beauty_be_clicked 0,
                    // the stored value is enable_beauty_opt from the response, default 1. If the
                    // switch item is 0, the stored value is 0 regardless.
                    CameraPrefs.INSTANCE.setInt("sys_enable_beauty_opt", beautyOpt);
                    int sdcardThreshold = jsonObject.optInt("sdcard_memory_threshold", 50);
                    CameraPrefs.INSTANCE.setInt("sys_sdcard_memory_threshold", sdcardThreshold);
                    // Read here but stored only later, after the camera2 supplier has been
                    // replaced.
                    int rgbDecode = jsonObject.optInt("enable_rgb_decode", 1);
                    String optString = jsonObject.optString("unsupported_zsd_mtk_platforms_config");
                    if (optString != null) {
                        CameraPrefs.INSTANCE.setString("sys_unsupported_zsd_mtk_platforms", optString);
                    }
                    // Boolean fields are stored as ints, 1 for true and 0 for false; an absent key
                    // counts as true.
                    CameraPrefs.INSTANCE.setInt("sys_enable_tj_compress_v2", jsonObject.optBoolean("enable_tj_compress_v2", true) ? 1 : 0);
                    CameraPrefs.INSTANCE.setInt("sys_gray_cam2", jsonObject.optBoolean("gray_camera_2", true) ? 1 : 0);
                    // Replaces the shared camera2 supplier with one that always yields false,
                    // whatever gray_camera_2 held. Readers of AppContext.settings see the new
                    // supplier from this point on.
                    AppContext.settings.camera2Enabled = new Supplier() {
                        @Override
                        public final Object get() {
                            return Boolean.FALSE;
                        }
                    };
                    CameraPrefs.INSTANCE.setInt("sys_enable_rgb_decode", rgbDecode);
                    CameraPrefs.INSTANCE.setInt("sys_enable_new_preview_size_calc", jsonObject.optBoolean("enable_preview_new_calc", true) ? 1 : 0);
                } catch (JSONException e) {
                    Logger.w("CDNConfigRequester", "onResponse: ", e);
                }
            } else {
                Logger.i("CDNConfigRequester", "onResponse: result is empty!");
            }
        }
    }
}
