/*
 * Reads saved selected flags from CameraPrefs for syncSettings. A stored 1 means selected; any
 * other value, including the default 0 for a missing key, means not selected.
 */
package com.sollanor.fuport.core.camera.setting;

import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;

final class PrefsSettingsReader
    implements CameraSettingListeners.GridListener {

    /**
     * Set by the presenter: userId gates the constructor's sync, and writer is the WriterForwarder
     * it syncs into.
     */
    String userId;
    CameraSettingListeners.SettingListener writer;

    @Override
    public boolean getTouchModeSelected() {
        return CameraPrefs.INSTANCE.getInt(20092, 0) == 1;
    }

    /**
     * Not read from storage, so a sync always clears light.
     */
    @Override
    public boolean getLightSelected() {
        return false;
    }

    @Override
    public boolean getTimeLapseSelected() {
        return CameraPrefs.INSTANCE.getInt(20093, 0) == 1;
    }

    @Override
    public boolean getAutoSaveSelected() {
        return CameraPrefs.INSTANCE.getInt(20098, 0) == 1;
    }

    @Override
    public boolean getHDCaptureSelected() {
        return CameraPrefs.INSTANCE.getInt(20171, 0) == 1;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
