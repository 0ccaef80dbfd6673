/*
 * Cuts a soundless two-second clip with VideoComposer and checks its callback and the output's
 * length, with the detector, muxer and encoder surface shadowed for the JVM. The clip is generated
 * by ffmpeg and its duration is registered with the shadowed metadata retriever. The composer then
 * runs on its own and reports through callback, and the test polls for that report before stopping
 * the composer and measuring the output.
 */
package com.sollanor.fuport.decorate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.openglfilter.core.FilterCore;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.config.AppContext;
import com.lm.cvlib.jni.ShadowLMDetector;
import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.ShadowEncoderSurface;
import com.sollanor.fuport.ShadowReadableMuxer;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.decorate.mediaplayer.VideoComposer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

// The album video page's cut of a clip with no sound: silence goes under it, as long as the cut.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowLMDetector.class, ShadowReadableMuxer.class, ShadowEncoderSurface.class},
        instrumentedPackages = {"com.lm.cvlib.jni", "com.lemon.media"})
public class VideoComposerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aClipWithNoSoundIsCutToTheChosenLength() throws Exception {
        // The composer and the filter core read these static contexts, so they are set before
        // either is built.
        FuCore.mContext = AppContext.mContext = RuntimeEnvironment.getApplication();
        (FilterCore.instance = new FilterCore()).init(RuntimeEnvironment.getApplication(), null);
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        // The lavfi test source produces video only, with no audio input, which is the case under
        // test.
        AlbumClipTest.ffmpeg("-f lavfi -i testsrc=s=320x240:d=2 -b:v 400k -y " + clip); // 2 s, no sound
        // Robolectric's metadata retriever knows no duration for a file unless one is registered,
        // here 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        File cut = new File(folder.getRoot(), "cut.mp4");
        // from 0.5 s, 1 s long
        VideoComposer composer = new VideoComposer(clip, new EffectEngineWrapper(), null, 0, null, null,
                500_000, 1_000_000, 320, 240, cut.getPath(), false, null, 0);
        // A copy-on-write list, because the callback may arrive on the composer's thread while the
        // test thread reads the list.
        List<Boolean> results = new CopyOnWriteArrayList<>();
        composer.callback = results::add;
        composer.start();
        AppStart.await(() -> !results.isEmpty());
        // Exactly one report, and it must be success.
        assertEquals(List.of(true), results);
        composer.stop();
        // as long as the cut: the silence put under it is queued once
        assertEquals(1.0, AlbumClipTest.seconds(cut), 0.2);
    }
}
