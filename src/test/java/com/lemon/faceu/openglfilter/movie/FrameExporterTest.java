/*
 * Checks how FrameExporter fails on a source video that does not exist. Listener callbacks are
 * posted to the main looper, so the test idles that looper before each check. It expects
 * onFinished exactly once and nothing more from a later stop. With no listener set, the same
 * failure must pass without throwing.
 */
package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameExporterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aVideoThatCannotBeReadEndsTheExportAsFailedOnceAndReleases() {
        List<String> events = new ArrayList<>();
        // The path is never created, so the exporter cannot read its input.
        String missing = new File(tmp.getRoot(), "missing.mp4").getPath();
        FrameExporter exporter = new FrameExporter(missing, null, null,
                new File(tmp.getRoot(), "out.mp4").getPath(), false, true, null, 0);
        // Each callback appends a label, so the test can count how many were delivered and which
        // came first.
        exporter.setListener(new IRecorder.RecorderListener() {
            @Override
            public void onFinished() {
                events.add("failed");
            }

            @Override
            public void onError(String path) {
                events.add("saved " + path);
            }
        });

        exporter.start();
        // Runs the callbacks posted to the main looper, so the listener has been called before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("failed", events.get(0));

        // the export stopped itself; a later stop reports nothing more
        exporter.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    @Test
    public void aFailedExportWithNoListenerEndsQuietly() {
        FrameExporter exporter = new FrameExporter(new File(tmp.getRoot(), "missing.mp4").getPath(), null, null,
                new File(tmp.getRoot(), "out.mp4").getPath(), false, true, null, 0);
        // Passes if start and the posted work run with no listener and throw nothing.
        exporter.start();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
