/*
 * Tests the grid camera's compose step, which turns the recorded cell into the final clip.
 * gridWithCell prepares the GridCameraManager singleton in three steps: a one-cell layout, a
 * listener that records each callback as a string, and the given clip in the selected cell. One
 * test gives the clip a readable size and lets the compose run on real services until it reports
 * failure. The other leaves the size unreadable and expects the failure at once.
 */
package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.ShadowServiceProcess;
import com.sollanor.fuport.common.appstate.FuCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

// The grid camera's recorded cells are composed by ffmpeg (not in this build, so the compose
// fails and the camera hears of it).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceProcess.class, instrumentedPackages = "com.sollanor.fuport.common.ffmpeg")
public class GridComposeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    private GridCameraManager gridWithCell(String clip) {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        GridCameraManager grid = GridCameraManager.getInstance();
        grid.initStruct(GridConfig.getLayout(3));
        // initStruct resets the paths to one empty entry for layout 3, even if an earlier test on
        // the same singleton stored a clip there.
        assertEquals(Arrays.asList(""), grid.paths);
        // The listener is replaced on every call, so the singleton's callbacks land in this test
        // instance's events list.
        grid.listener = new GridCameraManager.GridCameraListener() {
            @Override
            public void onComposeStart() {
                events.add("start");
            }

            @Override
            public void onComposeFailed() {
                events.add("failed");
            }

            @Override
            public void onComposeSuccess(String path) {
                events.add("done " + path);
            }
        };
        // the cell's recording, as the camera stores it
        grid.paths.set(grid.selectedIndex, clip);
        grid.onComposeStart();
        // The manager counts as composing from here until a result is reported; both tests expect
        // the flag cleared after the failure.
        assertTrue(grid.composing);
        return grid;
    }

    @Test
    public void theRecordedCellIsComposedByFfmpegAndItsFailureReported() throws Exception {
        System.setProperty(ShadowServiceProcess.BIND_REAL_SERVICES, "true"); // as on a device: AppStart
        String clip = folder.newFile("cell.mp4").getPath();
        // Robolectric answers 720 by 960 for this path, so the size check passes even though the
        // file itself is empty.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        GridCameraManager grid = gridWithCell(clip);

        grid.startCompose();
        // The failure arrives on another thread, so this waits until a second event has been
        // recorded before asserting.
        AppStart.await(() -> events.size() > 1);
        // Cleared before the assertions, so the property does not carry into later tests.
        System.clearProperty(ShadowServiceProcess.BIND_REAL_SERVICES);
        assertEquals(Arrays.asList("start", "failed"), events);
        assertFalse(grid.composing);
    }

    @Test
    public void aCellWithoutAReadableSizeFailsBeforeFfmpeg() {
        GridCameraManager grid = gridWithCell(RuntimeEnvironment.getApplication().getFilesDir() + "/missing.mp4");

        grid.startCompose();
        // No wait is needed here. With no metadata registered for the path, the size check fails
        // on the calling thread before any compose starts.
        assertEquals(Arrays.asList("start", "failed"), events);
        assertFalse(grid.composing);
    }
}
