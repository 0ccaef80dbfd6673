/*
 * Writer counterpart of the logging enabler: each selected-flag setter reached through
 * WriterForwarder builds a local string naming the method and argument and has no other effect.
 */
package com.sollanor.fuport.core.camera.setting;

final class LoggingSettingsWriter implements CameraSettingListeners.SettingListener {

  @Override public void setTouchModeSelected(boolean isSelected) {
    String text = "setTouchModeSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override
  public void setLightSelected(boolean isSelected) {
    String text = "setLightSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override public void setTimeLapseSelected(boolean isSelected) {
    String text = "setTimeLapseSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override
  public void setAutoSaveSelected(boolean isSelected) {
    String text = "setAutoSaveSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override public void setHDCaptureSelected(boolean isSelected) {
    String text = "setHDCaptureSelected() called with: isSelected = [" + isSelected + "]";
  }

  /**
   * Always true, so the presenter's prefs sync calls each setter here.
   */
  @Override public boolean isAvailable() {
    return true;
  }

}
