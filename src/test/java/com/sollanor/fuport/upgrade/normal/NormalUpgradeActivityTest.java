/*
 * Opens NormalUpgradeActivity with an upgrade given as a JSON string in the APP_UPGRADE_ARG extra,
 * then checks that the title, notes and version views show that upgrade. FuCore is initialized
 * before the activity is built. setup() drives the activity to a resumed, visible state. The main
 * looper is then drained so that work posted during those steps has run before the views are read.
 */
package com.sollanor.fuport.upgrade.normal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.upgrade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The upgrade page shows the title and notes of the upgrade it is opened with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NormalUpgradeActivityTest {

    @Test
    public void showsTheUpgradeItGets() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // Only title, content and version are asserted; downloadurl and warntype travel in the
        // JSON, but nothing here reads them back.
        Intent intent = new Intent(app, NormalUpgradeActivity.class).putExtra("APP_UPGRADE_ARG",
                "{\"title\":\"New look\",\"version\":\"6.0.0\",\"content\":\"Faster camera\","
                        + "\"downloadurl\":\"https://example.com/6.apk\",\"warntype\":1}");
        NormalUpgradeActivity activity = Robolectric.buildActivity(NormalUpgradeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("New look", ((TextView) activity.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("Faster camera", ((TextView) activity.findViewById(R.id.tv_update_content)).getText().toString());
        // The version view is compared with upgrade_new_version formatted with "6.0.0", not with
        // the bare version, so the test follows the resource's wording instead of fixing it.
        assertEquals(activity.getString(R.string.upgrade_new_version, "6.0.0"),
                ((TextView) activity.findViewById(R.id.tv_version_number)).getText().toString());
    }
}
