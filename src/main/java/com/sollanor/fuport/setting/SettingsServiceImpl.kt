/*
 * Marked through @ServiceImpl as the implementation of AppSettingsProvider, while declaring no
 * members of its own.
 */
package com.sollanor.fuport.setting

import com.android.maya_faceu_android.service_app_settings.AppSettingsProvider
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(com.android.maya_faceu_android.service_app_settings.AppSettingsProvider::class)
class SettingsServiceImpl : AppSettingsProvider {
}
