package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// On a first launch the launcher screen asks for the law dialog; agreeing runs the app's deferred
// start and, a second later, opens the main screen in its place.
// (instrumented so that MediaCore's System.loadLibrary of the native media libraries is a no-op;
// naming this test there too gives it a sandbox of its own: the app starts once per process, and
// a start leaves its state in static fields)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, instrumentedPackages = {"com.lemon.media", "com.sollanor.fuport.LoadingActivityTest"})
public class LoadingActivityTest {

    /** The start installs the app's crash handler, which ends the process; the other tests share this JVM. */
    @After
    public void dropTheAppsCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void agreeingOpensTheMainScreen() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // as on a device, an activity the manifest does not declare can't be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LawDialogPrefs.getPendingAction());
        assertFalse(LawDialogPrefs.shouldShowLaw());
        assertEquals(1, LawDialogPrefs.getSp().getInt("law_last_version", -1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
