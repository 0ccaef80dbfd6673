/*
 * Declares a settings interface whose single getter yields a PushControlConfig. The annotations
 * mark it as an app-setting getter with a default value provider and a type converter, whose
 * behaviour lives in the settings library.
 */
package com.sollanor.fuport.setting.service

import com.sollanor.fuport.setting.service.config.PushControlConfig
import com.bytedance.news.common.settings.api.annotation.AppSettingGetter
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider
import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings
import com.bytedance.news.common.settings.api.annotation.TypeConverter

@Settings
interface PushSettings: ISettings {
    @AppSettingGetter
    @DefaultValueProvider
    @TypeConverter
    fun getPushConfig():PushControlConfig
}
