package com.lemon.media.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/** An encoder whose output a muxer pulls: its format once known, then one packet a call. */
interface IEncoder {
    /** Null until the encoder has reported its output format. */
    val format: MediaFormat?

    /** Hands the next encoded packet (buffer, buffer index, info) to block, if one is ready. */
    fun getPacket(block: (ByteBuffer, Int, MediaCodec.BufferInfo) -> Unit)
}
