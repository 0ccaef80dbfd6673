/*
 * Declares the settings this module reads, each as a typed config object: login dialog, camera
 * settings, push control, first camera type and Android config. Every getter carries the same
 * three settings-library annotations, which mark it as an app-level setting with a default value
 * provider and a type converter.
 */
package com.sollanor.fuport.setting.service;

import com.sollanor.fuport.setting.service.config.AndroidConfig;
import com.sollanor.fuport.setting.service.config.CameraSettingConfig;
import com.sollanor.fuport.setting.service.config.FirstCameraTypeConfig;
import com.sollanor.fuport.setting.service.config.LoginDialogConfig;
import com.sollanor.fuport.setting.service.config.PushControlConfig;
import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings
public interface CommonSettings extends ISettings {

    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    LoginDialogConfig getLoginDialogConfig();

    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    CameraSettingConfig getCameraSettingConfig();

    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    PushControlConfig getPushConfig();

    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    FirstCameraTypeConfig getFirstCameraTypeConfig();

    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    AndroidConfig getAndroidConfig();
}
