package com.sollanor.fuport.serviceimpl

import com.android.maya_faceu_android.service_app_settings.ISettingsService
import com.android.maya_faceu_android.service_app_settings.SettingsListener
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(ISettingsService::class)
class SettingsServiceImpl : ISettingsService {
    /**
     * Nothing is stored; the listener is told of an update at once, on the caller's thread.
     */
    override fun addListener(listener: SettingsListener) {
        listener.onSettingsUpdate()
    }

    override fun removeListener(listener: SettingsListener) {
        // Removing also fires one update; no listener is held either way.
        listener.onSettingsUpdate()
    }
}
