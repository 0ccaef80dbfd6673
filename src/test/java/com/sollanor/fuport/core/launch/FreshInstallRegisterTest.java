/*
 * Runs the application's start on a fresh install against a local app server and checks device
 * registration end to end. The configure domain is pointed at the server, then the pending action
 * held by LawDialogPrefs is invoked. The ids are read from TeaAgent right after that call. The
 * test then polls the main looper until OpenUdidUtils and the settings store reflect the
 * registration.
 */
package com.sollanor.fuport.core.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lm.components.report.ReportFacade;
import com.sollanor.fuport.ShellApplication;
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.sollanor.fuport.common.device.OpenUdidUtils;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.UrlHostManagerV2;
import com.ss.android.common.applog.TeaAgent;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// On a fresh install (no ids stored), the start registers the device: it gets a device id and an
// install id, the launcher's device-ready callback, queued before the analytics start, gets them,
// and the new user's remote settings are pulled (here from the app-server stand-in) and applied.
// (instrumented so that MediaCore's System.loadLibrary of the native media libraries is a no-op;
// naming this test there too gives it a sandbox of its own: the app starts once per process, and
// a start leaves its state in static fields)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, instrumentedPackages = {"com.lemon.media", "com.sollanor.fuport.core.launch.FreshInstallRegisterTest"})
public class FreshInstallRegisterTest {

    /** The start installs the app's crash handler, which ends the process; the other tests share this JVM. */
    @After
    public void dropTheAppsCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void freshStartGetsIdsAndRunsTheWaitingCallback() throws Exception {
        // An empty server device id shows the test begins with no stored registration.
        assertEquals("", TeaAgent.getServerDeviceId());
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running for later tests.
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            // UrlHostManagerV2 is initialised first; then only the configure domain is mapped to
            // the server's base url.
            UrlHostManagerV2.init(RuntimeEnvironment.getApplication());
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", server.baseUrl()));
            // The ids are read straight after this call returns, so registration is expected to
            // have produced them inside it. The callback and the settings apply are polled for
            // below.
            LawDialogPrefs.getPendingAction().invoke();

            String did = TeaAgent.getServerDeviceId();
            assertFalse(did.isEmpty());
            assertFalse(TeaAgent.getInstallId().isEmpty());
            // the launcher's callback hands the ids to OpenUdidUtils; the legal text is the last
            // value the settings write
            SettingsStore store = SettingsStore.getInstance();
            // Loops up to 2000 times with a 10 ms sleep, roughly 20 s, and stops early once both
            // the device id and the legal text are in place. The asserts that follow report
            // whichever one never arrived.
            for (int i = 0; i < 2000 && !(did.equals(OpenUdidUtils.getDeviceId())
                    && "Terms of use, version 2".equals(store.getString("law_content", ""))); i++) {
                // Idling the main looper runs whatever was posted to it, where the callback and
                // the settings work may be queued.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(did, OpenUdidUtils.getDeviceId());
            // The install id must also have reached the report facade's device info, a second
            // consumer of the registration.
            assertEquals(TeaAgent.getInstallId(), ReportFacade.INSTANCE.getDeviceInfo().getInstallId());
            assertEquals("Terms of use, version 2", store.getString("law_content", ""));
        } finally {
            server.stop();
        }
    }
}
