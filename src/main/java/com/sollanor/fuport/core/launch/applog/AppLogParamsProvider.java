/*
 * Builds the Bundle of common parameters attached to app-log events. It first restores GPU details
 * from a private SharedPreferences file into GpuInfo's static cache if that cache is empty. It
 * then adds gender from the login service, the user id, several settings-derived values, an open
 * UDID persisted in that same file, GPU renderer and ALU figures, and the notification-permission
 * state. Values that depend on FuCore become empty strings while FuCore is not initialized.
 */
package com.sollanor.fuport.core.launch.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.maya_faceu_android.applog.AppLogService;
import com.android.maya_faceu_android.service_login.ILoginDependService;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.appstate.UserInfo;
import com.sollanor.fuport.common.device.OpenUdidUtils;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.storage.StorageManager;
import com.lm.components.utils.GpuInfo;

import my.maya.android.sdk.service_annotation.ServiceImpl;
import my.maya.android.sdk.service_seek.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

@ServiceImpl(AppLogService.class)
public final class AppLogParamsProvider implements AppLogService {

    public static Bundle collectLogParams(Context applicationContext) {

        Bundle params = new Bundle();
        // The restore runs only while GpuInfo.cachedInfo is null, so at most one successful
        // restore sticks per process. A null context skips this step.
        if (GpuInfo.cachedInfo == null && applicationContext != null) {
            GpuInfo.sAppContext = applicationContext.getApplicationContext();

            SharedPreferences sp = applicationContext.getSharedPreferences("sp_gpu_param_cache", Context.MODE_PRIVATE);
            String json = sp.getString("gpu_param", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    // getString, getInt and getDouble throw JSONException when a key is missing or
                    // mistyped. Any such key therefore aborts the whole restore and leaves
                    // cachedInfo null.
                    JSONObject jo = new JSONObject(json);

                    String renderer = jo.getString("renderer");
                    String version = jo.getString("version");
                    String vendor = jo.getString("vendor");

                    int maxFreq = jo.getInt("maxFreq");
                    int minFreq = jo.getInt("minFreq");
                    int glVersion = jo.getInt("glVer");
                    double alusOrThroughput = jo.getDouble("alusOrThroughput");

                    // All three text fields must be non-empty before the cache is filled. The
                    // numeric fields alone never populate it.
                    if (!TextUtils.isEmpty(renderer) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(vendor)) {
                        GpuInfo.Info jutil_info = new GpuInfo.Info();
                        jutil_info.renderer = renderer;
                        jutil_info.version = version;
                        jutil_info.vendor = vendor;

                        jutil_info.maxFreq = maxFreq;
                        jutil_info.minFreq = minFreq;
                        jutil_info.glVersion = glVersion;
                        jutil_info.alusOrThroughput = alusOrThroughput;
                        GpuInfo.cachedInfo = jutil_info;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        ILoginDependService loginService = ServiceLocator.getService(ILoginDependService.class);
        // Gender stays 0 when no login service is registered or it has no current user.
        int gender = 0;
        if (loginService != null) {
            com.android.maya_faceu_android.service_login.UserInfo userInfo = loginService.getUserInfo();
            if (userInfo != null) {
                gender = userInfo.getGender();
            }
        }
        params.putInt("gender", gender);
        params.putString("user_id", String.valueOf(UserInfo.getUserId()));
        String contactsUploadedKey = "";
        if (FuCore.isInitialized()) {
            // Only a stored value of exactly 1 yields "yes". For example, 0 or 2 both give "no",
            // and an uninitialized FuCore leaves the value as "".
            int uploadStatus = SettingsStore.CameraPrefs.INSTANCE.getInt(52, 0);
            contactsUploadedKey = uploadStatus == 1 ? "yes" : "no";
        }
        params.putString("contacts_uploaded", contactsUploadedKey);

        // When FuCore is initialized but the preference is absent, "is_old" defaults to "0".
        params.putString("is_old", !FuCore.isInitialized() ? "" : FuCore.instance.preferences.getString("is_old", "0"));
        String abtest = "";
        // The abtest value needs both an initialized FuCore and an existing StorageManager
        // instance; otherwise it stays "".
        if (FuCore.isInitialized() && StorageManager.InstanceHolder.INSTANCE != null) {
            abtest = SettingsStore.CameraPrefs.INSTANCE.getString(20157, "");
        }
        params.putString("abtest", abtest);

        SharedPreferences sp = applicationContext.getSharedPreferences("sp_gpu_param_cache", Context.MODE_PRIVATE);
        String openUdid = null;
        if (sp != null) {
            openUdid = sp.getString("open_udid", null);
        }
        // A missing or empty stored value triggers generation, and the result is written back with
        // apply(). Later calls then reuse the same id instead of recomputing it.
        if (TextUtils.isEmpty(openUdid)) {
            openUdid = OpenUdidUtils.getOpenUdid(applicationContext);
            sp.edit().putString("open_udid", openUdid).apply();
        }
        params.putString("faceu_openudid", openUdid);

        // Both GPU values are read through GpuInfo.getInstance(). The ALU figure is turned into
        // text with String.valueOf, so 12.5 becomes "12.5".
        params.putString("GPU_renderer", GpuInfo.getInstance().renderer);
        params.putString("GPU_alus", String.valueOf(GpuInfo.getInstance().alusOrThroughput));
        // The permission state is sent as an int: 1 when notifications are permitted, 0 otherwise.
        int pushStatus = OpenUdidUtils.hasNotificationPermission(applicationContext) ? 1 : 0;
        params.putInt("push_permission", pushStatus);
        return params;
    }
}
