package com.sollanor.fuport.core.camera.setting;

/**
 * extra settings
 */
final class ExtraSettings extends SettingsBase
    implements CameraSettingListeners.TimeLapseListener { }
