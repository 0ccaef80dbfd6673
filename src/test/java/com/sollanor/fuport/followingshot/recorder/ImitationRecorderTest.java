/*
 * Drives ImitationRecorder at the slow rate through Robolectric, with a shadow AVC encoder that
 * copies its input to its output so frames flow without a real codec. The test registers for the
 * bus's EncoderStopEvent before recording starts. It then feeds frame timestamps in nanoseconds
 * and tells accepted frames from dropped ones by whether onFrameAvailable returns a semaphore.
 * After stopRecord it waits for the stop event. FilterCore.instance is replaced and initialised
 * before the recorder is built.
 */
package com.sollanor.fuport.followingshot.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.media.MediaFormat;

import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.movie.MuxerWrapperTest;
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher;
import com.lm.camerabase.common.Rotation;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

// The following shot's slow-motion recorder keeps frames at least half a frame apart and
// ends the clip when stopped.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MuxerWrapperTest.ShadowSurfaceCodec.class)
public class ImitationRecorderTest {
    /**
     * Holds the output mp4, and is removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSlowRecordingDropsFramesTooCloseAndFinishesTheFile() throws Exception {
        // Copies each input buffer straight to the output, so the encoded data equals what was
        // drawn.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        BlockingQueue<Event> stops = new LinkedBlockingQueue<>();
        EventListener onStop = stops::add;
        // Registered before recording, so the stop event cannot be posted while nobody listens. It
        // is unregistered once the event has been taken.
        EventBus.instance.register("EncoderStopEvent", onStop);
        File out = new File(tmp.getRoot(), "imitation.mp4");
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);

        // a 1080x1920 preview into a 720x960 box keeps its aspect: 540x960
        ImitationRecorder recorder = new ImitationRecorder(out, 1080, 1920, 720, 960, 1, Rotation.NORMAL, ImitationRate.SLOW);
        assertEquals(new Point(540, 960), recorder.getSize());
        recorder.startRecord();
        // the first frame starts the encoder at playback time 0; the next one is drawn
        recorder.onFrameAvailable(7, 1_000_000_000L, false);
        // Arrives 33 ms after the first frame, above the 16.7 ms gap. The recorder returns a
        // semaphore, which is awaited once the later frames are in.
        Semaphore drawn = recorder.onFrameAvailable(7, 1_033_000_000L, false);
        assertNotNull(drawn);
        // 10 ms later is under the 16.7 ms a slow frame needs
        assertNull(recorder.onFrameAvailable(7, 1_043_000_000L, false));
        // Nine more frames in 33 ms steps, spaced 30 ms apart in real time, keep frames coming
        // while the drawn frame's semaphore is awaited.
        for (int i = 2; i <= 10; i++) {
            Thread.sleep(30);
            recorder.onFrameAvailable(7, 1_000_000_000L + i * 33_000_000L, false);
        }
        assertTrue(drawn.tryAcquire(20, TimeUnit.SECONDS));

        recorder.stopRecord();
        // poll gives null after 20 s, which assertNotNull turns into a failure. The listener is
        // removed before the assertion so that it does not outlive the test.
        Event stop = stops.poll(20, TimeUnit.SECONDS);
        EventBus.instance.unregister("EncoderStopEvent", onStop);
        assertNotNull(stop);
        // A recording from this recorder reports itself as the main-page video type.
        assertEquals(RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE,
                ((RecoderEventPublisher.EncoderStopEvent) stop).recordType);
    }
}
