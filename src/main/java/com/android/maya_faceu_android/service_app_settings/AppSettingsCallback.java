/*
 * Callback with a single no-argument apply method that returns nothing.
 */
package com.android.maya_faceu_android.service_app_settings;

public interface AppSettingsCallback {
    void apply();
}
