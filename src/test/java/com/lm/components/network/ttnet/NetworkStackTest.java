/*
 * Runs requests end to end through NetRequestManager and NetworkClientImpl to an AppServer started
 * on a free port from the stubs data folder. setUp gives the network layer a thread-per-task
 * executor with a main-looper handler and fixed header parameters. It also installs a
 * CommonHeaderInterceptor, once per process. Result collects one callback, and its await pumps the
 * main looper until the callback arrives. The tests check a sticker list, a 404, header order and
 * signature, and how NetworkClientImpl maps HTTP and connection failures to CommonHttpException.
 */
package com.lm.components.network.ttnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.lm.components.network.ttnet.api.NetworkClientImpl;
import com.lm.components.network.ttnet.callback.NetRequestManager;
import com.lm.components.network.ttnet.callback.NetworkCallbacks;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskExecutor;
import com.lm.components.network.ttnet.depend.treadpool.NetTaskType;
import com.lm.components.network.ttnet.impl.CommonHeaderInterceptor;
import com.lm.components.network.ttnet.impl.InterceptorHolder;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// Requests go through the app's network wrappers and the TTNet stand-in to the app-server stand-in,
// started here on a free loopback port with its own data folder.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStackTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; baseUrl() then gives the address that request URLs are built
        // on.
        server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        // what NetModuleInit hands to the network layer at start
        NetworkDepend.setThreadPoolService(new NetTaskExecutor() {
            @Override
            public Handler getHandler() {
                // Results are posted through this main-looper handler, which is why Result.await
                // keeps idling that looper.
                return new Handler(Looper.getMainLooper());
            }

            @Override
            public void execute(Runnable command, String tag, NetTaskType taskType) {
                // Each task runs on its own thread named by its tag, so requests proceed while the
                // test thread idles the looper.
                new Thread(command, tag).start();
            }
        });
        // These values feed the common headers. "android", "5544", "did1", "iid1" and "35" are the
        // same values the signature test passes to SignUtil.sign, and the map supplies app_name.
        NetworkDepend.setHeaderBase(new NetworkParams("en", "android", "5544", "35", "did1", "iid1", "35",
                "us", "uuid1", "US", "5.5.4", "0", "", new VersionInfo(1373, "faceu_oversea", "5544", "5544",
                "5.5.4", "5.5.4"), Collections.singletonMap("app_name", "faceu_oversea")));
        // InterceptorHolder.INSTANCE is shared, so the interceptor is created and passed to e.e.a
        // only on the first setUp in the process. Later setUp calls skip this.
        if (InterceptorHolder.INSTANCE.getInterceptor() == null) {
            InterceptorHolder.INSTANCE.setInterceptor(new CommonHeaderInterceptor());
            com.bytedance.ttnet.e.e.a(InterceptorHolder.INSTANCE.getInterceptor());
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static final class Result implements NetworkCallbacks.ResultCallback {
        /**
         * Volatile, because the callbacks may write these fields on a different thread from the
         * one running await.
         */
        volatile boolean done;
        volatile String body;
        volatile Exception error;
        /**
         * Records the calling thread's looper, so a test can check that the callback ran on the
         * main looper.
         */
        volatile Looper looper;

        @Override
        public void onSuccess(String result) {
            body = result;
            looper = Looper.myLooper();
            done = true;
        }

        @Override
        public void onError(Exception exception, String msg) {
            error = exception;
            looper = Looper.myLooper();
            done = true;
        }

        /**
         * Polls up to 2000 times with 10 ms sleeps, about 20 seconds, idling the main looper each
         * time so posted callbacks run. Fails if no callback came.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 2000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Test
    public void stickerListComesFromServerToCallbackOnMainLooper() throws Exception {
        Result result = new Result();
        // The expected ret of 0 and first resource id of 201 come from the server's data folder.
        NetRequestManager.getInstance().postRequest(server.baseUrl() + "/faceu/v3/stickers?loc=US",
                new JSONObject().put("version", 0), result);

        result.await();
        assertNull(result.error);
        assertEquals(Looper.getMainLooper(), result.looper);
        JSONObject json = new JSONObject(result.body);
        assertEquals(0, json.getInt("ret"));
        assertEquals(201, json.getJSONObject("data").getJSONArray("resources").getJSONObject(0).getLong("id"));
    }

    @Test
    public void missingPathReachesErrorCallbackWithStatus() throws Exception {
        Result result = new Result();
        // An unknown path yields a 404 that reaches onError as an HttpResponseException carrying
        // the status.
        NetRequestManager.getInstance().postRequest(server.baseUrl() + "/faceu/v3/nothing", new JSONObject(), result);

        result.await();
        assertNull(result.body);
        assertTrue(result.error instanceof HttpResponseException);
        assertEquals(404, ((HttpResponseException) result.error).getStatusCode());
    }

    @Test
    public void commonHeadersGoFirstSignedAndOwnHeadersAfter() throws Exception {
        final java.util.List<com.bytedance.retrofit2.a.b> sent = new java.util.ArrayList<>();
        // Registers another lambda through e.e.a. It stores the list from chain.jq().jh() and then
        // calls chain.a(chain.jq()). Clearing first keeps only the last request's list.
        com.bytedance.ttnet.e.e.a(chain -> {
            sent.clear();
            sent.addAll(chain.jq().jh());
            return chain.a(chain.jq());
        });
        // sent is read right after this returns, so the test relies on get finishing the request
        // before it returns.
        new NetworkClientImpl().get(server.baseUrl() + "/faceu/v3/opconfig", Collections.singletonMap("X-Own", "1"), null);

        // Keyed by header name; if a name repeats, its last value is kept.
        java.util.Map<String, String> h = new LinkedHashMap<>();
        for (com.bytedance.retrofit2.a.b header : sent) {
            h.put(header.getName(), header.getValue());
        }
        // Cache-Control first and the caller's X-Own last: the common headers must come before the
        // caller's own.
        assertEquals("Cache-Control", sent.get(0).getName());
        assertEquals("X-Own", sent.get(sent.size() - 1).getName());
        assertEquals("faceu_oversea", h.get("app_name"));
        // The signature is recomputed from the HDR-Device-Time value that was actually sent, plus
        // the setUp parameters. Changing either breaks the match.
        assertEquals(com.lm.components.network.ttnet.codec.SignUtil.sign("android", "5544", h.get("HDR-Device-Time"),
                "did1", "iid1", "35"), h.get("HDR-Sign"));
    }

    @Test
    public void networkClientReadsGlobalConfigAndMapsFailures() throws Exception {
        NetworkClientImpl client = new NetworkClientImpl();
        // The pair is posted as a form field, and the reply must contain data.config_map.appcfg.
        String config = client.post(server.baseUrl() + "/faceu/v3/globalconfig",
                Collections.singletonList(new Pair<>("type", "7")), new LinkedHashMap<String, String>(), null);
        assertNotNull(new JSONObject(config).getJSONObject("data").getJSONObject("config_map").optJSONObject("appcfg"));

        try {
            // A missing path must raise CommonHttpException carrying 404 instead of returning a
            // body.
            client.post(server.baseUrl() + "/faceu/v3/none", new byte[]{1}, new LinkedHashMap<String, String>(), null);
            fail();
        } catch (CommonHttpException e) {
            assertEquals(404, e.getResponseCode());
        }
        String down = server.baseUrl();
        // Once stopped, the old address refuses connections, which NetworkClientImpl is expected
        // to report as response code 0.
        server.stop();
        try {
            client.post(down + "/faceu/v3/globalconfig", new byte[]{1}, null, null);
            fail();
        } catch (CommonHttpException e) {
            assertEquals(0, e.getResponseCode());
        }
        // A new server is started so tearDown has a running one to stop; it may get a different
        // port.
        server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
    }
}
