/*
 * Checks crash reporting against shared static CrashSdk state. It covers a Java crash built by
 * running processor steps 0 to 5 over one CrashData, a launch crash wrapped by a single step, and
 * scheduled tasks that keep retrying until a device id and common params are configured. Each test
 * sets the static config it relies on, since other tests share it.
 */
package com.bytedance.crash.i.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.crash.CrashSdk;
import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.runtime.CrashStore;
import com.bytedance.crash.task.ScheduleTaskManager;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashProcessorTest {

    @Test
    public void javaCrashReportIsAssembledStepByStep() throws Exception {
        CrashSdk.config.customInfo = Collections.singletonMap("channel", "beta");
        CrashSdk.getRuntimeData().setDeviceId("did-7");
        JavaCrashProcessor processor = new JavaCrashProcessor(RuntimeEnvironment.getApplication(), new ProcessorConfig(), null);

        CrashData data = new CrashData();
        // Steps run in order, each given the data the previous step returned.
        for (int step : new int[] {0, 1, 2, 3, 4, 5}) {
            data = processor.process(step, data);
        }
        JSONObject json = data.getJson();
        assertEquals(1, json.getInt("app_count"));
        assertEquals("ss_app_log", json.getString("magic_tag"));
        assertEquals("beta", json.getJSONObject("custom").getString("channel"));
        JSONObject header = json.getJSONObject("header");
        assertEquals("did-7", header.getString("device_id"));
        // No user id was set, so the header carries 0.
        assertEquals(0L, header.getLong("user_id"));
        assertEquals("beta", header.getJSONObject("custom").getString("channel"));
        // The first key under filters is expected to start with fd:.
        assertTrue(header.getJSONObject("filters").keys().next().startsWith("fd:"));
        assertTrue(header.has("os_version"));
    }

    @Test
    public void launchCrashWrapsWhatWasCollectedUnderData() throws Exception {
        CrashSdk.config.customInfo = Collections.singletonMap("channel", "beta");
        LaunchCrashProcessor processor = new LaunchCrashProcessor(RuntimeEnvironment.getApplication(), new ProcessorConfig(), null);
        CrashData collected = new CrashData();
        collected.put("stack", "at Main.main");

        // One step is enough: the collected fields, together with custom, move into element 0 of
        // the data array, while header stays at the top level.
        JSONObject json = processor.process(0, collected).getJson();
        JSONObject first = json.getJSONArray("data").getJSONObject(0);
        assertEquals("at Main.main", first.getString("stack"));
        assertEquals("beta", first.getJSONObject("custom").getString("channel"));
        assertTrue(json.has("header"));
        assertTrue(!json.has("stack"));
    }

    @Test
    public void scheduledTasksRetryUntilDeviceIdAndParamsAreKnown() {
        // A device id of "0" leaves the runtime id unset, just as a missing one would.
        CrashSdk.config.deviceId = "0";
        CrashSdk.config.commonParams = null;
        CrashSdk.getRuntimeData().setDeviceId(null);
        ScheduleTaskManager.create(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication()).execute();
        // Runs the tasks posted for now. With no usable id or params, they leave the runtime id
        // null and try again later.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CrashSdk.getRuntimeData().getDeviceId());

        CrashSdk.config.deviceId = "did-9";
        CrashSdk.config.commonParams = () -> Collections.singletonMap("aid", (Object) 1128);
        // One millisecond short of the retry, so nothing has been copied yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_999));
        assertNull(CrashSdk.getRuntimeData().getDeviceId());
        // At 15000 ms the retry runs and copies both the device id and the common params.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("did-9", CrashSdk.getRuntimeData().getDeviceId());
        assertEquals(1128, CrashStore.getInstance().getCommonParams().get("aid"));
    }
}
