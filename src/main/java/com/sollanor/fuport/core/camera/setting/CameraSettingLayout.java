/*
 * A camera settings panel view that, once inflated, binds buttons for flash, touch mode, time
 * lapse, guide lines, the settings screen, auto-save and HD capture. Each click flips the button's
 * own selected or checked state, which is the source of truth the getters read back, then forwards
 * the new value to settingListener; some clicks also persist an int in SettingsStore.CameraPrefs,
 * report stats or post an EventBus event. The listener interfaces let an owner drive enable and
 * selected state from outside, with disabled buttons drawn at 0.3 alpha and made unclickable. The
 * HD row is hidden when the device cannot take HD pictures, and an HD hint view is added and faded
 * out on demand.
 */
package com.sollanor.fuport.core.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.events.GridChangedEvent;
import com.sollanor.fuport.common.events.HqSwitchEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.setting.AppSettingsActivity;
import com.sollanor.fuport.uimodule.view.SpringButton;
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper;
import com.lemon.faceu.sdk.utils.DeviceUtils;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class CameraSettingLayout extends RelativeLayout implements CameraSettingListeners.LightListener,
    CameraSettingListeners.TouchListener,
    CameraSettingListeners.TimeLapseListener, CameraSettingListeners.GridListener {

  /**
   * Click handlers call this without a null check, so it must be set before the panel receives
   * clicks.
   */
  public CameraSettingListeners.SettingListener settingListener;

  public int mWidth = 0;

  private SpringButton settingsButton;//setting
  private ToggleButton autoSaveSwitch;
  SpringButton lightButton;//flash
  SpringButton gridLineButton;//squre
  SpringButton touchModeButton;//touch
  SpringButton timeLapseButton;//time
  ToggleButton hdCaptureSwitch;


  public CameraSettingLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mWidth = ScreenInfo.getDisplayMetrics().widthPixels;
  }

  //初始化各种view 和交互
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    touchModeButton = findViewById(R.id.sb_touch);
    timeLapseButton = findViewById(R.id.sb_time_lapse);
    lightButton = findViewById(R.id.sb_light);
    settingsButton = findViewById(R.id.sb_settings);
    gridLineButton = findViewById(R.id.sb_guide_line);
    View backgroundView = findViewById(R.id.background_view);
    View hdItemView = findViewById(R.id.hd_capture_item);

    autoSaveSwitch = findViewById(R.id.toggle_btn_autosave_switch);
    hdCaptureSwitch = (ToggleButton) findViewById(R.id.toggle_btn_hdcapture_switch);

    // The settings button starts disabled until the owner calls setSettingEnable(true); light,
    // touch and time lapse start unselected.
    setSettingEnable(false);
    setTouchModeSelected(false);
    setLightSelected(false);
    setTimeLapseSelected(false);

    lightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean isSelect = !lightButton.isSelected();
        setLightSelected(isSelect);
        settingListener.setLightSelected(isSelect);
      }
    });

    touchModeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean isSelect = !touchModeButton.isSelected();
        setTouchModeSelected(isSelect);
        // The tag flips on every click: a non-null tag records that the user turned touch mode on,
        // so setTouchModeEnable(true) can reselect it after a disable cleared the selection. E.g.
        // click (selected, tag set), disable (unselected, tag kept), enable (selected again).
        if (touchModeButton.getTag() != null) {
          touchModeButton.setTag(null);
        } else {
          touchModeButton.setTag(new Object());
        }
        settingListener.setTouchModeSelected(isSelect);
      }
    });

    timeLapseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean isSelect = !timeLapseButton.isSelected();
        setTimeLapseSelected(isSelect);
        settingListener.setTimeLapseSelected(isSelect);
      }
    });

    settingsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 启动 设置 Activity
        boolean hqCaptureEnabled = false;
        boolean userSwitchHqCapture = false;
        // Without a provider both extras sent to the settings screen are false.
        if (hqConfigProvider != null) {
          hqCaptureEnabled = hqConfigProvider.isHqCaptureEnabled();
          userSwitchHqCapture = hqConfigProvider.isUserSwitchHqCapture();
        }

        StatsReporter.reportEvent("camera_click_setting", null);

        Intent intent = new Intent(getContext(), AppSettingsActivity.class);
        intent.putExtra("enter_source", ISettingsService.EnterSource.Recorder);
        intent.putExtra("hq_capture_config_enable", hqCaptureEnabled);
        intent.putExtra("user_switch_hq_capture", userSwitchHqCapture);

        getContext().startActivity(intent);
      }
    });

    autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs after the switch has already toggled, so when this permission is denied the switch
        // shows the new state but no pref, stats or listener update happens.
        if (PermissionChecker.isDenied("auto_save")) {
          return;
        }

        // setChecked with the value the switch already holds does not fire this listener again, so
        // this call does not recurse.
        setAutoSaveSelected(isChecked);

        if (isChecked) {
          // Stores 1 for on and 0 for off under this numeric key.
          SettingsStore.CameraPrefs.INSTANCE.setInt(20098, 1);
        } else {
          SettingsStore.CameraPrefs.INSTANCE.setInt(20098, 0);
        }

        Map<String, String> props = new HashMap<>(1);
        props.put("open", isChecked ? "open" : "close");
        StatsReporter.reportEvent("automatic_save", props);

        props = new HashMap<>(1);
        props.put("click", isChecked ? "on" : "off");
        StatsReporter.reportEvent("click_auto_save_setting_page", props);

        settingListener.setAutoSaveSelected(isChecked);
      }
    });

    gridLineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //切换引导线开关
        boolean isSelect = !gridLineButton.isSelected();
        gridLineButton.setSelected(isSelect);
        // Persisted as 1 or 0 and read back under the same key below on the next inflate.
        int compositionValue = isSelect ? 1 : 0;
        String status = isSelect ? "on" : "off";

        Map<String, String> props = new HashMap<>();
        props.put("status", status);
        StatsReporter.reportEvent("click_action_guide_line_option", props);

        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_camera_composition", compositionValue);
        // Subscribers receive the new on or off state.
        EventBus.INSTANCE.post(new GridChangedEvent(isSelect));
      }
    });
    // With no stored value the default 0 leaves guide lines off.
    int compositionValue = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_camera_composition", 0);
    boolean needMarker = compositionValue == 1;
    gridLineButton.setSelected(needMarker);

    // hd capture
    int mHDCaptureLevel = SvrDeviceInfo.cameraConfig.hdCaptureLevel;
    boolean hdCaptureSupport = HqTakePictureHelper.isHqCaptureSupported();
    // The row is hidden if any one check fails; the background then loses 60 dp so no gap is left
    // where the row was.
    if (!DeviceUtils.isDeviceSupported(getContext()) || mHDCaptureLevel <= 0 || !hdCaptureSupport) {
      hdItemView.setVisibility(GONE);
      ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
      params.height -= DisplayUtils.dpToPx(60);
      // The params are edited in place, and setting them again makes the new height take effect.
      backgroundView.setLayoutParams(params);
    } else {
      hdCaptureSwitch.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // The ToggleButton has already flipped on this click, so isChecked is the new state.
          boolean isSelected = hdCaptureSwitch.isChecked();
          setHDCaptureSelected(isSelected);

          if (isSelected) {
            // The hint shows once per cycle: hdHintShown is reset only in the fade-out end action,
            // so turning HD on again within those 3 seconds shows nothing new.
            if (!hdHintShown) {
              hdHintShown = true;

              // Built lazily once and reused, then added and removed on each showing.
              if (null == hdHintView) {
                hdHintView = new TextView(getContext());
                hdHintView.setBackgroundResource(R.drawable.blue_round_rect_background);
                hdHintView.setText(R.string.basis_platform_high_definition_display_sub_title);
                hdHintView.setTextColor(0xffffffff);
                hdHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                hdHintView.setGravity(Gravity.CENTER_VERTICAL);
                hdHintView.setPadding(DisplayUtils.dpToPx(25.5f), DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12));
              }

              // Places the hint just below the panel; e.g. a 600 px tall panel and 8 dp of 24 px
              // at 3x density give a top margin of 624 px.
              final int topMargin = CameraSettingLayout.this.getHeight() + DisplayUtils.dpToPx(8);
              final int posMargin = DisplayUtils.dpToPx(15.5f);
              LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              layoutParams.topMargin = topMargin;
              layoutParams.rightMargin = posMargin;
              layoutParams.leftMargin = posMargin;
              CameraSettingLayout.this.addView(hdHintView, layoutParams);
              final CameraSettingLayout layout = CameraSettingLayout.this;
              hdHintView.setAlpha(0.0F);
              hdHintView.animate().withLayer().alpha(1.0F).setDuration(300L).start();
              // 3 秒后淡出并移除提示
              layout.postDelayed(new Runnable() {
                public void run() {
                  // Skips the fade if the state was reset or the view dropped before the delay ran
                  // out.
                  if (layout.hdHintShown && layout.hdHintView != null) {
                    layout.hdHintView.animate().withLayer().alpha(0.0F).setDuration(300L).withEndAction(new Runnable() {
                      public void run() {
                        layout.hdHintShown = false;
                        layout.removeView(layout.hdHintView);
                      }
                    }).start();
                  }
                }
              }, 3000L);
            }

            // Turning HD on applies fixed capture modes; turning it off leaves them as they were.
            HqTakePictureHelper.setCompressMode(1);
            HqTakePictureHelper.setFlipMode(0);
            HqTakePictureHelper.setPictureSizeMode(0);
            HqTakePictureHelper.setLessCaptureMode(0);
          }

          settingListener.setHDCaptureSelected(isSelected);
          // Written as 1 on every click, whether HD was turned on or off.
          SettingsStore.CameraPrefs.INSTANCE.setInt(20237, 1);
          EventBus.INSTANCE.post(new HqSwitchEvent());

          // Reports the new switch state after the listener and event have been notified.
          StatsReporter.getInstance().reportStatus("click_high_resolution_switch", isSelected);
        }
      });
    }

    AccessibilityHelper.setContentDescription(lightButton, "switch light");
    AccessibilityHelper.setContentDescription(touchModeButton, "touch");
    AccessibilityHelper.setContentDescription(timeLapseButton, "time lapse");
    AccessibilityHelper.setContentDescription(gridLineButton, "guideline");
    AccessibilityHelper.setContentDescription(settingsButton, "camera setting");
    AccessibilityHelper.setContentDescription(autoSaveSwitch, "auto save");
    AccessibilityHelper.setContentDescription(hdCaptureSwitch, "hd_quality");
  }


  @Override
  public final boolean isAvailable() {
    return true;
  }

  @Override
  public void setSettingEnable(boolean enable) {
    // Disabled means 0.3 alpha and not clickable; the button's selected state is kept.
    float fadeALpha = enable ? 1.0f : 0.3f;
    settingsButton.setAlpha(fadeALpha);
    settingsButton.setClickable(enable);
  }

  @Override
  public void setLightEnable(boolean enable) {
    float fadeALpha = enable ? 1.0f : 0.3f;
    lightButton.setAlpha(fadeALpha);
    lightButton.setClickable(enable);
  }

  @Override
  public void setLightSelected(boolean isSelected) {
    lightButton.setSelected(isSelected);
  }

  @Override
  public boolean getLightSelected() {
    return lightButton.isSelected();
  }

  @Override
  public void setLightSoft(boolean isSoft) {
    if (isSoft) {
      lightButton.setIconId(R.drawable.camera_front_flash_light_selector);
      lightButton.setDescription(R.string.str_front_camera_flash);
    } else {
      lightButton.setIconId(R.drawable.camera_flash_light_selector);
      lightButton.setDescription(R.string.str_flash);
    }
  }

  @Override
  public void setTouchModeEnable(boolean enable) {
    // Enabling restores selection only if the tag shows the user had turned touch mode on;
    // disabling clears selection but keeps the tag.
    if (enable) {
      touchModeButton.setClickable(true);
      touchModeButton.setAlpha(1.0f);
      if (touchModeButton.getTag() != null) {
        touchModeButton.setSelected(true);
      }

    } else {
      touchModeButton.setClickable(false);
      touchModeButton.setAlpha(0.3f);
      touchModeButton.setSelected(false);
    }
  }

  @Override
  public void setTouchModeSelected(boolean isSelected) {
    touchModeButton.setSelected(isSelected);
  }

  @Override
  public boolean getTouchModeSelected() {
    return touchModeButton.isSelected();
  }

  @Override
  public void setTimeLapseEnable(boolean enable) {
    timeLapseButton.setClickable(enable);
    float alpha = enable ? 1.0f : 0.3f;
    timeLapseButton.setAlpha(alpha);
  }

  @Override
  public void setGridLineEnable(boolean enable) {
    gridLineButton.setClickable(enable);
    float alpha = enable ? 1.0f : 0.3f;
    gridLineButton.setAlpha(alpha);

    // Posts the enable flag itself, not the stored guide-line preference.
    EventBus.INSTANCE.post(new GridChangedEvent(enable));
  }

  @Override
  public void setTimeLapseSelected(boolean isSelected) {
    timeLapseButton.setSelected(isSelected);
  }

  @Override
  public boolean getTimeLapseSelected() {
    return timeLapseButton.isSelected();
  }

  @Override
  public void setAutoSaveSelected(boolean isSelected) {
    // Both flags are set because the getter reads selected while the switch displays checked.
    autoSaveSwitch.setSelected(isSelected);
    autoSaveSwitch.setChecked(isSelected);
  }

  /**
   * Hint view and whether it is currently on screen, shared with the HD click handler and its
   * delayed fade.
   */
  TextView hdHintView = null;
  boolean hdHintShown = false;

  @Override
  public void setHDCaptureSelected(boolean isSelected) {
    hdCaptureSwitch.setSelected(isSelected);
    hdCaptureSwitch.setChecked(isSelected);
  }


  @Override
  public boolean getAutoSaveSelected() {
    return autoSaveSwitch.isSelected();
  }

  @Override
  public boolean getHDCaptureSelected() {
    return hdCaptureSwitch.isSelected();
  }

  @Override
  public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) {
    // A null argument leaves the current layout params in place.
    if (layoutParams == null) {
      return;
    }

    setLayoutParams(layoutParams);
  }

  public interface LayoutMarker {
  }

  public interface DismissListener {
    void onDismiss();
  }

  public final void removeSelf() {
    // Does nothing when the view is not attached.
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      parent.removeView(this); // (dismiss layout)
    }
  }

  public static interface HqConfigProvider {
    boolean isHqCaptureEnabled();
    boolean isUserSwitchHqCapture();
  }

  /**
   * Optional; when absent the settings screen gets false for both HD extras.
   */
  HqConfigProvider hqConfigProvider;

  public void setGetCameraHqConfig(
          HqConfigProvider hqConfigProvider) {
    this.hqConfigProvider = hqConfigProvider;
  }
}
