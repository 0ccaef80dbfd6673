/*
 * start matches the audio side but hands the surface to the decoder, so decoded frames go straight
 * to it instead of through code. consumeNextFrame feeds one packet and renders the next decoded
 * frame, and isEndOfStream is volatile so another thread can poll it. stop frees and nulls both
 * objects.
 */
package com.lemon.media.extractor

import android.media.MediaCodec
import android.media.MediaExtractor
import android.view.Surface
import com.lemon.media.base.extension.createDecoderByFormat
import com.lemon.media.base.extension.findFirstVideoTrack
import com.lemon.media.base.extension.isEndOfStream
import com.lemon.media.base.extension.readNextPacketFrom
import com.lemon.media.base.extension.renderNextFrame
import com.lemon.media.base.extension.setDataSourceEx

/**
 * Decodes the first video track of inputPath onto surface, one frame at a time; errors go to
 * errorBlock.
 */
class VideoExtractor(
    private val inputPath: String, private val surface: Surface,
    private val errorBlock: (Exception?) -> Unit
) {
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    /**
     * Reused on every call; renderNextFrame fills it before its end-of-stream flag is read.
     */
    private val info = MediaCodec.BufferInfo()

    @Volatile
    var isEndOfStream = false
        private set

    fun start() {
        try {
            val ex = MediaExtractor().apply { setDataSourceEx(inputPath) }
            extractor = ex
            val (track, format) = ex.findFirstVideoTrack()
            ex.selectTrack(track)
            decoder = format.createDecoderByFormat(surface).apply { start() }
        } catch (e: Exception) {
            errorBlock(e)
        }
    }

    /**
     * Feeds a packet and renders the next decoded frame: 1 once a frame went to the surface (or on
     * an error, which goes to errorBlock), 0 when none was ready yet.
     */
    fun consumeNextFrame(): Int {
        // Before start, after stop or after a failed start this also returns 1, so a loop waiting
        // for 1 still ends.
        val ex = extractor ?: return 1
        val codec = decoder ?: return 1
        return try {
            codec.readNextPacketFrom(ex)
            val rendered = codec.renderNextFrame(info)
            // Set from the flags of the buffer just handled and never cleared afterwards.
            if (info.isEndOfStream) isEndOfStream = true
            rendered
        } catch (e: Exception) {
            errorBlock(e)
            1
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
