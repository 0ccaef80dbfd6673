/*
 * Seeds a device id and an install id in the shared preferences named by
 * AppLogConstants.getSPName() before DeviceRegisterManager.init. It then checks that the ids
 * surface through TeaAgent, DeviceRegisterManager and AppLog.addCommonParams, and that
 * clearDidAndIid empties them.
 */
package com.ss.android.deviceregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.deviceregister.base.AppLogConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceRegisterTest {

    @Test
    public void registeredIdsReachAnalyticsAndRequestParams() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the ids are stored before init reads them.
        context.getSharedPreferences(AppLogConstants.getSPName(), Context.MODE_PRIVATE).edit()
                .putString("device_id", "1234").putString("install_id", "5678").commit();
        DeviceRegisterManager.init(context);

        String clientUdid = TeaAgent.getClientUDID();
        // No client UDID was seeded; init must produce a non-empty one, and both getters must
        // agree on it.
        assertFalse(clientUdid.isEmpty());
        assertEquals(clientUdid, DeviceRegisterManager.getClientUDID());
        Map<String, String> ssids = new HashMap<>();
        TeaAgent.getSSIDs(ssids);
        assertEquals("1234", ssids.get("device_id"));
        assertEquals("5678", ssids.get("install_id"));
        // The install id is expected under the query name iid, not install_id, and the URL's own
        // x=1 must survive the added parameters.
        String url = AppLog.addCommonParams("https://example.invalid/api?x=1", true);
        assertTrue(url, url.contains("device_id=1234") && url.contains("iid=5678") && url.contains("x=1"));

        DeviceRegisterManager.clearDidAndIid(context, "test");
        // After clearing, both ids read as empty strings, not null.
        assertEquals("", TeaAgent.getServerDeviceId());
        assertEquals("", TeaAgent.getInstallId());
    }
}
