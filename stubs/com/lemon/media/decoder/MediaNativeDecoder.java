// Stand-in for the native FFmpeg video decoder of the fumedia library (JNI, not part of this
// build): FFmpeg is not rebuilt, so every decode call answers with a decode error; a handle keeps
// the file's size, rotation and duration, which the platform's MediaMetadataRetriever reads.
package com.lemon.media.decoder;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;

public final class MediaNativeDecoder {
    /** A result code: the logic error in the low 32 bits, FFmpeg's error in the high 32 bits. */
    private static final long UNAVAILABLE = 2;

    private static final java.util.Map<Long, String> paths = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong nextHandle = new java.util.concurrent.atomic.AtomicLong();

    private MediaNativeDecoder() {
    }

    public static long createHandle(String path, int threads) {
        long handle = nextHandle.incrementAndGet();
        paths.put(handle, path);
        return handle;
    }

    // one of the file's metadata values, or -1 when the file has none
    private static long metadata(long handle, int key) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths.get(handle));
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
    }

    public static void releaseHandle(long handle) {
        paths.remove(handle);
    }

    public static int getLogicError(long code) {
        return (int) code;
    }

    public static int getFFmpegError(long code) {
        return (int) (code >> 32);
    }

    public static long getTracks(long handle, int[] indexes, int length) {
        return UNAVAILABLE;
    }

    public static long getTrackInfo(long handle, int index, TrackInfo info) {
        return UNAVAILABLE;
    }

    public static long getNextFrame(long handle, FrameInfo info) {
        return UNAVAILABLE;
    }

    public static long seek(long handle, long pts) {
        return UNAVAILABLE;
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

    public static long getNextPacket(long handle, PacketInfo packet) {
        return UNAVAILABLE;
    }

    public static long sendPacket(long handle, int trackIndex, PacketInfo packet) {
        return UNAVAILABLE;
    }

    public static long recieveFrame(long handle, int trackIndex, FrameInfo frame) {
        return UNAVAILABLE;
    }

    public static void destroyPacket(long handle, PacketInfo packet) {
    }
}
