/*
 * Checks end to end that loading an effect folder with a sound file makes non-silent audio reach
 * the recording sink. Robolectric's shadow extractor serves a fixed PCM track for the sound file's
 * path, and the shadow decoder copies it through unchanged. The effect engine is created with an
 * AudioEngineImpl, so the effect's sound goes through that engine into AudioManager's recording.
 * Order matters: FilterCore is initialised and the codecs are registered before the engine loads
 * the effect, and the sink is registered before the load.
 */
package com.lemon.faceu.openglfilter.audio;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;
import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.faceu.openglfilter.movie.AudioManager;
import com.lemon.pieffect.EffectEngineWrapper;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectSoundTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEffectsSoundPlaysThroughTheAudioEngineIntoTheRecording() throws Exception {
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        File effect = tmp.newFolder("effect");
        File sound = new File(effect, "bgm.aac");
        assertTrue(sound.createNewFile());
        // Every byte is 7, so every decoded byte is nonzero and the sink can tell this track from
        // zero-filled silence; 3520 bytes fit in one 4096-byte codec buffer.
        byte[] pcm = new byte[3520];
        Arrays.fill(pcm, (byte) 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), pcm);
        // The decoder lambda copies each input buffer straight to its output, so the PCM reaches
        // the audio path byte for byte.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        // Opened by the first buffer that holds any nonzero byte; the sink returns right after the
        // countdown and skips the rest of that buffer.
        CountDownLatch heard = new CountDownLatch(1);
        // Recording starts before the effect loads, so buffers produced as the sound begins are
        // already delivered to this sink.
        AudioManager.getInstance().startRecording((data, size, timeUs, bytesPerMs) -> {
            for (int i = 0; i < size; i++) {
                if (data[i] != 0) {
                    heard.countDown();
                    return;
                }
            }
        });
        EffectEngineWrapper engine = new EffectEngineWrapper();
        engine.init(tmp.newFolder("models").getPath(), new AudioEngineImpl(), false);
        engine.loadEffect(effect.getPath(), 0);
        try {
            // Waits at most 5 s; the unload sits in finally so the loaded effect is released even
            // when the assertion fails.
            assertTrue(heard.await(5, TimeUnit.SECONDS));
        } finally {
            engine.unloadEffect(effect.getPath());
        }
    }
}
