// Stand-in for the native media library's FFmpeg entry (`fumedia`/`ffmpeg`, JNI, not part of this
// build): FFmpeg is not rebuilt, so every command fails with a non-zero exit code.
package com.lemon.media.widget;

public final class MediaNativeUtils {
    private MediaNativeUtils() {
    }

    /** Runs ffmpeg with argc arguments argv; 0 on success. */
    public static int executeFFmpegCmd(int argc, String[] argv) {
        return -1;
    }
}
