package com.android.maya_faceu_android.service_app_settings

interface ISettingsService {
    fun addListener(listener: SettingsListener)
    fun removeListener(listener: SettingsListener)

    /** The settings page measures the caches in [callback]; the service calls it when ready. */
    fun calculateCacheSize(callback: AppSettingsCallback)

    /** Clears the service's own caches, then calls [callback]. */
    fun clearCache(callback: AppSettingsCallback)

    /**
     * Each source carries a fixed int value: 0, 1 or 2.
     */
    enum class EnterSource(val value: Int) {
        Story(0), Recorder(1), IM(2)
    }
}
