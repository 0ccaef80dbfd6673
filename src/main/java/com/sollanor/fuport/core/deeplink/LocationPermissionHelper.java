/*
 * Requests fine-location permission for effects marked as location stickers and, when the user
 * denies it, offers a dialog that leads to the app settings. startLocation filters by effect,
 * stores the callback and, if permission is missing, starts a request through PermissionChecker
 * with the weakly held activity. The result listener decides whether to show a lazily built
 * ConfirmDialog whose buttons are SettingsClickListener and CancelClickListener. A static flag
 * shared by all instances suppresses that dialog after a result that neither granted nor denied
 * the permission.
 */
package com.sollanor.fuport.core.deeplink;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionManager;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.callback.PermissionListener;
import com.lm.components.permission.callback.PermissionSet;

import java.lang.ref.WeakReference;

/**
 * 位置权限申请
 *
 */
public class LocationPermissionHelper {
    final String TAG = LocationPermissionHelper.class.getSimpleName();

    /**
     * The constructor replaces this with a fine-location-only array, so coarse location is never
     * checked or requested.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private LocationCallback callback;
    /**
     * Held weakly so the helper does not keep the activity alive; requests are skipped once the
     * activity is gone.
     */
    private WeakReference<Activity> activityRef;
    Context mContext;
    ConfirmDialog locationDialog;
    /**
     * Static, so a result in one instance that neither grants nor denies suppresses the next
     * denial dialog in any instance.
     */
    static boolean skipSettingsDialog;

    public LocationPermissionHelper(Context context, Activity activity) {
        this.mContext = context;
        this.activityRef = new WeakReference<>(activity);
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public final void startLocation(long effectId, LocationCallback callback, boolean hasInited) {
        // Returns without any request for the default effect, or later for an effect whose
        // location-sticker flag is not 1.
        if (effectId == EffectInfo.DEFAULT_EFFECT_ID) {
            return;
        }

        EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(effectId);
        if (effectInfo == null || effectInfo.getIsLocationSticker() != 1) {
            return;
        }

        this.callback = callback;
        // The check uses FuCore's context while the request needs the stored activity; when
        // permission is already held, nothing beyond logging happens.
        if (PermissionManager.hasPermissions(FuCore.mContext, permissions)) {
            Logger.d(TAG, "startLocation launchLocate");
        } else {
            requestLocationPermission();
            Logger.d(TAG, "startLocation requestLocationPermission");

        }
    }


    private void requestLocationPermission() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        // onBeforeRequest runs before the permission request is made, and only while the activity
        // is still available.
        if (callback != null) {
            callback.onBeforeRequest();
        }

        PermissionRequest request = PermissionRequest.create("normal",
                permissions);
        request.activity = activityRef.get();
        PermissionChecker.requestPermissions(request, new PermissionListener() {
            @Override
            public final void onResult(PermissionSet result) {
                if (result.grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Logger.d(TAG, "getPermission start launchLocate");
                } else if (result.deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A denial shows the settings dialog unless the previous result set the flag,
                    // then clears the flag, so only one denial is skipped.
                    if (!skipSettingsDialog) {
                        // Built once per helper and reused; the isShowing check below keeps it
                        // from being shown twice.
                        if (locationDialog == null) {
                            locationDialog = new ConfirmDialog(mContext);
                            locationDialog.positiveListener = new SettingsClickListener(LocationPermissionHelper.this);
                            locationDialog.negativeListener = new CancelClickListener(LocationPermissionHelper.this);

                            locationDialog.setTitleText(mContext.getString(R.string.str_need_location_permission));
                            locationDialog.setContentText(mContext.getString(R.string.str_go_to_setting_for_effect_locate));
                            locationDialog.setConfirmText(mContext.getString(R.string.str_go_to_setting_page));
                            locationDialog.setCancelText(mContext.getString(R.string.str_cancel));

                        }

                        if (!locationDialog.isShowing()) {
                            locationDialog.show();
                        }
                    }

                    skipSettingsDialog = false;
                } else {
                    skipSettingsDialog = true;
                }
            }
        });
    }

    public interface LocationCallback {
        void onBeforeRequest();
    }
}
