/*
 * start opens the file, selects the first audio track and starts a decoder; each consumeNextFrame
 * then feeds one packet and passes out whatever PCM is ready. Failures in either are passed to
 * errorBlock instead of being thrown. stop frees and nulls decoder and extractor, after which
 * consumeNextFrame returns at once.
 */
package com.lemon.media.extractor

import android.media.MediaCodec
import android.media.MediaExtractor
import com.lemon.media.base.extension.consumeOutputBuffer
import com.lemon.media.base.extension.createDecoderByFormat
import com.lemon.media.base.extension.findFirstAudioTrack
import com.lemon.media.base.extension.isEndOfStream
import com.lemon.media.base.extension.readNextPacketFrom
import com.lemon.media.base.extension.setDataSourceEx
import java.nio.ByteBuffer

/**
 * Decodes the first audio track of inputPath to PCM, one packet a consumeNextFrame call; errors go
 * to errorBlock.
 */
class AudioExtractor(private val inputPath: String, private val errorBlock: (Exception?) -> Unit) {
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    /**
     * Grows to the largest packet seen and is reused, so the buffer handed to block is valid only
     * during that call; a 4096-byte packet followed by a 2048-byte one reuses the 4096-byte array
     * with size 2048.
     */
    private var pcm = ByteArray(0)

    var isEndOfStream = false
        private set

    fun start() {
        try {
            val ex = MediaExtractor().apply { setDataSourceEx(inputPath) }
            extractor = ex
            // If this or decoder creation throws, extractor is already set while decoder stays
            // null, so consumeNextFrame returns early and stop still releases the extractor.
            val (track, format) = ex.findFirstAudioTrack()
            ex.selectTrack(track)
            decoder = format.createDecoderByFormat().apply { start() }
        } catch (e: Exception) {
            errorBlock(e)
        }
    }

    /** Feeds one packet and hands out the PCM that is ready, as (buffer, offset, size, ptsUs). */
    fun consumeNextFrame(block: (ByteBuffer, Int, Int, Long) -> Unit) {
        val ex = extractor ?: return
        val codec = decoder ?: return
        if (isEndOfStream) return
        try {
            codec.readNextPacketFrom(ex)
            codec.consumeOutputBuffer { buffer, info ->
                if (pcm.size < info.size) pcm = ByteArray(info.size)
                // Copying starts at the packet's offset inside the codec's buffer, not at zero.
                buffer.position(info.offset)
                buffer.get(pcm, 0, info.size)
                block(ByteBuffer.wrap(pcm), 0, info.size, info.presentationTimeUs)
                false
            }
            // Once set, every later consumeNextFrame returns before touching the codec.
            if (codec.isEndOfStream) isEndOfStream = true
        } catch (e: Exception) {
            errorBlock(e)
        }
    }

    fun stop() {
        decoder?.let {
            it.stop()
            it.release()
        }
        extractor?.release()
        decoder = null
        extractor = null
    }
}
