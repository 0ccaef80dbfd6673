/*
 * Enabler that passes each setting change straight to the static SettingsBase.settingLayout and
 * keeps no state of its own. The presenter calls it only while SettingsBase.defaultAvailable is
 * true. settingLayout must therefore be assigned before that flag is set, or the first forwarded
 * call throws a NullPointerException.
 */
package com.sollanor.fuport.core.camera.setting;

import android.widget.RelativeLayout;

/**
 * SettingLayout View 状态的控制
 */
public final class SettingsForwarder extends SettingsBase
    implements CameraSettingListeners.TouchListener {
    SettingsForwarder() {
    }

    @Override
    public void setSettingEnable(boolean enable) {
        settingLayout.setSettingEnable(enable);
    }

    /**
     * Selected-flag changes sent to the presenter reach the view here. The ones loaded by the
     * presenter's prefs sync go only to writers and never reach this class.
     */
    @Override
    public void setTouchModeSelected(boolean isSelected) {
        settingLayout.setTouchModeSelected(isSelected);
    }

    @Override
    public void setLightSelected(boolean isSelected) {
        settingLayout.setLightSelected(isSelected);
    }

    @Override
    public void setLightEnable(boolean enable) {
        settingLayout.setLightEnable(enable);
    }

    @Override
    public void setLightSoft(boolean lightSoft) {
        settingLayout.setLightSoft(lightSoft);
    }

    @Override
    public void setTouchModeEnable(boolean touchMode) {
        settingLayout.setTouchModeEnable(touchMode);
    }

    @Override
    public void setTimeLapseEnable(boolean enable) {
        settingLayout.setTimeLapseEnable(enable);
    }

    @Override
    public void setGridLineEnable(boolean enable) {
        settingLayout.setGridLineEnable(enable);
    }

    @Override
    public void setTimeLapseSelected(boolean isSelected) {
        settingLayout.setTimeLapseSelected(isSelected);
    }

    @Override
    public void setAutoSaveSelected(boolean isSelected) {
        settingLayout.setAutoSaveSelected(isSelected);
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {
        settingLayout.setHDCaptureSelected(isSelected);
    }

    /**
     * When called from the presenter, this is the same LayoutParams instance the store keeps.
     */
    @Override
    public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        settingLayout.setPositionLayoutParams(layoutParams);
    }
}
