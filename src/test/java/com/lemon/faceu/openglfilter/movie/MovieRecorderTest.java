/*
 * Drives MovieRecorder and GifRecorder under Robolectric, with shadow AAC and AVC encoders that
 * copy each input buffer to output. The first test records a short run of frames and stops. It
 * then checks that exactly one EncoderStopEvent reaches the EventBus, that later frames are
 * refused, and that the file has content. The other two tests stop a recorder that was never
 * started, once its thread has built its encoders. They check that the thread ends and that the
 * muxer's native handle reads zero. Each test replaces FilterCore.instance before building the
 * recorder.
 */
package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import com.lemon.faceu.openglfilter.core.FilterCore;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MuxerWrapperTest.ShadowSurfaceCodec.class)
public class MovieRecorderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsFramesAndAudioUntilStoppedThenFinishesTheFile() throws Exception {
        // The codec function passes input straight to output; 8192 is both the input and the
        // output buffer size of the shadow codec.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        // Stop events collect in a queue, so the test can wait for one with a timeout and
        // afterwards see whether a second one arrived.
        BlockingQueue<Event> stops = new LinkedBlockingQueue<>();
        EventListener onStop = stops::add;
        EventBus.instance.register("EncoderStopEvent", onStop);
        File out = new File(tmp.getRoot(), "movie.mp4");
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);

        // A 1080x1920 view is recorded at most 720x1280, same aspect.
        MovieRecorder recorder = new MovieRecorder(out, 1280, 720, 1080, 1920, Rotation.NORMAL, null, 0,
                RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE);
        // The 1080x1920 view has the ratio 0.5625, the same as 720x1280, so scaling by 2/3 gives
        // exactly 720x1280.
        assertEquals(new Point(720, 1280), recorder.getSize());
        recorder.startRecord();
        // A non-null semaphore shows the recorder took the frame; acquiring it below waits until
        // that frame was drawn.
        Semaphore drawn = recorder.onFrameAvailable(7, 1_000_000L, false);
        assertNotNull(drawn);
        // Timestamps are in nanoseconds: frame i at i × 33 ms, about 30 frames a second. The 30 ms
        // sleeps give the encoder thread time between frames.
        for (int i = 2; i <= 12; i++) {
            Thread.sleep(30);
            recorder.onFrameAvailable(7, i * 33_000_000L, false);
        }
        // The encoder thread drew a frame of texture 7 onto the codec's surface.
        assertTrue(drawn.tryAcquire(5, TimeUnit.SECONDS));

        recorder.stopRecord();
        // Waits for the recorder thread to finish before looking for the stop event, so the event
        // has had its chance to be published.
        recorder.waitForThread();
        // The stop is published once, to the pool.
        Event stop = stops.poll(5, TimeUnit.SECONDS);
        // The listener is removed before the asserts, so a failure does not leave it on the shared
        // static bus for later tests.
        EventBus.instance.unregister("EncoderStopEvent", onStop);
        assertEquals(RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE,
                ((RecoderEventPublisher.EncoderStopEvent) stop).recordType);
        // poll already took the one expected event, so an empty queue means no second stop was
        // published.
        assertTrue(stops.isEmpty());
        // Once stopped, the recorder refuses frames by returning null instead of a semaphore.
        assertNull(recorder.onFrameAvailable(7, 500_000_000L, false));
        // The shared audio fetcher fed silence from the microphone-less manager into the muxed file.
        assertTrue(out.length() > 0);
    }

    @Test
    public void aStopWithoutAStartEndsTheRecorderThreadAndReleasesTheMuxer() throws Exception {
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(8192, 8192, copy));
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        MovieRecorder recorder = new MovieRecorder(new File(tmp.getRoot(), "movie.mp4"), 1280, 720, 1080, 1920,
                Rotation.NORMAL, null, 0, RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE);
        // the init task has built its encoders and waits for a start
        while (recorder.audioEncoder == null) {
            // Busy-waits until the recorder thread has set audioEncoder; that field is the only
            // sign the test has that init ran.
            Thread.sleep(10);
        }
        // The extra 100 ms lets the thread move past setting the field before the stop arrives.
        Thread.sleep(100);
        // The muxer is captured before the stop, so its handle can still be read after the
        // recorder lets go of it.
        MediaMuxer muxer = recorder.movieWriter.muxer;
        recorder.stopRecord();
        // join waits at most 5 s; the isAlive check then tells a finished thread from a join that
        // timed out.
        recorder.mThread.join(5000);
        assertFalse(recorder.mThread.isAlive());
        // mNativeObject is read by reflection; zero is the handle left after the muxer's release.
        assertEquals(0L, (long) ReflectionHelpers.getField(muxer, "mNativeObject"));
    }

    @Test
    public void aGifStopWithoutAStartEndsTheRecorderThreadAndReleasesTheMuxer() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        // The GIF recorder registers only a video encoder, so only AVC is shadowed for it; the
        // frame is 480x480.
        GifRecorder recorder = new GifRecorder(new File(tmp.getRoot(), "gif.mp4"), 480, 480, Rotation.NORMAL);
        // the init task has built its encoder and waits for a start
        while (recorder.videoEncoder == null) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        MediaMuxer muxer = recorder.muxer.muxer;
        recorder.stopRecord();
        // Same check as for MovieRecorder, here on the GIF recorder's handler thread.
        recorder.mHandlerThread.join(5000);
        assertFalse(recorder.mHandlerThread.isAlive());
        assertEquals(0L, (long) ReflectionHelpers.getField(muxer, "mNativeObject"));
    }
}
