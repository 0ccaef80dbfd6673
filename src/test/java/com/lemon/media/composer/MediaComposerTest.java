/*
 * Tests MediaComposer, which reads an input clip and writes the output file, along with the
 * AudioEncoder on its audio path. Robolectric shadows supply the extractor track, the clip size
 * from MediaMetadataRetriever, and passthrough codecs; ShadowSurfaceCodec lets the video encoder
 * create its input surface. The tests cover a start and stop followed by a restart, an input with
 * no video track, and an audio chunk that is not a whole number of milliseconds.
 */
package com.lemon.media.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;
import com.lemon.media.encoder.AudioEncoder;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MediaComposerTest.ShadowSurfaceCodec.class)
public class MediaComposerTest {
    /** The codec shadow has no input surface; an encoder fed through one gets a plain Surface. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        /**
         * Returns a new Surface on a new SurfaceTexture on each call, so configuring a
         * surface-input encoder succeeds.
         */
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Passthrough codec shared by every decoder and encoder registered here: output equals input.
     */
    private static final ShadowMediaCodec.CodecConfig.Codec COPY = (in, out) -> out.put(in);

    @Test
    public void composesUntilStoppedThenReportsTheOutputAndCanStartAgain() throws Exception {
        File input = tmp.newFile("in.mp4");
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The input file itself is empty; for this path the extractor serves one AVC track of 4096
        // zero bytes instead.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getPath()), video, new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Both an AVC decoder and an AVC encoder are registered, since the video passes through
        // each.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, COPY));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, COPY));

        MediaComposer composer = new MediaComposer(input.getPath(), out, 320, 240, true, null);
        CountDownLatch stopped = new CountDownLatch(1);
        AtomicReference<String> path = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Either listener counts the latch down, so the await below ends on a stop or on an error.
        // The null returns satisfy the listeners' return type.
        composer.setOnMediaRecorderStoppedListener(p -> { path.set(p); stopped.countDown(); return null; });
        composer.setOnMediaRecorderErrorOccurListener(e -> { error.set(e); stopped.countDown(); return null; });

        composer.start();
        try {
            // A second start while running must throw IllegalThreadStateException, the exception
            // Thread.start raises for a thread already started.
            composer.start();
            fail("a second start while composing must throw");
        } catch (IllegalThreadStateException expected) {
        }
        // Lets the composer run for a while before stop is called.
        Thread.sleep(300);
        composer.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertNull(error.get());
        // The stopped listener reports the output path that was given to the constructor.
        assertEquals(out, path.get());

        CountDownLatch again = new CountDownLatch(1);
        // After a stop, the composer must start again with a new listener, and an immediate stop
        // must still produce a stopped callback.
        composer.setOnMediaRecorderStoppedListener(p -> { again.countDown(); return null; });
        composer.start();
        composer.stop();
        assertTrue(again.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void reportsAVideoItCannotDecodeAsAnError() throws Exception {
        File input = tmp.newFile("novideo.mp4");
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // The only track is AAC audio, so there is no video to decode, and no decoder is
        // registered either.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[16]);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, COPY));
        MediaComposer composer = new MediaComposer(input.getPath(), out, 320, 240, true, null);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Exception> error = new AtomicReference<>();
        composer.setOnMediaRecorderErrorOccurListener(e -> { error.set(e); done.countDown(); return null; });
        composer.setOnMediaRecorderStoppedListener(p -> { done.countDown(); return null; });

        composer.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The error's string is the assertion message, so a null or wrong type shows what actually
        // arrived.
        assertTrue(String.valueOf(error.get()), error.get() instanceof IllegalStateException);
    }

    @Test
    public void anAudioChunkOfNoWholeMillisecondsIsEncodedWhole() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1024, 1024, COPY));
        AudioEncoder encoder = new AudioEncoder();
        encoder.start();
        // 1 ms of 88 bytes and 12 bytes more
        Thread encode = new Thread(() -> encoder.encode(new byte[100], 0, 100, 0));
        // A daemon thread, so a hang inside encode cannot keep the JVM alive; join waits up to 5
        // s.
        encode.setDaemon(true);
        encode.start();
        encode.join(5000);
        // encode must have returned: the 12 bytes past the whole millisecond are encoded too, not
        // left waiting for more input.
        assertFalse(encode.isAlive());
        encoder.stop();
    }
}
