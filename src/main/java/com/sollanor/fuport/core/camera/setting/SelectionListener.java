/*
 * Light listener whose availability comes only from the shared static flag in SettingsBase.
 */
package com.sollanor.fuport.core.camera.setting;

final class SelectionListener extends SettingsBase
    implements CameraSettingListeners.LightListener {
}
