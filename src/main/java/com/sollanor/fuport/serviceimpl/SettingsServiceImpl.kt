package com.sollanor.fuport.serviceimpl

import com.android.maya_faceu_android.service_app_settings.ISettingsService
import com.android.maya_faceu_android.service_app_settings.AppSettingsCallback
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

    /** The app keeps no caches of its own here, so the page's measuring runs at once. */
    override fun calculateCacheSize(callback: AppSettingsCallback) {
        callback.apply()
    }

    /** The app keeps no caches of its own here: nothing to clear before the callback. */
    override fun clearCache(callback: AppSettingsCallback) {
        callback.apply()
    }
}
