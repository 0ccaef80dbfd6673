/*
 * Checks StatsReporter's gating and parameter filling through a Recorder registered with the
 * report broadcaster. An event sent before the facade is marked initialised never reaches the
 * recorder. After setInit(true), a map event and a status event arrive in order: the map carries
 * its own filter plus default auto_save and delay_take values, and the status arrives as JSON.
 * tearDown removes the recorder and clears the init flag for other tests.
 */
package com.sollanor.fuport.datareport.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lm.components.report.LifecycleReporter;
import com.lm.components.report.ReportBroadcaster;
import com.lm.components.report.ReportFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsReporterTest {

    /** Records what reaches the report facade's broadcaster. */
    static final class Recorder implements LifecycleReporter {
        /**
         * The report methods fill events and params in step, so params.get(i) belongs to
         * events.get(i). onResume adds only a name and would break that pairing.
         */
        final List<String> events = new ArrayList<>();
        final List<Object> params = new ArrayList<>();

        @Override public void onActivityCreate(Context context) { }
        @Override public void onPause(Context context) { }
        @Override public void onResume(Context context) { events.add("resume"); }
        @Override public void reportParams(String eventName, HashMap<String, Object> p) { events.add(eventName); params.add(p); }
        @Override public void reportParams(String eventName, Map<String, String> p) { events.add(eventName); params.add(p); }
        @Override public void reportJson(String eventName, JSONObject json) { events.add(eventName); params.add(json); }
        @Override public void reportEvent(Context context, String category, String tag, String label, Long value,
                                          Long extValue, JSONObject extJson) { }
    }

    private final Recorder recorder = new Recorder();

    @After
    public void tearDown() {
        ReportBroadcaster.INSTANCE.getReporters().remove(recorder);
        ReportFacade.INSTANCE.setInit(false);
    }

    @Test
    public void eventsReachTheReporterWithTheirFilledParamsOnlyAfterInit() throws Exception {
        ReportBroadcaster.INSTANCE.getReporters().add(recorder);
        HashMap<String, String> early = new HashMap<>();
        // Sent before setInit(true), so it must be dropped rather than queued; the list equality
        // below shows it is not replayed later either.
        StatsReporter.reportEvent("take_long_video", early);
        assertTrue(recorder.events.isEmpty());

        ReportFacade.INSTANCE.setInit(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("filter", "pink");
        StatsReporter.reportEvent("take_long_video", params);
        // A true status is expected to arrive as a JSON body whose status is on.
        StatsReporter.getInstance().reportStatus("auto_save_switch", true);

        // Exactly two events, in call order: the early one never arrives.
        assertEquals(List.of("take_long_video", "auto_save_switch"), recorder.events);
        Map<?, ?> sent = (Map<?, ?>) recorder.params.get(0);
        assertEquals("pink", sent.get("filter"));
        // auto_save and delay_take were never put in params; they reach the recorder alongside the
        // caller's filter value.
        assertEquals("default", sent.get("auto_save"));
        assertEquals("off", sent.get("delay_take"));
        assertEquals("on", ((JSONObject) recorder.params.get(1)).getString("status"));
    }
}
