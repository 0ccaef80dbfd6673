/*
 * Contract between the settings view and its presenter. The view forwards each preference action
 * here, and the presenter opens pages or changes settings.
 */
package com.sollanor.fuport.setting.general.contract;

import android.app.Activity;
import android.content.Context;

import com.sollanor.fuport.setting.general.preference.SwitchPreference;

/**
 * The actions of the settings screen.
 */
public interface ISettingPresenter {
    /**
     * The size comes back through the callback rather than as a return value.
     */
    void loadCacheSize(CacheSizeCallback callback);

    void clearCache();

    void openFeedback(Activity activity);

    /**
     * Receives the switch preference itself, unlike the setters below, which take a boolean.
     */
    void onRemoveAcneChanged(SwitchPreference beauty);

    void openCameraSettings(Context context);

    void setFillLightEnabled(boolean enable);

    void setCameraMirrorEnabled(boolean mirrorEnable);

    void setGenderBeautyEnabled(boolean enable);

    void openWatermarkSettings(Context context);

    void openGalleryPathConfig(Context context);

    void openGallery(Context context);

    void openLicenses(Context context);

    void openCameraPreview(Context context);

    void openPrivacyPolicy(Activity activity);

    void openTermsOfService(Activity activity);
}
