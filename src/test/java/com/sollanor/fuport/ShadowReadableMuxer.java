package com.sollanor.fuport;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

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
 * path, as a device's extractor would find them in the file.
 */
@Implements(MediaMuxer.class)
public class ShadowReadableMuxer extends ShadowMediaMuxer {
    /** Per native muxer: its path, then per track its format and its samples. */
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static final Map<Long, Map<Integer, MediaFormat>> formats = new ConcurrentHashMap<>();
    private static final Map<Long, Map<Integer, ByteArrayOutputStream>> samples = new ConcurrentHashMap<>();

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
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int track = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        formats.get(handle).put(track, ReflectionHelpers.callConstructor(MediaFormat.class, ClassParameter.from(Map.class, map)));
        return track;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer data, int offset, int size, long timeUs, int flags) {
        ShadowMediaMuxer.nativeWriteSampleData(handle, track, data, offset, size, timeUs, flags);
        byte[] bytes = new byte[size];
        ByteBuffer view = data.duplicate();
        view.position(offset);
        view.get(bytes);
        synchronized (samples) {
            samples.get(handle).computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(bytes, 0, size);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        DataSource file = DataSource.toDataSource(paths.remove(handle));
        Map<Integer, ByteArrayOutputStream> written = samples.remove(handle);
        for (Map.Entry<Integer, MediaFormat> track : formats.remove(handle).entrySet()) {
            ByteArrayOutputStream bytes = written.get(track.getKey());
            ShadowMediaExtractor.addTrack(file, track.getValue(), bytes == null ? new byte[0] : bytes.toByteArray());
        }
    }
}
