/*
 * Runs CaptureTask synchronously inside an RxJava Observable, with ErrorConsumer as the error
 * handler, against a SnapshotHelper whose callback records each outcome in results. With a 40×30
 * frame and grid layout 5, the task emits the path of the saved JPEG. With no render config set,
 * the task errors, and ErrorConsumer reports a failure, marks the helper ready and drops its
 * callback.
 */
package com.sollanor.fuport.business.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridConfig;
import com.lm.fucamera.display.FaceFrame;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.storage.SettingsStore;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The snapshot capture: the captured frame is saved as a JPEG named after the capture time; no frame fails the capture.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureTaskTest {

    /**
     * Outcomes reported through the helper's callback; an empty list means the capture never
     * reported, which is what the success case expects.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final SnapshotHelper helper = new SnapshotHelper();
    private File dir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        dir = new File(app.getExternalFilesDir(null), "Snaps");
        // The capture folder comes from this camera setting, so saved files land in dir.
        SettingsStore.CameraPrefs.INSTANCE.setString(20143, dir.getAbsolutePath());
        helper.setCallback(success -> results.add(success));
        // Each test starts with the helper not ready, so the failure test can see ErrorConsumer
        // set it back to ready.
        helper.setReady(false);
    }

    @Test
    public void circleGridFrameIsSavedUnderItsCaptureTime() {
        final Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        helper.setRenderConfig(new FaceFrame() {
            public int getWidth() { return 40; }
            public int getHeight() { return 30; }
            public Bitmap getBitmap() { return picture; }
        });
        // Sets up the grid manager with layout 5 before the capture runs.
        GridCameraManager.getInstance().initStruct(GridConfig.getLayout(5));
        long time = 1_700_000_000_000L;
        List<String> saved = new ArrayList<>();

        // No scheduler is given, so subscribing runs the task at once on this thread and saved is
        // filled before the assertions.
        Observable.<String>create(new CaptureTask(helper, 0, time, 90)::invoke)
                .subscribe(saved::add, new ErrorConsumer<>(helper));

        // The expected name is the folder, "/", FileStorage.formatTime(time) and ".jpg", so the
        // file name depends only on the capture time passed in.
        String expected = dir.getAbsolutePath() + "/" + FileStorage.formatTime(time) + ".jpg";
        assertEquals(expected, saved.get(0));
        assertTrue(new File(expected).length() > 0);
        // A successful save does not call the helper's callback; here only the failure path
        // reports.
        assertTrue(results.isEmpty());
    }

    @Test
    public void missingFrameFailsTheCaptureAndReleasesTheHelper() {
        // No render config was set on the helper, so the task has no frame and fails.
        Observable.<String>create(new CaptureTask(helper, 0, 1L, 0)::invoke)
                .subscribe(path -> { }, new ErrorConsumer<>(helper));

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertTrue(helper.getReady());
        // The failure path drops the callback, so a later capture cannot report into this one.
        assertNull(helper.getCallback());
    }
}
