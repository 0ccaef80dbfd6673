/*
 * Checks that a configure domain set through UrlHostManagerV2.updateApiDomains changes
 * globalConfigUrl, and that a real POST to that URL gets a reply from a local AppServer. The
 * server serves files from the stubs data folder. The test installs a thread pool that runs each
 * task on a new thread and posts callbacks to the main looper, then pumps that looper until the
 * callback fills the result.
 */
package com.sollanor.fuport.contants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lm.components.network.ttnet.callback.NetRequestManager;
import com.lm.components.network.ttnet.callback.NetworkCallbacks;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.utils.AppUtils;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// The app's host setting (the per-domain-type hosts that remote settings switch) leads the global
// config request to the app-server stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlHostRoutingTest {

    @Test
    public void globalConfigUrlFollowsHostSettingToServer() throws Exception {
        // The server is stopped in the finally block, so a failing assert does not leave it
        // running.
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppUtils.init(app);
            UrlHostManagerV2.init(app);
            // Only the configure domain is replaced; effectResourcesUrl keeps its https host, as
            // the following assert shows.
            UrlHostManagerV2.updateApiDomains(Collections.<String, Object>singletonMap("configure", server.baseUrl()));
            assertEquals(server.baseUrl() + "/faceu/v3/globalconfig", UrlHostManagerV2.globalConfigUrl);
            assertTrue(UrlHostManagerV2.effectResourcesUrl.startsWith("https://"));

            NetworkDepend.setThreadPoolService(new NetTaskExecutor() {
                @Override
                public Handler getHandler() {
                    // Callbacks go to a main-thread Handler, which is why the loop below has to
                    // idle the main looper before they fire.
                    return new Handler(Looper.getMainLooper());
                }

                @Override
                public void execute(Runnable command, String tag, NetTaskType taskType) {
                    // Each request runs on its own thread, so the network call never blocks the
                    // test thread that pumps the looper.
                    new Thread(command, tag).start();
                }
            });
            final String[] body = new String[1];
            NetRequestManager.getInstance().postRequest(UrlHostManagerV2.globalConfigUrl, new JSONObject(),
                    new NetworkCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            body[0] = result;
                        }

                        @Override
                        public void onError(Exception exception, String msg) {
                            body[0] = "error " + exception;
                        }
                    });
            // Up to 2000 rounds of 10 ms, about 20 seconds. Each round runs any posted callbacks,
            // then sleeps so the worker thread can make progress.
            for (int i = 0; i < 2000 && body[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // An error stores text that is not JSON, and a timeout leaves null, so in either case
            // this parse fails the test.
            assertNotNull(new JSONObject(body[0]).getJSONObject("data").getJSONObject("config_map"));
        } finally {
            server.stop();
        }
    }
}
