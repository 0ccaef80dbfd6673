/*
 * Empty interface with no methods, so implementing holders owe nothing.
 */
package com.android.maya_faceu_android.service_app_settings;

public interface AppSettingsHolder {
}
