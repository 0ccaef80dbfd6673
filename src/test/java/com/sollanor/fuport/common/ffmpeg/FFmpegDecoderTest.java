package com.sollanor.fuport.common.ffmpeg;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lemon.media.decoder.MediaNativeDecoder;
import com.lemon.media.widget.MediaNativeUtils;
import com.sollanor.fuport.AppStart;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The album video player's decoder: a seek while packets wait in its queues.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFmpegDecoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // the packets that the native side has handed to this decoder and that were not destroyed
    private static long packetsHeld(FFmpegDecoder decoder) throws Exception {
        Field sources = MediaNativeDecoder.class.getDeclaredField("sources");
        sources.setAccessible(true);
        Object source = ((Map<?, ?>) sources.get(null)).get(decoder.nativeHandle);
        Field packets = source.getClass().getDeclaredField("packets");
        packets.setAccessible(true);
        return ((Map<?, ?>) packets.get(source)).size();
    }

    @Test
    public void aSeekWhileDecodingKeepsOnlyTheQueuedPackets() throws Exception {
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        String[] argv = ("ffmpeg -f lavfi -i testsrc=s=320x240:d=2 -f lavfi -i sine=d=2 -b:v 400k -y " + clip).split(" ");
        assertEquals(0, MediaNativeUtils.executeFFmpegCmd(argv.length, argv)); // 2 s of a test pattern with a tone
        FFmpegDecoder decoder = new FFmpegDecoder(clip, 15000000);
        decoder.init();
        decoder.copyFrames(decoder.getPixels(), 2);
        decoder.prepare();
        AppStart.await(() -> decoder.videoPackets.size() > 1); // the reader is ahead of the decoders
        decoder.seek(500_000);
        AppStart.await(() -> decoder.videoPackets.size() > 1);
        decoder.release();
        // all that is left are the packets queued since the seek
        long queued = Stream.concat(decoder.videoPackets.stream(), decoder.audioPackets.stream()).filter(p -> p.packetHandle != 0).count();
        assertEquals(queued, packetsHeld(decoder));
        decoder.uninit();
    }
}
