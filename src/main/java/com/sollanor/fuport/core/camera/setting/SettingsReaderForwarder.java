/*
 * Reads the five selected flags straight from the static SettingsBase.settingLayout, so the
 * results reflect the view rather than SettingsStore. The getters do not check isAvailable
 * themselves, so the layout must be set before any of them is called.
 */
package com.sollanor.fuport.core.camera.setting;

public final class SettingsReaderForwarder extends SettingsBase
    implements CameraSettingListeners.GridListener {

    SettingsReaderForwarder() {
    }

    @Override
    public boolean getTouchModeSelected() {
        return settingLayout.getTouchModeSelected();
    }

    @Override
    public boolean getLightSelected() {
        return settingLayout.getLightSelected();
    }

    @Override
    public boolean getTimeLapseSelected() {
        return settingLayout.getTimeLapseSelected();
    }

    @Override
    public boolean getAutoSaveSelected() {
        return settingLayout.getAutoSaveSelected();
    }

    @Override
    public boolean getHDCaptureSelected() {
        return settingLayout.getHDCaptureSelected();
    }
}
