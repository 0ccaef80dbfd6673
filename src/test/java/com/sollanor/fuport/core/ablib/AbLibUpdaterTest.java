/*
 * Checks that the A/B updater, told the app is in the foreground again, fetches the groups from a
 * local AppServer and applies them. Only the "abtest" domain is pointed at the server. The test
 * polls the SettingsStore copy while idling the main looper, then checks both the stored JSON and
 * the live HomePageAbTest group. Because the stored copy is written last, a non-empty value there
 * means the in-memory group has already been set.
 */
package com.sollanor.fuport.core.ablib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollanor.fuport.ShellApplication;
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.sollanor.fuport.business.mainpage.HomePageAbTest;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.UrlHostManagerV2;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// When the started app comes back to the foreground, the A/B updater asks the A/B host (here the
// app-server stand-in) for this device's groups, and the home page test gets the group it answers.
// (instrumented so that MediaCore's System.loadLibrary of the native media libraries is a no-op;
// naming this test there too gives it a sandbox of its own: the app starts once per process, and
// a start leaves its state in static fields)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, instrumentedPackages = {"com.lemon.media", "com.sollanor.fuport.core.ablib.AbLibUpdaterTest"})
public class AbLibUpdaterTest {

    /** The start installs the app's crash handler, which ends the process; the other tests share this JVM. */
    @After
    public void dropTheAppsCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void foregroundReturnFetchesAndAppliesAbGroups() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        LawDialogPrefs.getPendingAction().invoke();
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            // With only "abtest" redirected, the updater's request reaches this server and nothing
            // else changes.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("abtest", server.baseUrl()));
            // The state value 2 is what the test passes as the return to the foreground; the
            // updater's fetch then runs off the calling thread.
            AbLibUpdater.getInstance().onStateChanged(2);
            // the stored copy, kept for the next start, is written last
            SettingsStore store = SettingsStore.getInstance();
            // The empty-string default marks "not yet written". Each round idles the main looper,
            // because posted main-thread work would otherwise never run, and then sleeps 10 ms,
            // for up to about 20 s.
            for (int i = 0; i < 2000 && store.getString(HomePageAbTest.KEY, "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The stored copy is JSON, and its abGroup field must hold the group the server
            // answered.
            assertEquals(2, new JSONObject(store.getString(HomePageAbTest.KEY, "")).getInt("abGroup"));
            // The in-memory singleton must agree with the stored copy, so both the live path and
            // the saved path are covered.
            assertEquals(2, HomePageAbTest.getInstance().getAbGroup());
        } finally {
            server.stop();
        }
    }
}
