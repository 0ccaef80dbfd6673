/*
 * Configures MediaCodec for AAC-LC at 64 kbit/s with byte-buffer input. encode copies raw PCM in
 * through putAudioBuffer, and end of input is marked by queuing an empty buffer flagged end of
 * stream.
 */
package com.lemon.media.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.lemon.media.base.extension.inputBufferTimeoutMs
import com.lemon.media.base.extension.putAudioBuffer

/** AAC encoder of 44.1 kHz mono 16-bit PCM. */
class AudioEncoder : CodecEncoder(
    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1).apply {
        setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        setInteger(MediaFormat.KEY_BIT_RATE, 64000)
    }, false
) {
    fun encode(data: ByteArray, offset: Int, size: Int, presentationTimeUs: Long) {
        codec.putAudioBuffer(data, offset, size, presentationTimeUs, BYTES_PER_MS)
    }

    override fun signEndOfInputStream() {
        // The timeout is kept in milliseconds and dequeueInputBuffer takes microseconds, hence the
        // * 1000; if no input buffer frees up in time, end of stream is not queued.
        val index = codec.dequeueInputBuffer(codec.inputBufferTimeoutMs * 1000)
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
    }

    private companion object {
        const val SAMPLE_RATE = 44100
        /**
         * 44100 / 1000 is 44 in integer arithmetic, times 2 bytes per 16-bit mono sample gives 88.
         */
        const val BYTES_PER_MS = SAMPLE_RATE / 1000 * 2
    }
}
