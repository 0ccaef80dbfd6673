/*
 * Helpers that drive a MediaCodec's synchronous buffer loop: they feed input from a callback, a
 * MediaExtractor or raw audio bytes, and they drain output into one BufferInfo stored through
 * field. Timeouts are kept in milliseconds and turned into microseconds at most dequeue calls.
 * isEndOfStream reads the flags left by the last consumeOutputBuffer, and resetBufferInfo clears
 * them. The create helpers pick a codec by the format's MIME type and configure it with that same
 * format.
 */
package com.lemon.media.base.extension

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import com.lemon.media.base.property.field
import java.nio.ByteBuffer

val MediaCodec.BufferInfo.isEndOfStream
    get() = (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0

val MediaCodec.BufferInfo.isConfigBuffer
    get() = (flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0

/**
 * Milliseconds; callers multiply by 1000 because MediaCodec timeouts are in microseconds.
 */
var MediaCodec.inputBufferTimeoutMs by field{ 2L }

var MediaCodec.outputBufferTimeoutMs by field{ 2L }

/**
 * Shared by consumeOutputBuffer and isEndOfStream, so isEndOfStream reflects the most recently
 * dequeued output buffer.
 */
val MediaCodec.outputBufferInfo by field { MediaCodec.BufferInfo() }

fun MediaCodec.resetBufferInfo() {
    outputBufferInfo.reset()
}

val MediaCodec.isEndOfStream
    get() = outputBufferInfo.isEndOfStream

/**
 * The action must fill the buffer and return its offset, size, timestamp and flags; if no buffer
 * frees up within the timeout, the action is not called.
 */
fun MediaCodec.feedInputBuffer(action: (ByteBuffer) -> MediaCodec.BufferInfo) {
    val index = dequeueInputBuffer(inputBufferTimeoutMs * 1000)
    if (index >= 0) {
        val buffer = inputBuffers[index]
        val info = action(buffer)
        queueInputBuffer(index, info.offset, info.size, info.presentationTimeUs, info.flags)
    }
}

/**
 * Returns 1 when an output buffer was dequeued and released, even an empty one. Returns 0 on a
 * timeout or on a negative INFO_ code such as a format change. The action's result decides whether
 * the buffer is rendered to the surface.
 */
fun MediaCodec.consumeOutputBuffer(action: (ByteBuffer, MediaCodec.BufferInfo) -> Boolean): Int {
    val index = dequeueOutputBuffer(outputBufferInfo, outputBufferTimeoutMs * 1000)
    var shouldRenderFrame = false
    if (index >= 0) {
        // Empty buffers, such as a bare end-of-stream marker, skip the action but are still
        // released below.
        if (outputBufferInfo.size > 0) {
            val buffer = outputBuffers[index]
            shouldRenderFrame = action(buffer, outputBufferInfo)
        }
        releaseOutputBuffer(index, shouldRenderFrame)
        return 1
    }
    return 0
}

inline fun MediaFormat.createDecoderByFormat(surface: Surface? = null, flags: Int = 0): MediaCodec {
    return MediaCodec.createDecoderByType(getString(MediaFormat.KEY_MIME)).apply {
        configure(this@createDecoderByFormat, surface, null, flags)
    }
}

inline fun MediaFormat.createEncoderByFormat(surface: Surface? = null, flags: Int = 0): MediaCodec {
    return MediaCodec.createEncoderByType(getString(MediaFormat.KEY_MIME)).apply {
        configure(this@createEncoderByFormat, surface, null, flags)
    }
}

/**
 * Returns 1 after queueing a sample and 0 when no input buffer was free or the sample was empty.
 * Returns -1 once the extractor is exhausted (sampleTime -1) and end-of-stream has been queued.
 */
fun MediaCodec.readNextPacketFrom(extractor: MediaExtractor) : Int {
    val index: Int
    val timeoutUs = inputBufferTimeoutMs * 1000
    val sampleTime = extractor.sampleTime
    if (sampleTime >= 0) {
        index = dequeueInputBuffer(timeoutUs)
        if (index >= 0) {
            val dstBuf = inputBuffers[index]
            dstBuf.rewind()
            val sampleSize = extractor.readSampleData(dstBuf, 0)
            if (sampleSize > 0) {
                queueInputBuffer(index, 0, sampleSize, sampleTime, 0)
            } else {
                // Steps past the empty sample so that the next call moves on to the next one.
                extractor.advance()
                return 0
            }
            extractor.advance()
        } else {
            return 0
        }
    } else {
        index = dequeueInputBuffer(timeoutUs)
        if (index >= 0) {
            queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        } else {
            // No buffer is free for the end-of-stream marker yet, so it reports 0 and lets the
            // caller try again.
            return 0
        }
        return -1
    }
    return 1
}

/**
 * Uses the caller's BufferInfo and returns 1 only when a non-empty buffer was released with
 * rendering.
 */
fun MediaCodec.renderNextFrame(bufferInfo: MediaCodec.BufferInfo) : Int {
    val index = dequeueOutputBuffer(bufferInfo, outputBufferTimeoutMs * 1000)
    if (index >= 0) {
        releaseOutputBuffer(index, bufferInfo.size > 0)
        return if (bufferInfo.size > 0) 1 else 0
    }
    return 0
}

fun MediaCodec.BufferInfo.reset() {
    set(0, 0, 0, 0)
}

/**
 * The timestamp is in microseconds, and each chunk's time comes from how many bytes precede it.
 * The loop keeps spinning until input buffers come free.
 */
fun MediaCodec.putAudioBuffer(data: ByteArray, offset: Int, size: Int, timestamp: Long, bytePerMs: Int) {
    val inputBuffers = this.inputBuffers
    var remainingBytes = 0
    // Loops until every byte is queued; a tail smaller than bytePerMs is queued as it is.
    while (remainingBytes < size) {
        val index = dequeueInputBuffer(inputBufferTimeoutMs * 1000)
        if (index >= 0) {
            val inputBuffer = inputBuffers[index]
            // Example: with 10000 bytes, capacity 4096 and bytePerMs 192, the first chunk is 4032
            // bytes (21 ms), so the second chunk starts at timestamp + 21000 µs.
            val bytesToWrite = ((minOf(size - remainingBytes, inputBuffer.capacity()) / bytePerMs) * bytePerMs)
                .takeIf { it > 0 } ?: minOf(size - remainingBytes, inputBuffer.capacity())
            inputBuffer.position(0)
            inputBuffer.put(data, offset + remainingBytes, bytesToWrite)
            val presentationTimeUs = timestamp + (remainingBytes / bytePerMs) * 1000
            queueInputBuffer(
                index,
                0,
                bytesToWrite,
                presentationTimeUs,
                0
            )
            remainingBytes += bytesToWrite
        }
    }
}

inline fun MediaCodec.dequeueOutputBuffer(): Int {
    return dequeueOutputBuffer(outputBufferInfo, outputBufferTimeoutMs)
}

inline fun MediaCodec.dequeueInputBuffer(): Int {
    return dequeueInputBuffer(inputBufferTimeoutMs)
}
