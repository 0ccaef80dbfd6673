/*
 * Records everything a MediaMuxer is given, keyed by its native handle, and at stop turns it into
 * extractor tracks and a playable file. The constructor creates the entries for a handle and
 * nativeAddTrack stores each track's format. nativeWriteSampleData appends samples and widens the
 * time span. nativeStop removes every entry for the handle and builds one ffmpeg command from
 * them. The maps are static because the native calls are static and get only the handle, so each
 * lookup depends on the constructor having run first.
 */
package com.sollanor.fuport;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.lemon.media.widget.MediaNativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's MediaMuxer, as far as its MediaExtractor reads it back: Robolectric's muxer writes
 * the samples to the file, and its extractor knows only the tracks a test registers. This one
 * registers, at stop, each track the muxer was given (its format and its samples) for the file's
 * path, as a device's extractor would find them in the file. The file itself becomes a real MP4, made
 * by the FFmpeg program that MediaNativeUtils runs: a test pattern at the video track's size (nothing
 * drawn under Robolectric reaches the encoder), an audio track's own samples (silence if none), as
 * long as the samples' timestamps span (with no samples, as Robolectric's encoder gives none for
 * what is drawn on its surface, as long as the muxer was open on the device's clock).
 */
@Implements(MediaMuxer.class)
public class ShadowReadableMuxer extends ShadowMediaMuxer {
    /** Per native muxer: its path, then per track its format and its samples. */
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    /**
     * TreeMap, so tracks come out in index order at stop.
     */
    private static final Map<Long, Map<Integer, MediaFormat>> formats = new ConcurrentHashMap<>();
    private static final Map<Long, Map<Integer, ByteArrayOutputStream>> samples = new ConcurrentHashMap<>();
    /** Per native muxer: the first and the last sample's time, and when it was made, in microseconds. */
    private static final Map<Long, long[]> times = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    @Override
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        long handle = ReflectionHelpers.getField(muxer, "mNativeObject");
        paths.put(handle, path);
        formats.put(handle, new TreeMap<>());
        samples.put(handle, new HashMap<>());
        // The span starts inverted, at MAX then MIN, so the first sample sets both ends. The third
        // slot is the open time in microseconds.
        times.put(handle, new long[] {Long.MAX_VALUE, Long.MIN_VALUE, SystemClock.uptimeMillis() * 1000});
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int track = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        // Keys and values arrive as parallel arrays. The MediaFormat is built through its Map
        // constructor by reflection, since that constructor is not public API.
        formats.get(handle).put(track, ReflectionHelpers.callConstructor(MediaFormat.class, ClassParameter.from(Map.class, map)));
        return track;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer data, int offset, int size, long timeUs, int flags) {
        ShadowMediaMuxer.nativeWriteSampleData(handle, track, data, offset, size, timeUs, flags);
        byte[] bytes = new byte[size];
        // A duplicate, so reading leaves the caller's buffer position alone: offset 16 with size
        // 100 copies bytes 16 to 115.
        ByteBuffer view = data.duplicate();
        view.position(offset);
        view.get(bytes);
        // One lock for all handles, since the per-handle stream map is a plain HashMap and the
        // span is updated in two steps.
        synchronized (samples) {
            samples.get(handle).computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(bytes, 0, size);
            long[] span = times.get(handle);
            span[0] = Math.min(span[0], timeUs);
            span[1] = Math.max(span[1], timeUs);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        // Entries are removed, not just read, so they do not outlive this muxer.
        String path = paths.remove(handle);
        DataSource file = DataSource.toDataSource(path);
        Map<Integer, ByteArrayOutputStream> written = samples.remove(handle);
        long[] span = times.remove(handle);
        List<String> inputs = new ArrayList<>();
        // 30 frames per second unless a video track gives KEY_FRAME_RATE; the rate also sets the
        // shortest length.
        int rate = 30;
        for (Map.Entry<Integer, MediaFormat> track : formats.remove(handle).entrySet()) {
            ByteArrayOutputStream bytes = written.get(track.getKey());
            MediaFormat format = track.getValue();
            // A track with no samples is still registered, with empty data.
            ShadowMediaExtractor.addTrack(file, format, bytes == null ? new byte[0] : bytes.toByteArray());
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                rate = format.getNumber(MediaFormat.KEY_FRAME_RATE, rate).intValue();
                // Added at the front, so the video is ffmpeg's first input whatever the track
                // order. A 720x1280 track at 30 fps becomes -f lavfi -i testsrc=s=720x1280:r=30.
                inputs.addAll(0, List.of("-f", "lavfi", "-i", "testsrc=s=" + format.getInteger(MediaFormat.KEY_WIDTH) + "x"
                        + format.getInteger(MediaFormat.KEY_HEIGHT) + ":r=" + rate));
            } else if (bytes != null && bytes.size() > 0) {
                // the sound it was given: what the app's encoder took, 16-bit PCM, which
                // Robolectric's codec hands on as it is
                File pcm;
                try {
                    // The samples go to a temporary raw file that ffmpeg reads as input; it is
                    // deleted only when the JVM exits.
                    pcm = File.createTempFile("muxer", ".pcm");
                    Files.write(pcm.toPath(), bytes.toByteArray());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                pcm.deleteOnExit();
                inputs.addAll(List.of("-f", "s16le", "-ar", String.valueOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)),
                        "-ac", String.valueOf(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)), "-i", pcm.getPath()));
            } else {
                // A track without samples gets generated silence at its own sample rate, stereo
                // for more than one channel.
                inputs.addAll(List.of("-f", "lavfi", "-i", "anullsrc=r=" + format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        + ":cl=" + (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) > 1 ? "stereo" : "mono")));
            }
        }
        if (!inputs.isEmpty()) {
            // With samples, the length is last minus first timestamp: 0 to 2,000,000 µs gives 2 s.
            // With none, the span is still inverted, so the length is the uptime elapsed since the
            // constructor.
            long length = span[0] <= span[1] ? span[1] - span[0] : SystemClock.uptimeMillis() * 1000 - span[2];
            // At least one frame: at 30 fps that is 1,000,000/30 = 33333 µs, about 0.033 s. So a
            // single sample or an immediate stop still gives a file.
            double seconds = Math.max(length, 1_000_000L / rate) / 1e6; // at least a frame
            List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
            command.addAll(inputs);
            // -t cuts the endless generated inputs to the computed length. Video is encoded with
            // libopenh264 and audio with aac into path, and -y overwrites the file the muxer
            // wrote.
            command.addAll(List.of("-t", String.valueOf(seconds), "-c:v", "libopenh264", "-c:a", "aac", "-f", "mp4", path));
            MediaNativeUtils.executeFFmpegCmd(command.size(), command.toArray(new String[0]));
        }
    }
}
