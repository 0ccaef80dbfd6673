/*
 * Builds an AVC format for surface input and passes true, so the base creates the input surface
 * that surface exposes for rendering frames.
 */
package com.lemon.media.encoder

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface

/** H.264 encoder fed through its input surface. */
class VideoEncoder(width: Int, height: Int) : CodecEncoder(
    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        /**
         * Scales with resolution: 1280x720 gives 3,686,400 bit/s.
         */
        setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
        setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        /**
         * Requests a key frame every second.
         */
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
    }, true
) {
    val surface: Surface
        get() = inputSurface!!

    override fun signEndOfInputStream() {
        codec.signalEndOfInputStream()
    }
}
