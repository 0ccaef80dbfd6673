/*
 * Wires the report pipeline and the ad tracker by hand, then feeds H5DataManager one entrance from
 * the settings store and reports a click on it. Both resulting events land in one queue in arrival
 * order: first the stats event with the entrance's project, url and type, then the track_url event
 * carrying its click URLs. tearDown resets every singleton the test touched, because the tracker,
 * broadcaster, facade and data manager are shared with other tests.
 */
package com.sollanor.fuport.datareport.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.bytedance.android.ad.adtracker.AdTracker;
import com.bytedance.android.ad.adtracker.AdTrackerSdk;
import com.bytedance.android.ad.adtracker.setting.AdTrackerSetting;
import com.lm.components.report.LifecycleReporter;
import com.lm.components.report.ReportBroadcaster;
import com.lm.components.report.ReportFacade;
import com.sollanor.fuport.business.web.h5.H5DataManager;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A click on the H5 entrance is reported to the stats, and its ad-monitor click URLs go through the
// ad tracker, whose events come back to the stats through H5Report's listener.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5ReportTest {

    /**
     * A blocking queue lets the test wait up to five seconds for each event, instead of assuming
     * events arrive on the calling thread.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final LifecycleReporter recorder = new LifecycleReporter() {
        @Override public void onActivityCreate(Context context) { }
        @Override public void onPause(Context context) { }
        @Override public void onResume(Context context) { }
        @Override public void reportParams(String eventName, HashMap<String, Object> p) { }
        // Only this map overload and reportJson record anything. Each event becomes its name, a
        // space, then its parameters as JSON; the test splits them at the first space.
        @Override public void reportParams(String eventName, Map<String, String> p) { events.add(eventName + " " + new JSONObject(p)); }
        @Override public void reportJson(String eventName, JSONObject json) { events.add(eventName + " " + json); }
        @Override public void reportEvent(Context context, String category, String tag, String label, Long value,
                                          Long extValue, JSONObject extJson) { }
    };

    @After
    public void tearDown() throws Exception {
        // Nulls the tracker's static instance by reflection, so the next AdTracker.getInstance
        // builds a fresh, uninitialised one.
        Field sdk = AdTrackerSdk.class.getDeclaredField("instance"); // the tracker starts uninitialized in other tests
        sdk.setAccessible(true);
        sdk.set(null, null);
        ReportBroadcaster.INSTANCE.getReporters().remove(recorder);
        ReportFacade.INSTANCE.setInit(false);
        // The entry list and current index are static, so both are reset here as well as before
        // loading.
        H5DataManager.entries.clear();
        H5DataManager.currentIndex = 0;
    }

    @Test
    public void entranceClickReachesStatsAndItsAdMonitorUrlsComeBackThroughTheTracker() throws Exception {
        // the start's wiring: the report facade, the ad tracker with H5Report's listener
        ReportBroadcaster.INSTANCE.getReporters().add(recorder);
        // Marks the facade initialised; StatsReporterTest shows that events sent before this are
        // dropped.
        ReportFacade.INSTANCE.setInit(true);
        AdTracker tracker = AdTracker.getInstance();
        // The instance is cast to AdTrackerSdk on the next line, so it must be that implementation
        // for its setting field to be reachable.
        tracker.init(RuntimeEnvironment.getApplication(), new AdTrackerSetting(new AdTrackerSetting.Config(), (byte) 0));
        ((AdTrackerSdk) tracker).setting.parseSettings(new JSONObject().put("is_enable", true)); // the server's setting
        // H5Report's listener turns the tracker's events into the track_url report that is polled
        // second.
        tracker.setEventListener(H5Report.EventV3Listener.INSTANCE);

        // FuCore.mContext is assigned directly, without FuCore.init, before the settings store is
        // used.
        FuCore.mContext = RuntimeEnvironment.getApplication();
        // One entrance: report_name a is expected as the project, the applink as the url, and
        // ad_monitor id 5 with a single click URL and a single show URL.
        SettingsStore.getInstance().setString("settings_sys_h5_entrance_json_array_string", "[{"
                + "\"icon_url\":\"https://cdn.example/a.png\",\"deeplink\":\"faceuoverseas://web?url=a\","
                + "\"report_name\":\"a\",\"applink\":\"https://app.example/a\","
                + "\"ad_monitor\":{\"id\":5,\"click\":[\"https://t.example/c1\"],\"show\":[\"https://t.example/s1\"]}}]");
        // Cleared again just before loading, so the single entry sits at index 0 whatever an
        // earlier test left behind.
        H5DataManager.entries.clear();
        H5DataManager.INSTANCE.loadEntries();

        // With type applink, the assertions expect the entrance's applink as the url and applink
        // as the type.
        H5DataManager.INSTANCE.reportEvent("click_h5_option", "applink");

        // Polling in order also checks that the stats event comes before the tracker's event.
        String stats = events.poll(5, TimeUnit.SECONDS);
        assertEquals("click_h5_option", stats.substring(0, stats.indexOf(' ')));
        JSONObject params = new JSONObject(stats.substring(stats.indexOf(' ') + 1));
        assertEquals("a", params.getString("project"));
        assertEquals("https://app.example/a", params.getString("url"));
        assertEquals("applink", params.getString("type"));

        String tracked = events.poll(5, TimeUnit.SECONDS);
        assertEquals("track_url", tracked.substring(0, tracked.indexOf(' ')));
        JSONObject json = new JSONObject(tracked.substring(tracked.indexOf(' ') + 1));
        assertEquals("https://t.example/c1", json.getJSONArray("urls").getString(0));
        // Length 1 shows only the click URL was tracked; the show URL s1 must not be sent for a
        // click.
        assertEquals(1, json.getJSONArray("urls").length());
        assertEquals(2, json.getInt("type"));
        // ts is expected to equal the ad_monitor id 5 from the entry.
        assertEquals(5L, json.getLong("ts"));
    }
}
