/*
 * Drives the start-up remote-settings task against a local AppServer and waits until
 * H5DataManager's first entry is the one named "event". It then checks that entry's deeplink and
 * that the raw JSON array was written to SettingsStore. Networking is wired by hand: the config
 * domain is pointed at the server, the dispatcher and thread pool are replaced with minimal
 * versions, and header parameters are set before the task runs. The finally block undoes the
 * static state other tests in the same JVM read (device info, entries, config domain) and stops
 * the server.
 */
package com.sollanor.fuport.business.remotesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.networks.AbstractNetworkDispatcher;
import com.lm.components.networks.NetworkManager;
import com.lm.components.report.ReportFacade;
import com.lm.components.utils.AppUtils;
import com.sollanor.fuport.ShellApplication;
import com.sollanor.fuport.business.web.h5.H5DataManager;
import com.sollanor.fuport.business.web.h5.H5Entry;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.UrlHostManagerV2;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// The launch's remote-settings pull, once the device ids are ready, brings the H5 entrance
// (operation entry) from the app-server stand-in: it becomes the entrance's entry and is stored
// for the next start.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5EntranceLoadTest {

    @Test
    public void settingsPullFillsTheH5Entrance() throws Exception {
        // Serves responses from the stub data folder; it is started first so that baseUrl() is
        // known when the config domain is switched to it.
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        Application app = RuntimeEnvironment.getApplication();
        FuCore.init(app);
        AppUtils.init(app);
        UrlHostManagerV2.init(app);
        // Keeps the current config host (the global-config URL minus its path) so the finally
        // block can put it back; this must run before updateApiDomains replaces it.
        String configHost = UrlHostManagerV2.globalConfigUrl.replace("/faceu/v3/globalconfig", "");
        try {
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", server.baseUrl()));
            NetworkManager.getInstance().init(new AbstractNetworkDispatcher() {
                @Override
                public void setAbvers(String value) {
                }
            });
            // Each network task runs on a fresh thread, and results are posted to the main looper,
            // which only runs them when the loop below idles it.
            NetworkDepend.setThreadPoolService(new NetTaskExecutor() {
                @Override
                public Handler getHandler() {
                    return new Handler(Looper.getMainLooper());
                }

                @Override
                public void execute(Runnable command, String tag, NetTaskType taskType) {
                    new Thread(command, tag).start();
                }
            });
            // Fixed header parameters for the requests the task sends; the values are only test
            // data.
            NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                    "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                    "5.5.4", "5.5.4"), Collections.<String, String>emptyMap()));

            // A new user's settings pull waits for the analytics SDK's device ids.
            new ShellApplication.InitRemoteSettingsTask(new ShellApplication()).run();
            // Sends the broadcast the pull is waiting on; without it the pull does not go on and
            // the loop below runs to its limit before the assertions fail.
            app.sendBroadcast(new Intent("com.lemon.workspace.apploginfo"));

            // Polls up to 2000 times with 10 ms sleeps (about 20 s), idling the main looper each
            // round so posted callbacks run, until the first entry is named "event".
            for (int i = 0; i < 2000 && !isEventEntry(H5DataManager.INSTANCE.getFirstEntry()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            H5Entry entry = H5DataManager.INSTANCE.getFirstEntry();
            assertEquals("event", entry.getName());
            assertEquals("faceuoverseas://web?url=https%3A%2F%2Fm.appsite.example%2Fsurvey", entry.getKey());
            assertTrue(SettingsStore.getInstance().getString("settings_sys_h5_entrance_json_array_string", "")
                    .contains("\"report_name\":\"event\""));
        } finally {
            // Clears the device info so later tests do not start with this test's ids.
            ReportFacade.deviceInfo = null;
            // The entries are cleared while holding H5DataManager.INSTANCE, so code that
            // synchronizes on it never sees the list halfway cleared.
            synchronized (H5DataManager.INSTANCE) {
                H5DataManager.entries.clear();
            }
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", configHost));
            server.stop();
        }
    }

    /**
     * True only for a non-null entry named "event"; a null first entry means nothing is loaded
     * yet, so polling goes on.
     */
    private static boolean isEventEntry(H5Entry entry) {
        return entry != null && "event".equals(entry.getName());
    }
}
