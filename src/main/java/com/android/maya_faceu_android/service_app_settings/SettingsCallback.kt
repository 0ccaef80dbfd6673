package com.android.maya_faceu_android.service_app_settings

/** Called back by the settings service once it has done what was asked. */
interface SettingsCallback {
    fun onCallback()
}
