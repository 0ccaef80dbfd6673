/*
 * Shares one AudioFetcher among any number of IAudioDataSink listeners. attach adds a listener and
 * creates the fetcher when none exists. The fetcher feeds the private Dispatcher, which snapshots
 * the listener list under the FrameRelay lock and forwards each chunk outside it. detach removes a
 * listener and, once the list is empty, releases the fetcher outside the lock. The listener list
 * and writer field are only touched while holding the FrameRelay monitor.
 */
package com.lemon.faceu.openglfilter.movie

import java.io.IOException
import java.util.LinkedList

object FrameRelay {

    private var writer: AudioFetcher? = null
    /**
     * A LinkedList allows duplicates, so a sink attached twice gets every chunk twice, and one
     * detach removes only one entry.
     */
    private val listeners: LinkedList<IAudioDataSink> = LinkedList()

    fun attach(listener: IAudioDataSink?) {
        if (listener == null) {
            return
        }

        synchronized(this) {
            listeners.add(listener)
            // If createWriter failed with an IOException, writer stays null and the next attach
            // tries again; listeners already added stay in the list.
            if (writer == null) {
                writer = createWriter()
            }
        }
    }

    private fun createWriter(): AudioFetcher? {
        var fetcher: AudioFetcher?
        try {
            fetcher = AudioFetcher()
        } catch (e: IOException) {
            return null
        }
        fetcher!!.addAudioPipe(Dispatcher)
        fetcher!!.requestStop()
        fetcher!!.start()
        return fetcher
    }

    fun detach(listener: IAudioDataSink?) {
        var t: AudioFetcher? = null
        if (listener == null) {
            return
        }

        synchronized(this) {
            listeners.remove(listener)
            // Removing a sink that was never attached leaves the list unchanged, and the fetcher
            // is released only when the list becomes empty.
            if (listeners.isEmpty() && writer != null) {
                t = writer
                writer = null
            }
        }

        // The release call runs after the synchronized block, so attach and Dispatcher are not
        // held up while the fetcher shuts down.
        t?.release()
    }

    private object Dispatcher : IAudioDataSink {
        override fun writeData(data: ByteArray, offset: Int, timestamp: Long, status: Int) {
            // The copy lets sinks attach or detach during delivery without altering the list being
            // iterated.
            val cpy = LinkedList<IAudioDataSink>()
            synchronized(FrameRelay) {
                cpy.addAll(listeners)
            }
            for (s in cpy) {
                s.writeData(data, offset, timestamp, status)
            }
        }
    }
}
