/*
 * Registered through @ServiceImpl as the SettingsListener implementation; its one update hook has
 * no body.
 */
package com.sollanor.fuport.setting

import com.android.maya_faceu_android.service_app_settings.SettingsListener
import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * The app's SettingsListener, made by SettingsFactory. The app's settings are read from their
 * stores each time they are used, so an update leaves nothing here to refresh.
 */
@ServiceImpl(SettingsListener::class)
class SettingsListenerImpl : SettingsListener {
    /**
     * Calls have no effect, however often the settings update.
     */
    override fun onSettingsUpdate() {
    }
}
