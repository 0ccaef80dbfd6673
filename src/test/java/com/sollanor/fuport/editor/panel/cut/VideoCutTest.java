/*
 * Two tests of the editor's cut flow. The first builds a VideoSeekLayout for a 30 s clip limited
 * to 15 s and drags its two handles with synthetic touch sequences. It then checks the start and
 * length that reach the seek listener and the duration text. The second asks VideoCutHelper to cut
 * a 20 s clip to 15 s and checks that the failure callback gives the only reply.
 */
package com.sollanor.fuport.editor.panel.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lemon.media.decoder.ShadowMediaNativeDecoder;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.ShadowServiceProcess;
import com.sollanor.fuport.business.decorate.VideoCutHelper;
import com.sollanor.fuport.common.appstate.FuCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

// The editor's cut panel turns handle drags into a start and a length, and a long clip's
// publish copy is cut by ffmpeg (not in this build, so the cut reports failure).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowMediaNativeDecoder.class, ShadowServiceProcess.class},
        instrumentedPackages = {"com.lemon.media.decoder", "com.sollanor.fuport.common.ffmpeg"})
public class VideoCutTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Sends DOWN at fromX, then MOVE and UP at toX, all at y 1 with the same timestamp, straight
    // to the bar.
    private static void drag(VideoSeekBarView bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {fromX, toX, toX};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], xs[i], 1f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void draggingTheHandlesOfALongClipSetsStartAndLength() throws Exception {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        // The shadowed native decoder reports this duration in microseconds, which is 30 s.
        ShadowMediaNativeDecoder.durationMicros = 30_000_000L;
        File video = folder.newFile("clip.mp4");
        // A real activity gives the layout a window, so it is measured and laid out once set as
        // content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSeekLayout layout = new VideoSeekLayout(activity);
        activity.setContentView(layout);
        // as the gallery video page sets up its cut panel: at most 15 s, the thumbnails' side padding
        layout.ini(video.getPath(), 15, VideoSeekLayout.seekPadding);
        List<float[]> ranges = new ArrayList<>();
        layout.setmOnVideoSeekBarSeekListener(new VideoSeekLayout.VideoSeekListener() {
            @Override
            public void onSeekTouchDown() {
            }

            @Override
            public void onSeekTo(float index) {
            }

            @Override
            public void onRangeChanged(float startSec, float durationSec) {
                ranges.add(new float[]{startSec, durationSec});
            }
        });
        // Lets the layout's posted setup run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15.0s", layout.durationText.getText().toString());

        // a 30 s clip over 15 s of bar: each of the 5 segments is 3 s
        VideoSeekBarView bar = layout.seekBarView;
        float segment = VideoSeekBarView.segmentWidth;
        // 18 dp converted to pixels with the screen density. It offsets the press and drop points
        // of the drags below.
        float handle = 18 * activity.getResources().getDisplayMetrics().density;
        float left = VideoSeekBarView.sidePadding;
        // the left handle's inner edge one segment in: from 3 s to the bar's end, 12 s long
        drag(bar, left - handle / 2, left + segment - handle);
        // the right handle (as far in from the bar's end) to 2 segments after the start: 3 s long
        drag(bar, bar.getWidth() - left + handle / 2, left + 2 * segment + handle);

        assertEquals(2, ranges.size());
        assertEquals(3f, ranges.get(0)[0], 0.1f);
        assertEquals(12f, ranges.get(0)[1], 0.1f);
        assertEquals(3f, ranges.get(1)[0], 0.1f);
        assertEquals(3f, ranges.get(1)[1], 0.1f);
        assertEquals("3.0s", layout.durationText.getText().toString());
        assertTrue(layout.isDurationChanged());
    }

    @Test
    public void aClipOver15SecondsIsCutByFfmpegAndAFailedCutIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        System.setProperty(ShadowServiceProcess.BIND_REAL_SERVICES, "true"); // as on a device: AppStart
        String path = folder.newFile("long.mp4").getPath();
        // The registered duration of 20000 ms, which is 20 s, is longer than the 15 s cut asked
        // for below.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");

        List<String> results = new ArrayList<>();
        // The cut runs from 00:00:00 to 00:00:15. The first callback receives a successful cut and
        // the second runs on failure, each returning Unit as the Kotlin function types require.
        VideoCutHelper.Companion.cutVideoIfNeeded(true, path, path + ".cut.mp4", "00:00:00", "00:00:15",
                cut -> {
                    results.add("cut " + cut);
                    return Unit.INSTANCE;
                }, () -> {
                    results.add("failed");
                    return Unit.INSTANCE;
                });
        // the cut command reaches the ffmpeg service, which is not in this build and fails
        AppStart.await(() -> !results.isEmpty());
        // The property is cleared so later tests in the same JVM do not run with it set.
        System.clearProperty(ShadowServiceProcess.BIND_REAL_SERVICES);
        // There is a single reply and it is the failure; a success would have recorded "cut"
        // followed by its result.
        assertEquals(1, results.size());
        assertEquals("failed", results.get(0));
    }
}
