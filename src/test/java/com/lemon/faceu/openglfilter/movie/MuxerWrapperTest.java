/*
 * Tests the muxer that combines a video writer and an audio writer into one file. One test pushes
 * 100 ms of silent mono PCM through a passthrough AAC encoder and checks that exactly those bytes
 * are in the file after release. The other checks that adding a source after start throws.
 * ShadowSurfaceCodec here is also used by MovieRecorderTest.
 */
package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MuxerWrapperTest.ShadowSurfaceCodec.class)
public class MuxerWrapperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The codec shadow has no input surface; an encoder fed through one gets a plain Surface. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        /**
         * Each call wraps a new SurfaceTexture in a Surface, so an encoder configured for surface
         * input can be created without a real codec.
         */
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    @Test
    public void writesTheEncodedAudioOfAMovieIntoTheFileOnRelease() throws Exception {
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        File out = new File(tmp.getRoot(), "movie.mp4");

        MuxerWrapper muxer = new MuxerWrapper(out);
        // The video writer is added as a source but never given frames, so only audio bytes are
        // expected in the file.
        VideoWriter video = new VideoWriter(320, 240, 1024 * 1024, 30);
        AudioWriter audio = new AudioWriter(44100, 1);
        muxer.addSource(video);
        muxer.addSource(audio);
        muxer.start();
        // 100 ms of mono 16-bit PCM: 88 bytes a millisecond.
        audio.writeData(new byte[8800], 8800, 0, 88);
        // Gives the encoder and muxer threads time to drain the 8800 bytes before release.
        Thread.sleep(300);

        assertTrue(muxer.release());
        // Worked example: 8800 bytes at 88 a millisecond is 100 ms. The copy codec passes them
        // through unchanged, so the file holds exactly those bytes and nothing from the idle video
        // writer.
        assertEquals(8800, out.length());
    }

    @Test(expected = RuntimeException.class)
    public void refusesASourceAddedAfterStart() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, o) -> o.put(in)));
        MuxerWrapper muxer = new MuxerWrapper(new File(tmp.getRoot(), "late.mp4"));
        muxer.addSource(new AudioWriter(44100, 1));
        muxer.start();
        try {
            // Must throw because the muxer has already started; the finally still releases the
            // muxer so its threads do not outlive the test.
            muxer.addSource(new AudioWriter(44100, 1));
        } finally {
            muxer.release();
        }
    }
}
