/*
 * Writes the output of several encoders into one MPEG-4 file through MediaMuxer on its own thread.
 * mux first waits until every encoder has a format, adds one track per encoder in list order, then
 * pulls packets from each encoder in turn until stop() sets the flag. stop() joins the thread, so
 * it returns only after the muxer is stopped and the callback has run. The callback gets the
 * Exception if muxing failed, and null otherwise.
 */
package com.lemon.media.recorder

import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import androidx.annotation.RequiresApi
import com.lemon.media.encoder.IEncoder

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MediaCombination(private val path: String, private val encoders: List<IEncoder>, private val block: (Exception?) -> Unit) {

    /**
     * Written by start/stop on the caller's thread and read in the muxer loop, hence volatile.
     */
    @Volatile
    private var stopped = false
    private val thread = Thread(Runnable {
        var muxer: MediaMuxer? = null
        try {
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            mux(muxer)
        } catch (e: Exception) {
            // Stopping is attempted even on failure, and its own errors are swallowed so the
            // callback still runs.
            try { muxer?.stop() } catch (ignored: Exception) {}
            block.invoke(e)
            return@Runnable
        } catch (e: Throwable) {
            try { muxer?.stop() } catch (ignored: Exception) {}
            block.invoke(null)
            throw e
        }
        try { muxer?.stop() } catch (ignored: Exception) {}
        block.invoke(null)

    }, "muxer")

    fun start() {
        stopped = false
        // The Thread is created once per instance, so start() can be called only once.
        thread.start()
    }

    fun stop() {
        stopped = true
        thread.join()
    }


    private fun mux(muxer: MediaMuxer) {
        val formats = arrayListOf<MediaFormat>()
        // Rebuilds the format list on each pass and repeats until all encoders report one,
        // returning early if stopped.
        do {
            if (stopped)
                return

            formats.clear()
            encoders
                .asSequence()
                .mapNotNull { it.format }
                .toCollection(formats)


        } while (formats.size != encoders.size)
        val tracks = ArrayList<Int>()
        if (!stopped) {
            // Track ids are stored in encoder order, so tracks[i] belongs to encoders[i].
            formats.asSequence().map { muxer.addTrack(it) }.toCollection(tracks)
            muxer.start()
        }


        while (!stopped) {

            encoders
                .asSequence()
                .withIndex().forEach { (i, e) ->
                    e.getPacket { packet, _, buffInfo ->
                        muxer.writeSampleData(tracks[i], packet, buffInfo)
                    }

                }
        }
    }


}
