/*
 * Stores selected flags in CameraPrefs as 1 or 0, under the same keys PrefsSettingsReader reads
 * for touch mode, time lapse and HD capture. Light and auto save calls store nothing, so the auto
 * save key the reader uses is never written here.
 */
package com.sollanor.fuport.core.camera.setting;

import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;

final class PrefsSettingsWriter implements CameraSettingListeners.SettingListener {

  @Override public void setTouchModeSelected(boolean isSelected) {
    CameraPrefs.INSTANCE.setInt(20092, isSelected ? 1 : 0);
  }

  @Override
  public void setLightSelected(boolean isSelected) {

  }

  @Override public void setTimeLapseSelected(boolean isSelected) {
    CameraPrefs.INSTANCE.setInt(20093, isSelected ? 1 : 0);
  }

  @Override
  public void setAutoSaveSelected(boolean isSelected) {

  }

  @Override public void setHDCaptureSelected(boolean isSelected) {
    CameraPrefs.INSTANCE.setInt(20171, isSelected ? 1 : 0);
  }

  @Override public boolean isAvailable() {
    return true;
  }

}
