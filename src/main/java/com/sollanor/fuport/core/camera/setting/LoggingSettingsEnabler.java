/*
 * Enabler registered by the presenter that turns each call into a string naming the method and its
 * argument in brackets. The string is held in a local and nothing else happens, so the call
 * changes no settings state, layout or prefs. isAvailable always returns true, so notifyEnablers
 * passes every enabler call here.
 */
package com.sollanor.fuport.core.camera.setting;

import android.widget.RelativeLayout;

final class LoggingSettingsEnabler
    implements CameraSettingListeners.TouchListener {

  /**
   * For example, setSettingEnable(true) builds "setSettingEnable() called with: enable = [true]".
   */
  @Override public void setSettingEnable(boolean enable) {
    String text = "setSettingEnable() called with: enable = [" + enable + "]";
  }

  @Override public boolean isAvailable() {
    return true;
  }

  @Override public void setTouchModeSelected(boolean isSelected) {
    String text = "setTouchModeSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override public void setLightSelected(boolean isSelected) {
    String text = "setLightSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override public void setLightEnable(boolean enable) {
    String text = "setLightEnable() called with: enable = [" + enable + "]";
  }

  @Override public void setLightSoft(boolean lightSoft) {
    String text = "setLightSoft() called with: lightSoft = [" + lightSoft + "]";
  }

  @Override public void setTouchModeEnable(boolean touchMode) {
    String text = "setTouchModeEnable() called with: touchMode = [" + touchMode + "]";
  }

  @Override public void setTimeLapseEnable(boolean enable) {
    String text = "setTimeLapseEnable() called with: enable = [" + enable + "]";
  }

  @Override public void setGridLineEnable(boolean enable) {
    String text = "setGridLineEnable() called with: enable = [" + enable + "]";
  }

  @Override public void setTimeLapseSelected(boolean isSelected) {
    String text = "setTimeLapseSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override public void setAutoSaveSelected(boolean isSelected) {
    String text = "setAutoSaveSelected() called with: isSelected = [" + isSelected + "]";
  }

  @Override public void setHDCaptureSelected(boolean isSelected) {
    String text = "setHDCaptureSelected() called with: isSelected = [" + isSelected + "]";

  }

  /**
   * Concatenation uses the params object's toString, and a null argument appears as "null" rather
   * than throwing.
   */
  @Override public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) {
    String text =
        "setPositionLayoutParams() called with: layoutParams = [" + layoutParams + "]";

  }

}
