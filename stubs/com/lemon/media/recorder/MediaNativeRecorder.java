// Stand-in for the native FFmpeg recorder of the fumedia library (JNI, not part of this build):
// FFmpeg is not rebuilt, so no recorder opens (handle 0) and the frames handed in are not written.
package com.lemon.media.recorder;

import java.nio.ByteBuffer;

public final class MediaNativeRecorder {
    private MediaNativeRecorder() {
    }

    public static long createRecorder(String outputPath, int frameRate, int bitRate, int width, int height,
                                      int sampleRate, int channels, String encodeParams) {
        return 0L;
    }

    public static int recordVideo(long handle, ByteBuffer yuv, int rotation, long timestampMs) {
        return -1;
    }

    public static int recordAudio(long handle, ByteBuffer pcm, int length) {
        return -1;
    }

    public static void releaseRecorder(long handle) {
    }
}
