/*
 * Sends scene requests through NetworkRequester to AppServer instances, then waits on the main
 * looper for the Scene callback. setUp starts a server on a free port, installs a dispatcher whose
 * setAbvers ignores its value, and sets header parameters. One test reads a music list. The other
 * checks that both a missing path and a reply with a non-zero ret end in onError, the second using
 * a server built on a data folder the test writes itself.
 */
package com.lm.components.networks.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.networks.AbstractNetworkDispatcher;
import com.lm.components.networks.DispatcherHolder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// Scene requests (the lists the panels load) go on OkHttp to the app-server stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkRequesterTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        // DispatcherHolder.dispatcher is a static field, so this replacement stays in place for
        // later tests in the same process.
        DispatcherHolder.dispatcher = new AbstractNetworkDispatcher() {
            @Override
            public void setAbvers(String value) {
            }
        };
        NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                "5.5.4", "5.5.4"), Collections.<String, String>emptyMap()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static final class Scene implements NetworkRequest.NetworkRequestCallback {
        /**
         * Volatile, since a callback thread may set these while await reads them.
         */
        volatile JSONObject success;
        volatile boolean failed;

        @Override
        public void onError(JSONObject response) {
            failed = true;
        }

        @Override
        public void onSuccess(NetworkRequest request, JSONObject response) {
            success = response;
        }

        void await() throws InterruptedException {
            // Stops on success, on failure, or after about 20 seconds. Unlike a failing wait, it
            // leaves a missing answer for the asserts that follow to catch.
            for (int i = 0; i < 2000 && success == null && !failed; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void musicListReachesSceneOnMainLooper() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("genre", "pop");
        Scene scene = new Scene();
        // Passes the main looper as the request's looper, which is the looper await keeps idling.
        new NetworkRequester().send(new NetworkRequest(server.baseUrl() + "/faceu/v3/musicv2.php", params,
                Looper.getMainLooper()), scene);

        scene.await();
        // "n" of the first music item must match the server's data folder.
        assertEquals("Morning", scene.success.getJSONObject("data").getJSONArray("music").getJSONObject(0).getString("n"));
    }

    @Test
    public void missingListAndNonZeroRetFail() throws Exception {
        Scene missing = new Scene();
        NetworkRequester requester = new NetworkRequester();
        requester.send(new NetworkRequest(server.baseUrl() + "/faceu/v3/none", new JSONObject()), missing);
        missing.await();
        assertTrue(missing.failed);

        // A folder relative to the working directory that survives between runs; mkdirs and the
        // write below replace any earlier file.
        File data = new File("target/appserver-ret");
        new File(data, "faceu/v3").mkdirs();
        // Makes the stickers path answer with a body whose ret is non-zero, so any failure comes
        // from checking ret and not from a missing path.
        java.nio.file.Files.write(new File(data, "faceu/v3/stickers.json").toPath(),
                "{\"ret\": 1001, \"errmsg\": \"busy\"}".getBytes("UTF-8"));
        AppServer busy = new AppServer(data, 0).start();
        try {
            Scene refused = new Scene();
            requester.send(new NetworkRequest(busy.baseUrl() + "/faceu/v3/stickers", new JSONObject()), refused);
            refused.await();
            assertTrue(refused.failed);
            assertNull(refused.success);
        } finally {
            busy.stop();
        }
    }
}
