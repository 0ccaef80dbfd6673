package com.android.maya_faceu_android.service_app_settings

interface ISettingsService {
    fun addListener(listener: SettingsListener)
    fun removeListener(listener: SettingsListener)

    /**
     * Each source carries a fixed int value: 0, 1 or 2.
     */
    enum class EnterSource(val value: Int) {
        Story(0), Recorder(1), IM(2)
    }
}
