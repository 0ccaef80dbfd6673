/*
 * Frame-load failure carrying two integer codes, a logic error and an FFmpeg error. They are
 * either passed in directly or read from a native decoder handle.
 */
package com.sollanor.fuport.common.ffmpeg;

import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.media.decoder.MediaNativeDecoder;

public class FFmpegFrameLoadException extends FrameLoadException {

    private int logicError;

    private int ffmpegError;

    public FFmpegFrameLoadException(int logicError, int ffmpegError, String msg) {
        super(msg);
        this.logicError = logicError;
        this.ffmpegError = ffmpegError;
    }

    public FFmpegFrameLoadException(long decoderHandle, String msg) {
        super(msg);
        // Both codes are captured when the exception is built, from the decoder's state at that
        // moment.
        logicError = MediaNativeDecoder.getLogicError(decoderHandle);
        ffmpegError = MediaNativeDecoder.getFFmpegError(decoderHandle);
    }
}
