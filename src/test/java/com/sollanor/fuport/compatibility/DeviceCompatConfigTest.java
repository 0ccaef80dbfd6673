/*
 * Tests how device compatibility config reaches the app. At start, SvrDeviceInfo reads the JSON
 * kept in camera prefs into its sections. CompatibilityUpdater fetches a fresh config from the
 * host once per check, stores it and applies it. Host plays the app's network and camera side: it
 * records every request, answers from its answer field or fails when that field is null, counts
 * update notices and keeps the last params applied. setUp installs one Host as both
 * CompatConfigHolder.config and the factory's host, so reading and updating go through the same
 * object.
 */
package com.sollanor.fuport.compatibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.compatibility.update.CompatibilityUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCompatConfigTest {

    /** The app's host as NetworkInit builds it, with the server answering from a field. */
    static final class Host implements CompatHost {
        /**
         * This is the reply to the next request; while it is null, request calls onError.
         */
        JSONObject answer;
        final List<String> requested = new ArrayList<>();
        DeviceParams applied;
        int updates;

        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public String getCompatUrl() { return "http://127.0.0.1:1/faceu/v3/androidconfig"; }
        /**
         * Records the url and the model parameter for every call, so the tests can count requests
         * whether they succeed or fail.
         */
        @Override public void request(String url, Map<String, Object> params, Callback callback) {
            requested.add(url + " " + params.get("model"));
            if (answer != null) {
                callback.onSuccess(answer);
            } else {
                callback.onError();
            }
        }
        /**
         * Reads the same prefs key 1 that the first test fills, and the updater's stored config is
         * read back through it below.
         */
        @Override public String getConfigJson() { return SettingsStore.CameraPrefs.INSTANCE.getString(1); }
        @Override public boolean isGrayCam2() { return false; }
        @Override public boolean isEmui() { return false; }
        @Override public void notifyDeviceInfoUpdate() { updates++; }
        @Override public void applyCameraParams(DeviceParams params, CameraConfig config) { applied = params; }
    }

    Host host = new Host();

    @Before
    public void setUp() {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        CompatConfigHolder.config = CompatFactory.Holder.INSTANCE.host = host;
    }

    @Test
    public void theStoredConfigIsReadAtStartIntoItsSections() throws Exception {
        SettingsStore.CameraPrefs.INSTANCE.setString(1, "{\"camera\":{\"num\":\"2\",\"front\":{\"enable\":1,\"fps\":24},"
                + "\"supportHDPicSwitcher\":0,\"supportFrontFlash\":true,\"twelvedegree\":\"ninety\"},"
                + "\"device\":{\"flagB\":1},\"ffmpegExport\":\"true\",\"hwRecord\":0}");

        // init(false) parses the stored text and fills the static cameraConfig and deviceParams
        // and the INSTANCE fields that the asserts read.
        SvrDeviceInfo.init(false);

        CameraConfig camera = SvrDeviceInfo.cameraConfig;
        // converters turn text and numbers; nested sections read their own object
        assertEquals(2, camera.convertNum);
        assertTrue(camera.frontConfig.enabled);
        assertEquals(24, camera.frontConfig.fps);
        // The stored text has no back section, so backConfig keeps its default of disabled.
        assertFalse(camera.backConfig.enabled);
        assertEquals(0, camera.hdCaptureLevel);
        assertTrue(camera.supportFrontFlash);
        // an unreadable value keeps the default
        assertEquals(0, camera.twelveDegree);
        // ffmpegExport is the text "true" but reads as true, and hwRecord 0 makes recording
        // unsupported.
        assertTrue(SvrDeviceInfo.INSTANCE.useFfmpegExport);
        assertFalse(SvrDeviceInfo.INSTANCE.isRecordSupported());
        // the camera params go to the host
        assertSame(SvrDeviceInfo.deviceParams, host.applied);
        assertTrue(host.applied.flagB);
        // The device section sets only flagB, so flagA, which is absent, stays false.
        assertFalse(host.applied.flagA);
    }

    @Test
    public void theServerConfigIsFetchedOncePerCheckStoredAndApplied() throws Exception {
        host.answer = new JSONObject("{\"ret\":0,\"data\":{\"sharpen\":1,\"sharpenLevel\":3,"
                + "\"camera\":{\"supportHDPicture\":1}}}");
        // Clears the checked flag so the next tryUpdate will ask the server.
        CompatibilityHelper.setChecked(false);

        CompatibilityUpdater.INSTANCE.tryUpdate();
        // The second call finds the check already done and sends nothing, which is why the count
        // is 1.
        CompatibilityUpdater.INSTANCE.tryUpdate();

        assertEquals(1, host.requested.size());
        assertTrue(SvrDeviceInfo.INSTANCE.sharpenEnabled);
        assertEquals(3, SvrDeviceInfo.INSTANCE.sharpenLevel);
        assertTrue(SvrDeviceInfo.cameraConfig.supportHdPicture);
        // One successful fetch gives exactly one update notice.
        assertEquals(1, host.updates);
        // kept where the next start reads it
        assertEquals(3, new JSONObject(host.getConfigJson()).getInt("sharpenLevel"));

        // a new check that fails leaves the next call free to ask again
        host.answer = null;
        CompatibilityHelper.setChecked(false);
        CompatibilityUpdater.INSTANCE.tryUpdate();
        CompatibilityUpdater.INSTANCE.tryUpdate();
        // After the failure both calls ask again, adding two requests to the earlier one, and a
        // failed fetch gives no update notice.
        assertEquals(3, host.requested.size());
        assertEquals(1, host.updates);
    }
}
