/*
 * A source of timestamped audio bytes. start and stop control fetching, and listeners receive each
 * chunk as array, offset, size and timestamp in microseconds, plus any errors.
 */
package com.lemon.media.audio

interface IAudioFetcher {

    fun start()

    fun stop()

    fun addDataReceivedListener(dataReceivedListener: (byteArray: ByteArray, offset: Int, size: Int, ptsUs: Long) -> Unit)

    fun removeDataReceivedListener(dataReceivedListener: (byteArray: ByteArray, offset: Int, size: Int, ptsUs: Long) -> Unit)

    fun addErrorListener(audioFetcherErrorListener: (exception: Exception) -> Unit)

    fun removeErrorListener(audioFetcherErrorListener: (exception: Exception) -> Unit)
}
