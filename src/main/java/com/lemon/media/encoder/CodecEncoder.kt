/*
 * Owns the MediaCodec: subclasses feed its input, and a muxer pulls output by polling format until
 * it is non-null, then calling getPacket repeatedly. While format is still unknown, each read of
 * it dequeues one output buffer and parks the index so the next getPacket handles that buffer
 * instead of losing it. The end-of-stream packet sets a flag under lock that
 * tryWaitForEndOfOutputStream waits on.
 */
package com.lemon.media.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import com.lemon.media.base.extension.createEncoderByFormat
import com.lemon.media.base.extension.isConfigBuffer
import com.lemon.media.base.extension.isEndOfStream
import com.lemon.media.base.extension.outputBufferTimeoutMs
import java.nio.ByteBuffer

/** The MediaCodec side shared by AudioEncoder and VideoEncoder. */
abstract class CodecEncoder(mediaFormat: MediaFormat, surfaceInput: Boolean) : IEncoder {
    protected val codec: MediaCodec =
        mediaFormat.createEncoderByFormat(flags = MediaCodec.CONFIGURE_FLAG_ENCODE)
    /**
     * Made right after the codec and before start(), the order MediaCodec requires for an input
     * surface.
     */
    protected val inputSurface = if (surfaceInput) codec.createInputSurface() else null
    private val info = MediaCodec.BufferInfo()
    private val lock = Object()
    /**
     * A buffer index dequeued by the format getter, or -1 when none is waiting.
     */
    private var pendingIndex = -1
    private var endOfStream = false

    /**
     * Volatile because the muxer may poll it from another thread than the one draining packets.
     */
    @Volatile
    override var format: MediaFormat? = null
        get() {
            if (field == null) pendingIndex = dequeue()
            return field
        }

    open fun start() {
        codec.start()
    }

    private fun dequeue(): Int {
        val index = codec.dequeueOutputBuffer(info, codec.outputBufferTimeoutMs * 1000)
        // The format comes from the change notice or, if that never arrived, from the first real
        // buffer.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            format = codec.outputFormat
        } else if (index >= 0 && format == null) {
            format = codec.outputFormat
        }
        return index
    }

    override fun getPacket(block: (ByteBuffer, Int, MediaCodec.BufferInfo) -> Unit) {
        val index = if (pendingIndex >= 0) pendingIndex else dequeue()
        pendingIndex = -1
        if (index < 0) return
        // Empty buffers and codec-config buffers, whose setup data the output format already
        // carries, are released without reaching block.
        if (info.size > 0 && !info.isConfigBuffer) {
            val buffer = codec.getOutputBuffer(index)!!
            buffer.position(info.offset)
            buffer.limit(info.offset + info.size)
            block(buffer, index, info)
        }
        // block must be finished with the buffer before returning, because releasing it hands the
        // memory back to the codec.
        codec.releaseOutputBuffer(index, false)
        if (info.isEndOfStream) {
            synchronized(lock) {
                endOfStream = true
                lock.notifyAll()
            }
        }
    }

    abstract fun signEndOfInputStream()

    /** Waits up to timeoutMs for the end-of-stream packet to be pulled; true if it was. */
    fun tryWaitForEndOfOutputStream(timeoutMs: Long): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while (!endOfStream) {
                val left = end - System.currentTimeMillis()
                // wait(0) would block with no limit, so a spent deadline ends the loop; looping
                // also absorbs spurious wakeups, e.g. woken after 200 of 500 ms, it waits about
                // 300 more.
                if (left <= 0) break
                lock.wait(left)
            }
            return endOfStream
        }
    }

    open fun stop() {
        try {
            codec.stop()
        } finally {
            // In finally, so the codec and input surface are freed even when stop() throws.
            codec.release()
            inputSurface?.release()
        }
    }
}
