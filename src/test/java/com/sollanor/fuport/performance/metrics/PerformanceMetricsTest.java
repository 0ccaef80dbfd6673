/*
 * Checks that CameraMetrics sends its reports as log lines under the MonitorApi tag, which the
 * test reads back through ShadowLog.
 */
package com.sollanor.fuport.performance.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerformanceMetricsTest {

    /**
     * Takes the newest MonitorApi line. It throws if none was logged, which fails the test.
     */
    private static String lastMonitorLine() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("MonitorApi");
        return items.get(items.size() - 1).msg;
    }

    @Test
    public void cameraMetricsReachTheMonitorWithTheirValues() {
        CameraMetrics metrics = new CameraMetrics();
        // A metrics object with no values gives no JSON.
        assertNull(metrics.toJson());
        metrics.put("fps", 30).reportFps();
        String line = lastMonitorLine();
        assertTrue(line, line.startsWith("camera_fps_report"));
        assertTrue(line, line.contains("\"fps\":30"));

        // The static open-status report logs status 1 for false and leaves the instance's values
        // alone: they still hold only fps.
        CameraMetrics.reportCameraOpenStatus(false);
        line = lastMonitorLine();
        assertTrue(line, line.startsWith("camera_open_status category={\"status\":1}"));
        assertEquals(1, metrics.values.size());
    }
}
