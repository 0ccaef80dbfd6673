/*
 * Checks the tracker singleton end to end: URL lists reach the event listener as JSON only after
 * init and only while the setting it holds is enabled, and a setting's JSON overrides its
 * configured enable flag. The first test depends on call order, because init takes effect once and
 * later edits to that same setting object still reach the tracker.
 */
package com.bytedance.android.ad.adtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.android.ad.adtracker.setting.AdTrackerSetting;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdTrackerSdkTest {

    /**
     * Builds a setting straight from a config holding the given enable flag and settings JSON.
     */
    private static AdTrackerSetting setting(boolean enable, JSONObject settings) {
        AdTrackerSetting.Config config = new AdTrackerSetting.Config();
        config.isEnable = enable;
        config.settings = settings;
        return new AdTrackerSetting(config, (byte) 0);
    }

    @Test
    public void trackedUrlsReachTheEventListenerOnlyWhileEnabled() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        AdTracker tracker = AdTracker.getInstance();
        // Each event is flattened to label, a space, then the JSON text, so one string carries
        // both to the assertions.
        tracker.setEventListener((label, json) -> events.add(label + " " + json));

        // If this reached the listener, the poll below would return it instead of the track_url
        // event.
        tracker.trackEvent(Arrays.asList("https://t.example/before"), 1L, "c0"); // not initialized yet
        AdTrackerSetting setting = setting(true, null);
        tracker.init(RuntimeEnvironment.getApplication(), setting);
        tracker.trackEventWithType(Arrays.asList("https://t.example/a", "https://t.example/b"), 42L, "cid-1");

        // Waits up to five seconds, so delivery may come from another thread.
        String event = events.poll(5, TimeUnit.SECONDS);
        assertTrue(event, event.startsWith("track_url "));
        JSONObject json = new JSONObject(event.substring("track_url ".length()));
        assertEquals("https://t.example/b", json.getJSONArray("urls").getString(1));
        assertEquals(2, json.getInt("type"));
        assertEquals(42L, json.getLong("ts"));
        assertEquals("cid-1", json.getString("cid"));

        // Disables the setting object the tracker already holds. The next init is ignored, so this
        // edit is what turns tracking off.
        setting.parseSettings(new JSONObject().put("is_enable", false));
        tracker.init(RuntimeEnvironment.getApplication(), setting(true, null)); // ignored once initialized
        tracker.trackEvent(Arrays.asList("https://t.example/off"), 2L, "c2");
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void settingsOverrideTheConfiguredEnableFlag() throws Exception {
        assertFalse(setting(false, null).isEnable());
        assertTrue(setting(false, new JSONObject()).isEnable()); // is_enable defaults to true
        assertFalse(setting(true, new JSONObject().put("is_enable", false)).isEnable());
    }
}
