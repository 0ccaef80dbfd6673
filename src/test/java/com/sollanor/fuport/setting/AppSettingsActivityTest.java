/*
 * Opens AppSettingsActivity, binds the mirror switch's row view by calling getView, taps the
 * switch, and reads the stored flag back from SettingsStore.
 */
package com.sollanor.fuport.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.setting.general.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings page opens with the mirror switch on; a tap turns mirroring off where the camera reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsActivityTest {

    @Test
    public void tappingTheMirrorSwitchStoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // The JVM host has no native library folder, so the cache directory is given before Fresco
        // starts.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class,
                new Intent(app, AppSettingsActivity.class)).setup().get();
        // Idles the main looper so that posted setup work finishes before the preference is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        SwitchPreference mirror = (SwitchPreference) activity.findPreference(
                activity.getString(R.string.basis_platform_enable_camera_mirror_key));
        ListView list = activity.findViewById(android.R.id.list);
        // getView is called directly so that the switch's view is built and bound before it is
        // read.
        mirror.getView(null, list);
        assertEquals(true, mirror.switchButton.isSelected());
        mirror.switchButton.performClick();

        // The default 1 differs from the expected 0, so this assertion passes only if the tap
        // wrote the key.
        assertEquals(0, SettingsStore.getInstance().getInt("sys_disable_camera_mirror", 1));
    }
}
