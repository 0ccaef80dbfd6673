// Stand-in for the native FFmpeg video decoder of the fumedia library (JNI, not part of this
// build): FFmpeg is not rebuilt, so no handle opens and every call answers with a decode error.
package com.lemon.media.decoder;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;

public final class MediaNativeDecoder {
    /** A result code: the logic error in the low 32 bits, FFmpeg's error in the high 32 bits. */
    private static final long UNAVAILABLE = 2;

    private MediaNativeDecoder() {
    }

    public static long createHandle(String path, int threads) {
        return 0L;
    }

    public static void setOutputSize(long handle, int width, int height) {
    }

    public static void releaseHandle(long handle) {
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
        return -1;
    }

    public static int getRotation(long handle) {
        return 0;
    }

    public static int getOriginalWidth(long handle) {
        return 0;
    }

    public static int getOriginalHeight(long handle) {
        return 0;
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
