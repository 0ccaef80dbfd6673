/*
 * Feeds NetworkMonitorHook two failed calls and one success, and records what it passes to the
 * MonitorDepend set on NetworkDepend. Every call reaches reportEventIfReady, but only failures
 * also reach reportEvent. A failure carries its status, and for the IOException the two error
 * codes parsed from its message are put into the ext JSON.
 */
package com.lm.components.network.ttnet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.ttnet.b.b;
import com.lm.components.network.ttnet.NetworkParams;
import com.lm.components.network.ttnet.VersionInfo;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.monitor.MonitorDepend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMonitorHookTest {
    /**
     * Each entry holds the url, code and ext exactly as handed to the monitor.
     */
    final List<Object[]> errors = new ArrayList<>();
    final List<Object[]> ready = new ArrayList<>();

    // a failed request reaches the app's monitor with its status and the error codes in its message
    @Test
    public void aFailureIsReportedWithItsStatusAndErrorCodes() throws Exception {
        NetworkDepend.setHeaderBase(new NetworkParams("en", "0", "1", "1", "did", "iid", "ch", "US", "c", "",
                "1", "0", "1", new VersionInfo("app", "1", "1", "1.0", "1"), new HashMap<String, String>()));
        NetworkDepend.setMonitorService(new MonitorDepend() {
            @Override
            public void monitorLogSend(String type, JSONObject data) {
            }

            @Override
            public void reportEventIfReady(long aid, long start, String url, String ip, String method, int code, JSONObject ext) {
                ready.add(new Object[]{url, code, ext});
            }

            @Override
            public void reportEvent(long aid, long start, String url, String ip, String method, int code, JSONObject ext) {
                errors.add(new Object[]{url, code, ext});
            }

            @Override
            public boolean getLogTypeSwitch(String type) {
                // False for every log type, so no log type is switched on during the test.
                return false;
            }
        });
        NetworkMonitorHook hook = new NetworkMonitorHook(RuntimeEnvironment.getApplication());
        b info = new b();
        info.remoteIp = "10.0.0.2";

        // The codes are parsed from the message text of the IOException. Since that exception has
        // no HTTP status, the assert below expects it to be reported with code 1.
        hook.monitorApiError(1, 0, "/api/a", "GET", info, new IOException("failed ErrorCode= -105, InternalErrorCode=-7"));
        // A null b and an HTTP 503 are expected to report 503, with no error-code keys in ext.
        hook.monitorApiError(1, 0, "/api/b", "GET", null, new HttpResponseException(503, "busy"));
        // A success goes only to reportEventIfReady; it becomes ready's third entry, with code
        // 200.
        hook.monitorApiOk(1, 0, "/api/c", "GET", null);

        assertEquals(2, errors.size());
        JSONObject ext = (JSONObject) errors.get(0)[2];
        assertEquals(1, errors.get(0)[1]);
        assertEquals("-105", ext.getString("cronet_error_code"));
        assertEquals("-7", ext.getString("cronet_internal_error_code"));
        assertEquals(503, errors.get(1)[1]);
        assertFalse(((JSONObject) errors.get(1)[2]).has("cronet_error_code"));
        assertEquals(3, ready.size());
        assertEquals(200, ready.get(2)[1]);
    }
}
