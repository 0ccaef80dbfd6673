/*
 * Keeps the data and error listeners and calls them in order when a subclass dispatches an event.
 * Copy-on-write sets let callers add or remove listeners while the fetch thread is iterating.
 * Adding the same lambda twice has no effect, and removal needs that same instance.
 */
package com.lemon.media.audio

import java.util.concurrent.CopyOnWriteArraySet

abstract class BaseAudioFetcher : IAudioFetcher {

    private val dataReceivedListeners =
            CopyOnWriteArraySet<(byteArray: ByteArray, offset: Int, size: Int, ptsUs: Long) -> Unit>()
    private val errorListeners = CopyOnWriteArraySet<(exception: Exception) -> Unit>()

    override fun addDataReceivedListener(dataReceivedListener: (byteArray: ByteArray, offset: Int, size: Int, ptsUs: Long) -> Unit) {
        dataReceivedListeners.add(dataReceivedListener)
    }

    override fun removeDataReceivedListener(dataReceivedListener: (byteArray: ByteArray, offset: Int, size: Int, ptsUs: Long) -> Unit) {
        dataReceivedListeners.remove(dataReceivedListener)
    }

    override fun addErrorListener(audioFetcherErrorListener: (exception: Exception) -> Unit) {
        errorListeners.add(audioFetcherErrorListener)
    }

    override fun removeErrorListener(audioFetcherErrorListener: (exception: Exception) -> Unit) {
        errorListeners.remove(audioFetcherErrorListener)
    }

    /**
     * Listeners run on the caller's thread and get the array itself, not a copy. The microphone
     * fetcher reuses its buffer, so listeners must copy the bytes before returning. A listener
     * that throws stops the rest from running.
     */
    protected fun dispatchDataReceivedEvent(data: ByteArray, offset: Int, size: Int, ptsUs: Long) {
        dataReceivedListeners.forEach {
            it.invoke(data, offset, size, ptsUs)
        }
    }

    protected fun dispatchErrorEvent(error: Exception) {
        errorListeners.forEach {
            it.invoke(error)
        }
    }
}
