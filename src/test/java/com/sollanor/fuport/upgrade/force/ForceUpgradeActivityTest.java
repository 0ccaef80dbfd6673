/*
 * Initializes FuCore and Fresco, then starts ForceUpgradeActivity with a picture URL, a download
 * URL and a cleartoken of 1 as extras. After idling, it taps OK. It then checks that the activity
 * started a VIEW intent on the download URL, sent a force_offline broadcast whose logout_from
 * extra is 1, and is finishing.
 */
package com.sollanor.fuport.upgrade.force;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.uimodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The force-upgrade page shows its prompt; OK opens the download link, logs out and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForceUpgradeActivityTest {

    @Test
    public void okOpensTheDownloadLinkAndLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        // Set before Fresco.initialize, so the application info names an existing directory as its
        // native library folder.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        // The picture path names no file, so the page must show its prompt even though the image
        // cannot load.
        Intent intent = new Intent(app, ForceUpgradeActivity.class)
                .putExtra("pic_url", "file:///nonexistent/upgrade.png")
                .putExtra("downloadurl", "https://example.com/new.apk")
                .putExtra("cleartoken", 1);
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class, intent).setup().get();
        // Runs the main-thread work queued during setup before the button is read.
        shadowOf(Looper.getMainLooper()).idle();

        Button ok = activity.findViewById(R.id.btn_positive);
        // Compared with the str_ok resource rather than a literal, so the check holds under any
        // locale.
        assertEquals(activity.getString(R.string.str_ok), ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read from the activity's shadow, so the VIEW intent must be started by the activity
        // itself.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/new.apk", view.getDataString());
        // Takes the first broadcast sent, so any earlier broadcast in the run would shift this
        // index.
        Intent logout = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.sollanor.fuport.action.force_offline", logout.getAction());
        // With a default of 0, a missing extra fails; 1 is the same value that was passed as
        // cleartoken.
        assertEquals(1, logout.getIntExtra("logout_from", 0));
        assertTrue(activity.isFinishing());
    }
}
