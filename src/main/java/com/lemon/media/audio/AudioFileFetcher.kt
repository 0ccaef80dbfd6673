/*
 * Reads audio frames from a file on its own handler thread and passes each frame to data
 * listeners. start creates the extractor on that thread, schedules a repeating frame pull, then
 * starts the extractor. stop quits the thread. The quit callback then reports any exception,
 * notifies fetchFinishedListener and stops the extractor.
 */
package com.lemon.media.audio

import com.lemon.media.Logger
import com.lemon.media.base.util.SimpleHandlerThread
import com.lemon.media.extractor.AudioExtractor

class AudioFileFetcher(
        private val inputFilePath: String
) : BaseAudioFetcher() {

    /**
     * Called from the quit callback with the exception that ended the thread, or null, after the
     * error listeners have run.
     */
    var fetchFinishedListener: ((Exception?) -> Unit)? = null

    private val thread = SimpleHandlerThread("AudioFileFetcher")

    override fun start() {
        thread.start()
        var audioExtractor: AudioExtractor? = null
        thread.post {
            audioExtractor = AudioExtractor(inputFilePath) { exception ->
                if (exception != null) {
                    // The extractor error is rethrown by a task posted to the fetch thread, so it
                    // is raised there and not in the extractor callback.
                    thread.post {
                        throw exception
                    }
                }
            }
            // Zero delay and zero interval, so frames are pulled one after another for as long as
            // the thread runs.
            thread.postInterval(0L, 0L) {
                audioExtractor?.consumeNextFrame { byteBuffer, offset, size, ptsUs ->
                    dispatchDataReceivedEvent(byteBuffer.array(), offset, size, ptsUs)
                }
                return@postInterval true
            }
            audioExtractor?.start()
        }
        thread.doOnQuit { _, exception ->
            if (exception != null) {
                dispatchErrorEvent(exception)
            }
            fetchFinishedListener?.invoke(exception)
            // This runs after the listeners have been told, so a failing stop is only logged.
            try {
                audioExtractor?.stop()
            } catch (e: Exception) {
                Logger.w("audio_file_fecther", "unknowed error happened when stop audio extractor", e)
            }
        }
    }

    override fun stop() {
        thread.safeQuit()
    }

}
