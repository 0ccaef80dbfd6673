/*
 * Drives the app's deferred start against a local AppServer and checks what it stores. The test
 * points only the "configure" API domain at the server and runs DeferredInitializer. It then polls
 * the camera prefs, draining the main looper each round, until the key written last appears, and
 * asserts three stored values. The order matters: the pending LawDialogPrefs action and the domain
 * change both happen before init, so that the request goes to this server.
 */
package com.sollanor.fuport.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollanor.fuport.ShellApplication;
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.sollanor.fuport.launch.deferred.DeferredInitializer;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// The start's deferred step asks the config domain (here the app-server stand-in) for the global
// config, and the check and app sections it answers are stored for the camera and the app.
// (instrumented so that MediaCore's System.loadLibrary of the native media libraries is a no-op;
// naming this test there too gives it a sandbox of its own: the app starts once per process, and
// a start leaves its state in static fields)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, instrumentedPackages = {"com.lemon.media", "com.sollanor.fuport.core.HttpSceneGlobalConfigTest"})
public class HttpSceneGlobalConfigTest {

    /** The start installs the app's crash handler, which ends the process; the other tests share this JVM. */
    @After
    public void dropTheAppsCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void globalConfigIsFetchedAndStored() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // This runs the action LawDialogPrefs holds before anything else; AbLibUpdaterTest keeps
        // the same order.
        LawDialogPrefs.getPendingAction().invoke();
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            // Only the "configure" entry is replaced, so other domains keep whatever the start set
            // for them.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", server.baseUrl()));
            DeferredInitializer.init();
            // the last value the app section writes
            for (int i = 0; i < 2000 && CameraPrefs.INSTANCE.getInt("sys_switcher_camera_type_vibrate", 0) != 1; i++) {
                // Robolectric's paused main looper runs posted work only when it is idled, so any
                // step the config handling posts to the main thread would never run without this
                // call.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // This reads the same key the loop waited on, so a 20 s timeout shows up here as a
            // failure.
            assertEquals(1, CameraPrefs.INSTANCE.getInt("sys_switcher_camera_type_vibrate", 0));
            assertEquals(1, CameraPrefs.INSTANCE.getInt("sys_open_following_shot", 0));
            // This entry is stored under numeric key 21011, not a string name, and an empty string
            // is the default when it is absent.
            assertEquals("https://m.appsite.example/feedback", CameraPrefs.INSTANCE.getString(21011, ""));
        } finally {
            server.stop();
        }
    }
}
