/*
 * Runs a full settings pull against a local AppServer under the real ShellApplication and checks
 * three stored results: the legal text, the privacy-policy link, and the legal version kept in
 * LawDialogPrefs. The pull finishes on other threads, so the test polls the store until the last
 * value arrives before it asserts.
 */
package com.sollanor.fuport.business.remotesettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollanor.fuport.ShellApplication;
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.UrlHostManagerV2;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// After the app has started, the remote settings are pulled from the settings service on the
// config domain (here the app-server stand-in) and applied: the policy link and the legal text
// are stored.
// (instrumented so that MediaCore's System.loadLibrary of the native media libraries is a no-op;
// naming this test there too gives it a sandbox of its own: the app starts once per process, and
// a start leaves its state in static fields)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, instrumentedPackages = {"com.lemon.media", "com.sollanor.fuport.business.remotesettings.RemoteSettingsTest"})
public class RemoteSettingsTest {

    /** The start installs the app's crash handler, which ends the process; the other tests share this JVM. */
    @After
    public void dropTheAppsCrashHandler() {
        // A null default handler lets uncaught exceptions go back to the JVM's normal handling,
        // which prints them instead of ending the process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void pulledSettingsAreApplied() throws Exception {
        // Points the native-library folder at the app's files folder, a directory that exists,
        // before the pull starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Runs whatever action LawDialogPrefs holds pending before the settings are pulled.
        LawDialogPrefs.getPendingAction().invoke();
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", server.baseUrl()));
            // Stores its results asynchronously, so the values are not there yet when this call
            // returns.
            RemoteSettings.INSTANCE.pullSettings(false, 7200);
            // the legal text is the last value the settings write
            SettingsStore store = SettingsStore.getInstance();
            // Waits up to about 20 s (2000 rounds of 10 ms), idling the main looper each round;
            // because the legal text is written last, once it is there the other two values are
            // too.
            for (int i = 0; i < 2000 && !"Terms of use, version 2".equals(store.getString("law_content", "")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("Terms of use, version 2", store.getString("law_content", ""));
            assertEquals("https://m.appsite.example/privacy", store.getString("SYS_PRIVACY_POLICY_URL", ""));
            // A default of -1 makes a missing version fail the check instead of passing for some
            // other stored number.
            assertEquals(2, LawDialogPrefs.getSp().getInt("law_version", -1));
        } finally {
            server.stop();
        }
    }
}
