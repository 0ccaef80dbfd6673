/*
 * Checks the ffmpeg command that FfmpegExporter builds and how its listener hears the result.
 * start runs a worker thread, and by the time it ends an overlay PNG exists and one task is queued
 * on FFmpegTaskManager. The test finds that task in the manager's list by the output path and
 * inspects its command. It then calls the task's callback itself, so ffmpeg never actually runs.
 */
package com.sollanor.fuport.common.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.openglfilter.movie.IRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FfmpegExporterTest {

    @Test
    public void anExportQueuesOneCommandWithItsOverlayAndReportsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        String output = new File(app.getCacheDir(), "export.mp4").getAbsolutePath();
        List<String> reports = new ArrayList<>();
        // id 99: no watermark; the source's sound is dropped; the video turns by 90 degrees
        FfmpegExporter exporter = new FfmpegExporter("/sdcard/in.mp4", output, null, null,
                true, false, 99, 0, 90);
        exporter.setListener(new IRecorder.RecorderListener() {
            @Override
            public void onFinished() {
                reports.add("failed");
            }

            // the app's recorder listeners take a done export's path here
            @Override
            public void onError(String path) {
                reports.add("saved " + path);
            }
        });

        exporter.start();
        // The wait is capped at ten seconds, and the task is looked up only after the worker has
        // had time to queue it.
        exporter.worker.join(10000);

        FFmpegTaskManager.Task task = null;
        // The list is read while holding the manager's monitor. Matching on the output path picks
        // out this test's task from any others that are queued.
        synchronized (FFmpegTaskManager.getInstance()) {
            for (FFmpegTaskManager.Task queued : FFmpegTaskManager.getInstance().list) {
                if (queued.command.contains(output)) {
                    task = queued;
                }
            }
        }
        assertNotNull(task);
        String command = task.command;
        assertTrue(command, command.startsWith("ffmpeg -i /sdcard/in.mp4 -i "));
        // transpose=1 is ffmpeg's 90 degree clockwise turn, matching the rotation of 90, and the
        // second input, the overlay, is placed at 0:0 on the turned video.
        assertTrue(command, command.contains("[0:v]transpose=1[v];[v][1:v]overlay=0:0[v]"));
        // No audio stream is referenced, because the exporter was told to drop the source's sound.
        assertFalse(command, command.contains("0:a"));
        assertTrue(command, command.trim().endsWith("-y " + output));
        // Split on spaces, token 4 is the second -i argument: ffmpeg, -i, the source, -i, and then
        // the overlay path.
        String overlay = command.split(" ")[4];
        assertTrue(overlay, overlay.endsWith(".png") && new File(overlay).exists());

        // A true result reaches the listener as onError with the output path, and a false result
        // as onFinished, in that order.
        task.callback.onResult(true);
        task.callback.onResult(false);
        assertEquals(2, reports.size());
        assertEquals("saved " + output, reports.get(0));
        assertEquals("failed", reports.get(1));
    }
}
