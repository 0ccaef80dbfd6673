/*
 * The single callback gets no details of what changed, so a listener has to read the settings
 * again.
 */
package com.android.maya_faceu_android.service_app_settings;

/**
 * Told when the app settings change (ISettingsService.addListener).
 */
public interface SettingsListener {
    void onSettingsUpdate();
}
