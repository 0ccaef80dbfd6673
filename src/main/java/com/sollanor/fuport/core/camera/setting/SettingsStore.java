/*
 * In-memory record of every setting, backed by one SettingsState: each setter writes a single
 * field and each getter reads it back, with no validation and no notice to other components. The
 * presenter registers it both as an enabler and as a writer, and all presenter getters read from
 * it, so it holds the latest value from either path. Until something is set, getters return the
 * SettingsState defaults.
 */
package com.sollanor.fuport.core.camera.setting;

import android.widget.RelativeLayout;

/**
 * 状态维护
 */
public final class SettingsStore
    implements CameraSettingListeners.SettingsController {
    /**
     * Package-private so the presenter can read fields such as settingEnabled and
     * positionLayoutParams directly; each store has its own instance.
     */
    final CameraSettingListeners.SettingsState state =
        new CameraSettingListeners.SettingsState();

    SettingsStore() {
    }

    @Override
    public void setSettingEnable(boolean enable) {
        state.settingEnabled = enable;
    }

    @Override
    public boolean isSettingEnabled() {
        return state.settingEnabled;
    }

    @Override
    public void setTouchModeEnable(boolean touchMode) {
        state.touchModeEnabled = touchMode;
    }

    @Override
    public boolean isTouchModeEnabled() {
        return state.touchModeEnabled;
    }

    @Override
    public void setTouchModeSelected(boolean isSelected) {
        state.touchModeSelected = isSelected;
    }

    @Override
    public boolean getTouchModeSelected() {
        return state.touchModeSelected;
    }

    @Override
    public void setLightEnable(boolean enable) {
        state.lightEnabled = enable;
    }

    @Override
    public boolean isLightEnabled() {
        return state.lightEnabled;
    }

    @Override
    public void setLightSelected(boolean isSelected) {
        state.lightSelected = isSelected;
    }

    @Override
    public boolean getLightSelected() {
        return state.lightSelected;
    }

    @Override
    public void setLightSoft(boolean lightSoft) {
        state.lightSoft = lightSoft;
    }

    @Override
    public boolean isLightSoft() {
        return state.lightSoft;
    }

    @Override
    public void setTimeLapseEnable(boolean enable) {
        state.timeLapseEnabled = enable;
    }

    @Override
    public void setGridLineEnable(boolean enable) {
        state.gridLineEnabled = enable;
    }

    @Override
    public boolean isTimeLapseEnabled() {
        return state.timeLapseEnabled;
    }

    @Override
    public boolean isGridLineEnabled() {
        return state.gridLineEnabled;
    }

    @Override
    public void setTimeLapseSelected(boolean isSelected) {
        state.timeLapseSelected = isSelected;
    }

    @Override
    public void setAutoSaveSelected(boolean isSelected) {
        state.autoSaveSelected = isSelected;
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {
        state.hdCaptureSelected = isSelected;
    }

    @Override
    public boolean getTimeLapseSelected() {
        return state.timeLapseSelected;

    }

    @Override
    public boolean getAutoSaveSelected() {
        return state.autoSaveSelected;
    }

    @Override
    public boolean getHDCaptureSelected() {
        return state.hdCaptureSelected;
    }

    /**
     * Keeps the caller's instance rather than a copy; null is accepted and later returned as is.
     */
    @Override
    public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        state.positionLayoutParams = layoutParams;
    }

    @Override
    public RelativeLayout.LayoutParams getPositionLayoutParams() {
        return state.positionLayoutParams;
    }

    /**
     * Always true, so neither dispatch loop in the presenter skips the store, and its state cannot
     * fall behind what those loops deliver.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
