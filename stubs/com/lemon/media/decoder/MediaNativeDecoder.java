// Stand-in for the native FFmpeg video decoder of the fumedia library (JNI, not part of this
// build): the FFmpeg program of the served package org.bytedeco:ffmpeg does the work. A handle
// reads the file's streams from the program's report on it, and at its first frame has the program
// decode the first video stream to planar YUV 4:2:0 and the first audio stream to 16-bit PCM; the
// frames are then handed out in time order, as frames or as packets that each decode to one frame. The file's size, rotation and duration are read as
// before, through the platform's MediaMetadataRetriever.
package com.lemon.media.decoder;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.widget.MediaNativeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaNativeDecoder {
    /** A result code: the logic error in the low 32 bits, FFmpeg's error in the high 32 bits. */
    private static final long UNAVAILABLE = 2;
    private static final long END = 1;
    /** The decoder wants the next packet before it gives a frame. */
    private static final long NEED_PACKET = 18;
    /** PCM samples per audio frame, per channel. */
    private static final int AUDIO_SAMPLES = 1024;

    private static final Pattern STREAM = Pattern.compile("Stream #0:(\\d+)[^:]*: (Video|Audio): (.*)");
    private static final Pattern SIZE = Pattern.compile(", (\\d+)x(\\d+)");
    private static final Pattern FPS = Pattern.compile(", ([\\d.]+) fps");
    private static final Pattern RATE = Pattern.compile(", (\\d+) Hz, ([^,]+)");
    private static final Pattern TURN = Pattern.compile("rotation of (-?[\\d.]+) degrees");

    /** One open file: its streams, and once decoded, its frames and where reading stands. */
    private static final class Source {
        final String path;
        int outputWidth;
        int outputHeight;
        TrackInfo video;
        TrackInfo audio;
        List<TrackInfo> tracks;
        RandomAccessFile videoFrames;
        RandomAccessFile audioFrames;
        long videoFrame;
        long audioFrame;
        /** Packets handed out, and per track the one sent to be received: {1 for video or 0, frame number}. */
        final java.util.Map<Long, long[]> packets = new java.util.HashMap<>();
        final java.util.Map<Integer, long[]> sent = new java.util.HashMap<>();

        Source(String path) {
            this.path = path;
        }

        int videoFrameBytes() {
            return video.videoWidth * video.videoHeight * 3 / 2;
        }

        int audioFrameBytes() {
            return AUDIO_SAMPLES * audio.audioChannels * 2;
        }

        long videoPts(long frame) {
            return (long) (frame * 1e6 / video.videoFrameRate);
        }

        long audioPts(long frame) {
            return frame * AUDIO_SAMPLES * 1000000L / audio.audioSamplesPerS;
        }
    }

    private static final java.util.Map<Long, Source> sources = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong nextHandle = new java.util.concurrent.atomic.AtomicLong();

    private MediaNativeDecoder() {
    }

    // runs the FFmpeg program with the arguments; its report, or null when it failed
    private static String ffmpeg(boolean mustSucceed, String... arguments) throws IOException {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            return MediaNativeUtils.run(java.util.Arrays.asList(arguments), log) != 0 && mustSucceed ? null : log.toString();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    // the file's video and audio streams, as the program reports them
    private static synchronized List<TrackInfo> tracks(Source source) throws IOException {
        if (source.tracks != null) {
            return source.tracks;
        }
        List<TrackInfo> tracks = new ArrayList<>();
        String report = ffmpeg(false, "-i", source.path);
        int rotation = 0;
        Matcher turn = TURN.matcher(report == null ? "" : report);
        if (turn.find()) {
            rotation = ((-Math.round(Float.parseFloat(turn.group(1)))) % 360 + 360) % 360;
        }
        for (String line : report == null ? new String[0] : report.split("\n")) {
            Matcher stream = STREAM.matcher(line.trim());
            if (!stream.matches()) {
                continue;
            }
            TrackInfo info = new TrackInfo();
            info.trackIndex = Integer.parseInt(stream.group(1));
            String details = stream.group(3);
            if (stream.group(2).equals("Video")) {
                Matcher size = SIZE.matcher(details);
                if (!size.find()) {
                    continue;
                }
                info.isVideoType = true;
                info.videoWidth = Integer.parseInt(size.group(1));
                info.videoHeight = Integer.parseInt(size.group(2));
                if (source.outputWidth > 0 && source.outputHeight > 0) {
                    info.videoWidth = source.outputWidth;
                    info.videoHeight = source.outputHeight;
                }
                // Sizes are rounded down to even so the 4:2:0 planes split cleanly, for example
                // 1081 rows become 1080, and a frame then takes width*height*3/2 bytes.
                info.videoWidth &= ~1;
                info.videoHeight &= ~1;
                info.videoRotaion = rotation;
                Matcher fps = FPS.matcher(details);
                // When the report gives no fps figure, this stub assumes 25, and decode forces
                // that constant rate with -fps_mode cfr.
                info.videoFrameRate = fps.find() ? Float.parseFloat(fps.group(1)) : 25;
                if (source.video == null) {
                    source.video = info;
                }
            } else {
                Matcher rate = RATE.matcher(details);
                if (!rate.find()) {
                    continue;
                }
                String layout = rate.group(2);
                // Any layout other than mono is taken as two channels, and decode downmixes with
                // -ac, so this stub hands out mono or stereo PCM only.
                info.audioChannels = layout.equals("mono") ? 1 : 2;
                info.audioChannelLayout = info.audioChannels == 1 ? 4 : 3;
                info.audioSamplesPerS = Integer.parseInt(rate.group(1));
                info.audioBytesPerSample = 2;
                info.audioBytesPerS = info.audioSamplesPerS * info.audioChannels * 2;
                if (source.audio == null) {
                    source.audio = info;
                }
            }
            tracks.add(info);
        }
        source.tracks = tracks;
        return tracks;
    }

    // the first video and audio streams, decoded to files that the frames are read from
    private static synchronized boolean decode(Source source) throws IOException {
        if (source.videoFrames != null || source.audioFrames != null) {
            return true;
        }
        tracks(source);
        if (source.video != null) {
            File file = File.createTempFile("decoded", ".yuv");
            file.deleteOnExit();
            if (ffmpeg(true, "-noautorotate", "-i", source.path, "-map", "0:" + source.video.trackIndex,
                    "-s", source.video.videoWidth + "x" + source.video.videoHeight, "-fps_mode", "cfr",
                    "-r", String.valueOf(source.video.videoFrameRate), "-pix_fmt", "yuv420p",
                    "-f", "rawvideo", "-y", file.getPath()) == null) {
                return false;
            }
            source.videoFrames = new RandomAccessFile(file, "r");
            file.delete();
        }
        if (source.audio != null) {
            File file = File.createTempFile("decoded", ".pcm");
            file.deleteOnExit();
            if (ffmpeg(true, "-i", source.path, "-map", "0:" + source.audio.trackIndex,
                    "-ac", String.valueOf(source.audio.audioChannels), "-ar", String.valueOf(source.audio.audioSamplesPerS),
                    "-f", "s16le", "-y", file.getPath()) == null) {
                return false;
            }
            source.audioFrames = new RandomAccessFile(file, "r");
            file.delete();
        }
        return true;
    }

    /**
     * In this stub threads is ignored, and nothing is read from the file until tracks or frames
     * are first asked for.
     */
    public static long createHandle(String path, int threads) {
        long handle = nextHandle.incrementAndGet();
        sources.put(handle, new Source(path));
        return handle;
    }

    // one of the file's metadata values, or -1 when the file has none
    private static long metadata(long handle, int key) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(sources.get(handle).path);
            String value = retriever.extractMetadata(key);
            return value == null ? -1 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    public static void setOutputSize(long handle, int width, int height) {
        Source source = sources.get(handle);
        source.outputWidth = width;
        source.outputHeight = height;
    }

    public static void releaseHandle(long handle) {
        Source source = sources.remove(handle);
        try {
            if (source != null && source.videoFrames != null) {
                source.videoFrames.close();
            }
            if (source != null && source.audioFrames != null) {
                source.audioFrames.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static int getLogicError(long code) {
        return (int) code;
    }

    public static int getFFmpegError(long code) {
        return (int) (code >> 32);
    }

    /** indexes[0] gets the number of streams, and the indexes that follow as many as fit. */
    public static long getTracks(long handle, int[] indexes, int length) {
        try {
            List<TrackInfo> tracks = tracks(sources.get(handle));
            indexes[0] = tracks.size();
            for (int i = 0; i < tracks.size() && i + 1 < length; i++) {
                indexes[i + 1] = tracks.get(i).trackIndex;
            }
            return 0;
        } catch (IOException e) {
            return UNAVAILABLE;
        }
    }

    public static long getTrackInfo(long handle, int index, TrackInfo info) {
        try {
            for (TrackInfo track : tracks(sources.get(handle))) {
                if (track.trackIndex == index) {
                    info.trackIndex = track.trackIndex;
                    info.isVideoType = track.isVideoType;
                    info.videoWidth = track.videoWidth;
                    info.videoHeight = track.videoHeight;
                    info.videoRotaion = track.videoRotaion;
                    info.videoFrameRate = track.videoFrameRate;
                    info.audioChannels = track.audioChannels;
                    info.audioChannelLayout = track.audioChannelLayout;
                    info.audioSamplesPerS = track.audioSamplesPerS;
                    info.audioBytesPerSample = track.audioBytesPerSample;
                    info.audioBytesPerS = track.audioBytesPerS;
                    return 0;
                }
            }
        } catch (IOException ignored) {
        }
        return UNAVAILABLE;
    }

    // the next frame of either stream, the earlier first, as {1 for video or 0, its number}; null after the last
    private static long[] next(Source source) throws IOException {
        boolean video = source.video != null && (source.videoFrame + 1) * source.videoFrameBytes() <= source.videoFrames.length();
        boolean audio = source.audio != null && source.audioFrame * source.audioFrameBytes() < source.audioFrames.length();
        if (video && audio) {
            video = source.videoPts(source.videoFrame) <= source.audioPts(source.audioFrame);
        }
        if (!video && !audio) {
            return null;
        }
        return new long[]{video ? 1 : 0, video ? source.videoFrame++ : source.audioFrame++};
    }

    // the frame's bytes, time and size into info
    private static void read(Source source, long[] at, FrameInfo info) throws IOException {
        boolean video = at[0] == 1;
        RandomAccessFile frames = video ? source.videoFrames : source.audioFrames;
        int size = video ? source.videoFrameBytes() : source.audioFrameBytes();
        int bytes = (int) Math.min(size, frames.length() - at[1] * size);
        if (info.data == null || info.data.length < bytes) {
            info.data = new byte[bytes];
        }
        frames.seek(at[1] * size);
        frames.readFully(info.data, 0, bytes);
        info.len = bytes;
        info.pts = video ? source.videoPts(at[1]) : source.audioPts(at[1]);
        info.trackIndex = video ? source.video.trackIndex : source.audio.trackIndex;
        info.width = video ? source.video.videoWidth : 0;
        info.height = video ? source.video.videoHeight : 0;
        info.jpeg = false;
    }

    /** The next decoded frame of either stream, the earlier first; END after the last. */
    public static long getNextFrame(long handle, FrameInfo info) {
        Source source = sources.get(handle);
        try {
            synchronized (source) {
                if (!decode(source)) {
                    return UNAVAILABLE;
                }
                long[] at = next(source);
                if (at == null) {
                    return END;
                }
                read(source, at, info);
                return 0;
            }
        } catch (IOException e) {
            return UNAVAILABLE;
        }
    }

    /** The next frames are those at pts (in microseconds) or after it. */
    public static long seek(long handle, long pts) {
        Source source = sources.get(handle);
        try {
            synchronized (source) {
                if (!decode(source)) {
                    return UNAVAILABLE;
                }
                if (source.video != null) {
                    // Rounds up to the first frame at or after pts: at 30 fps, 1000000 gives frame
                    // 30 and 1000001 gives frame 31.
                    source.videoFrame = (long) Math.ceil(pts * source.video.videoFrameRate / 1e6);
                }
                source.sent.clear();
                if (source.audio != null) {
                    source.audioFrame = (long) Math.ceil(pts * (double) source.audio.audioSamplesPerS / AUDIO_SAMPLES / 1e6);
                }
                return 0;
            }
        } catch (IOException e) {
            return UNAVAILABLE;
        }
    }

    public static long getDuration(long handle) {
        long millis = metadata(handle, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        return millis < 0 ? -1 : millis * 1000; // in microseconds
    }

    public static int getRotation(long handle) {
        return (int) Math.max(0, metadata(handle, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
    }

    public static int getOriginalWidth(long handle) {
        return (int) Math.max(0, metadata(handle, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
    }

    public static int getOriginalHeight(long handle) {
        return (int) Math.max(0, metadata(handle, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    /** The next frame of either stream as a packet (its handle names the frame); END after the last. */
    public static long getNextPacket(long handle, PacketInfo packet) {
        Source source = sources.get(handle);
        try {
            synchronized (source) {
                if (!decode(source)) {
                    return UNAVAILABLE;
                }
                long[] at = next(source);
                if (at == null) {
                    return END;
                }
                packet.packetHandle = nextHandle.incrementAndGet();
                packet.trackIndex = at[0] == 1 ? source.video.trackIndex : source.audio.trackIndex;
                source.packets.put(packet.packetHandle, at);
                return 0;
            }
        } catch (IOException e) {
            return UNAVAILABLE;
        }
    }

    /** The packet's frame is the track's next to receive (handle 0, the end, gives none). */
    public static long sendPacket(long handle, int trackIndex, PacketInfo packet) {
        Source source = sources.get(handle);
        synchronized (source) {
            long[] at = source.packets.get(packet.packetHandle);
            if (at != null) {
                // Only the latest packet per track is kept, so a second sendPacket before
                // recieveFrame replaces the first, and the result is 0 even for an unknown packet
                // handle.
                source.sent.put(trackIndex, at);
            }
            return 0;
        }
    }

    /** The frame of the packet sent last on the track, once; NEED_PACKET when there is none. */
    public static long recieveFrame(long handle, int trackIndex, FrameInfo frame) {
        Source source = sources.get(handle);
        try {
            synchronized (source) {
                long[] at = source.sent.remove(trackIndex);
                if (at == null) {
                    return NEED_PACKET;
                }
                read(source, at, frame);
                return 0;
            }
        } catch (IOException e) {
            return UNAVAILABLE;
        }
    }

    public static void destroyPacket(long handle, PacketInfo packet) {
        Source source = sources.get(handle);
        synchronized (source) {
            source.packets.remove(packet.packetHandle);
        }
    }
}
