/*
 * Checks AppLaunchMonitor's span arithmetic by setting its static timestamps directly, in
 * milliseconds.
 */
package com.sollanor.fuport.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLaunchMonitorTest {
    // launch spans leave out the ad's load and detail time and the camera delay, and are reported
    // once, only after the first camera frame
    @Test
    public void launchSpansLeaveOutAdTimeAndReportOnceAfterTheFirstFrame() throws Exception {
        AppLaunchMonitor monitor = new AppLaunchMonitor();
        AppLaunchMonitor.processStart = 1000;
        // With only processStart set there is no first camera frame yet, so nothing is reported.
        assertNull(monitor.collectData());

        AppLaunchMonitor.adLoadStart = 1100;
        AppLaunchMonitor.adRequestEnd = 1400;
        AppLaunchMonitor.adDetailEnd = 1900;
        AppLaunchMonitor.cameraDelay = 100;
        AppLaunchMonitor.firstCameraFrame = 3000;
        HashMap<String, Object> data = monitor.collectData();
        // load-ad is adRequestEnd 1400 minus adLoadStart 1100, which is 300. ad_detail is
        // adDetailEnd 1900 minus 1400, which is 500.
        assertEquals(300L, data.get("load-ad"));
        assertEquals(500L, data.get("ad_detail"));
        // 3000 minus processStart 1000 is 2000. Taking off the ad time 300 + 500 = 800 and the
        // camera delay 100 gives 1100.
        assertEquals(1100L, data.get("first-camera-frame"));
        // A second collect returns null, so the spans go out once.
        assertNull(monitor.collectData());
    }
}
