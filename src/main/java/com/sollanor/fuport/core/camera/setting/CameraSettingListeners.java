/*
 * Defines the contracts for camera setting state: a shared availability check, a setter contract
 * for the five selected flags, a setter contract for enable flags and layout position, a getter
 * contract for the selected flags, and a combined read-write controller. SettingsState holds the
 * mutable flags behind these contracts. syncSettings copies the five selected flags from any
 * GridListener into any SettingListener, which is how stored values reach live components.
 */
package com.sollanor.fuport.core.camera.setting;

import android.widget.RelativeLayout;

public final class CameraSettingListeners {

  /**
   * Every contract here extends this, and the presenter's dispatch loops call isAvailable before
   * each delegated call, skipping any component that returns false.
   */
  public interface Availability {
    boolean isAvailable();
  }

  public interface SettingsSubscriber extends Availability {}
  public interface SettingsObserver extends Availability {}

  public interface TimeLapseListener extends Availability {}

  public interface LightListener extends Availability {

  }

  /**
   * Mutable bag of flags with these defaults: everything enabled except auto save and HD capture,
   * nothing selected except auto save, light not soft, zoom at 1, and position params null until
   * one is set.
   */
  public static final class SettingsState {
    public boolean settingEnabled = true;
    public boolean lightEnabled = true;
    public boolean lightSelected = false;
    public boolean lightSoft = false;
    public boolean touchModeEnabled = true;
    public boolean touchModeSelected = false;
    public boolean timeLapseEnabled = true;
    public boolean timeLapseSelected = false;
    public boolean gridLineEnabled = true;
    public boolean autoSaveEnabled = false;
    public boolean hdCaptureEnabled = false;
    public float zoomScale = 1f;
    public boolean hdCaptureSelected = false;
    public boolean autoSaveSelected = true;
    public RelativeLayout.LayoutParams positionLayoutParams;
  }


  /**
   * Also receives every selected-flag setter because it extends SettingListener, so the presenter
   * pushes both enable and selected changes through this one type.
   */
  public interface TouchListener extends Availability, SettingListener {
    void setSettingEnable(boolean enable);
    void setLightEnable(boolean enable);
    void setLightSoft(boolean lightSoft);
    void setTouchModeEnable(boolean enable);
    void setTimeLapseEnable(boolean enable);
    void setGridLineEnable(boolean enable);
    void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams);
  }

  public interface GridListener extends Availability {
    boolean getTouchModeSelected();
    boolean getLightSelected();
    boolean getTimeLapseSelected();
    boolean getAutoSaveSelected();
    boolean getHDCaptureSelected();
  }

  public interface SettingListener extends Availability {

    void setTouchModeSelected(boolean isSelected);

    void setLightSelected(boolean isSelected);

    void setTimeLapseSelected(boolean isSelected);

    void setAutoSaveSelected(boolean isSelected);

    void setHDCaptureSelected(boolean isSelected);

  }

  public interface SettingsController extends StateReader, TouchListener {}

  public interface StateReader extends Availability, GridListener {
    boolean isSettingEnabled();
    boolean isLightEnabled();
    boolean isLightSoft();
    boolean isTouchModeEnabled();
    boolean isTimeLapseEnabled();
    boolean isGridLineEnabled();
    RelativeLayout.LayoutParams getPositionLayoutParams();
  }

  /**
   * No-op writer: every setter ignores its argument and isAvailable is final and true, so a
   * subclass can override only the setters it needs.
   */
  public static class DefaultSettingsWriter implements SettingListener {
    @Override public final boolean isAvailable() {
      return true;
    }

    @Override public void setTouchModeSelected(boolean isSelected) {
    }

    @Override public void setLightSelected(boolean isSelected) {
    }

    @Override public void setTimeLapseSelected(boolean isSelected) {
    }

    @Override public void setAutoSaveSelected(boolean isSelected) {
    }

    @Override public void setHDCaptureSelected(boolean isSelected) {
    }
  }

  /**
   * Copies in a fixed order: touch mode, light, time lapse, auto save, HD capture. If a getter or
   * setter throws, the flags after it are not copied.
   */
  public static void syncSettings(GridListener reader, SettingListener writer) {
    writer.setTouchModeSelected(reader.getTouchModeSelected());
    writer.setLightSelected(reader.getLightSelected());
    writer.setTimeLapseSelected(reader.getTimeLapseSelected());
    writer.setAutoSaveSelected(reader.getAutoSaveSelected());
    writer.setHDCaptureSelected(reader.getHDCaptureSelected());
  }
}
