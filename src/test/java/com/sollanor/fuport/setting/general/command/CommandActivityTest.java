/*
 * Makes the shadow package manager report a fixed version name, initializes CommonModule and the
 * GeneralCommandManager registry, and sets Constants.FEATURE_ENABLED before the activity is built.
 * The switch starts selected only because the flag is set before setup. The test then checks the
 * toast from the version command, and that one tap on effect_dir_switch clears both the static
 * flag and the button's selected state.
 */
package com.sollanor.fuport.setting.general.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lemon.ltcommon.CommonModule;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.setting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The developer command page runs the typed command and its switch flips the flag it names.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandActivityTest {

    @Test
    public void aTypedCommandRunsAndTheSwitchChangesItsFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package record the app reads its version from, so the version command's toast
        // must show exactly this string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.4.2";
        // as the app's start sets up the common library and registers the commands
        CommonModule.getInstance().init(app, "sweetface");
        GeneralCommandManager.init();
        // The flag is static and set before setup, and the test leaves it false when it ends.
        Constants.FEATURE_ENABLED = true;
        CommandActivity activity = Robolectric.buildActivity(CommandActivity.class).setup().get();

        // typed without the leading "//", as the page allows
        ((EditText) activity.findViewById(R.id.edit_command)).setText("version");
        activity.findViewById(R.id.btn_execute).performClick();
        // ShadowToast gives the most recent toast's text, so any toast shown after the command's
        // own output would fail this check.
        assertEquals("7.4.2", ShadowToast.getTextOfLatestToast());

        ImageButton effectDirSwitch = activity.findViewById(R.id.effect_dir_switch);
        assertTrue(effectDirSwitch.isSelected());
        // A single tap must both write the flag and redraw the button.
        effectDirSwitch.performClick();
        assertFalse(Constants.FEATURE_ENABLED);
        assertFalse(effectDirSwitch.isSelected());
    }
}
