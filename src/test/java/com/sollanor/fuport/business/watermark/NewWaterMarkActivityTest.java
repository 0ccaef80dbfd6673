/*
 * Starts NewWaterMarkActivity with the watermark off in AppConfig and taps its switch. It then
 * checks that AppConfig.watermarkEnabled becomes true and that 1 is stored under
 * "sys_is_watermark_enable" in the camera settings. FuCore, the native-library folder and Fresco
 * are set up before the activity is built.
 */
package com.sollanor.fuport.business.watermark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The watermark page's switch flips the watermark and keeps the choice for the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewWaterMarkActivityTest {

    @Test
    public void theSwitchTurnsTheWatermarkOn() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        // The static flag outlives a test, so it is set to off here to make the switch's starting
        // state known.
        AppConfig.watermarkEnabled = false;
        NewWaterMarkActivity activity = Robolectric.buildActivity(NewWaterMarkActivity.class,
                new Intent(app, NewWaterMarkActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View switchButton = activity.findViewById(R.id.watermark_switch_btn);
        // The switch starts unselected, matching the off flag set above.
        assertEquals(false, switchButton.isSelected());
        switchButton.performClick();

        assertEquals(true, AppConfig.watermarkEnabled);
        // The default 0 makes a missing value read as off, so only a written 1 passes.
        assertEquals(1, SettingsStore.CameraPrefs.INSTANCE.getInt("sys_is_watermark_enable", 0));
    }
}
