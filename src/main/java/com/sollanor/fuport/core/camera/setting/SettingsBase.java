/*
 * Static layout and availability flag shared by every subclass instance; isAvailable is final and
 * returns false until defaultAvailable is set.
 */
package com.sollanor.fuport.core.camera.setting;

/**
 * setting base contract
 */
public class SettingsBase implements CameraSettingListeners.Availability {
    public static CameraSettingLayout settingLayout;
    public static boolean defaultAvailable;

    SettingsBase() {
    }

    @Override
    public final boolean isAvailable() {
        return defaultAvailable;
    }
}
