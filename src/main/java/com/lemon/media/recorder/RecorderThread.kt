/*
 * Runs one recording session on this handler thread: start() posts a setup task that builds a
 * video encoder, an optional audio encoder fed by audioFetcher, and a MediaCombination writing
 * both to savePath, then starts them in that order and the fetcher last. Each started object is
 * stored in the thread's threadLocal map under its class name, and the doOnQuit block reads them
 * back from that map to stop them, so both blocks must run on this same thread. Errors from the
 * fetcher or the combination are rethrown by posting them onto this thread. The optional blocks
 * mark each stage for callers.
 */
package com.lemon.media.recorder

import android.os.Build
import android.view.Surface
import androidx.annotation.RequiresApi
import com.lemon.media.audio.IAudioFetcher
import com.lemon.media.base.util.SimpleHandlerThread
import com.lemon.media.encoder.AudioEncoder
import com.lemon.media.encoder.IEncoder
import com.lemon.media.encoder.VideoEncoder

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class RecorderThread(
        private val savePath: String, private val outputWidth: Int, private val outputHeight: Int,
        var audioFetcher: IAudioFetcher? = null
) : SimpleHandlerThread("record") {

    /**
     * Each lifecycle block is read when its stage runs, so it must be set before start() or quit
     * to take effect; the stopped block also receives the quit's throwable.
     */
    var doOnPreStartBlock: ((SimpleHandlerThread) -> Unit)? = null
    var doOnStartedBlock: ((SimpleHandlerThread) -> Unit)? = null
    var doOnPreStopBlock: ((SimpleHandlerThread) -> Unit)? = null
    var doOnStoppedBlock: ((SimpleHandlerThread, Exception?) -> Unit)? = null
    var doOnSurfaceCreatedBlock: ((SimpleHandlerThread, Surface, Int, Int) -> Unit)? = null

    override fun start() {
        super.start()

        post {
            // Keeps a reference to the recorder thread, because inside the AudioEncoder apply
            // block below `this` is the encoder.
            val thread = this
            doOnPreStartBlock?.invoke(thread)

            val fetcher = audioFetcher

            // audio encode
            val audioEncoder = fetcher?.let {
                AudioEncoder().apply {
                    // Forwards every buffer the fetcher delivers straight into this encoder with
                    // the same offset, size and timestamp.
                    it.addDataReceivedListener({ data, position, size, presentationTimeUs ->
                        encode(data, position, size, presentationTimeUs)
                    })
                    it.addErrorListener { error ->
                        // rethrow on the recorder thread
                        thread.post { throw error }
                    }
                }
            }

            // video encode
            val videoEncoder = VideoEncoder(outputWidth, outputHeight)

            // combine & output file
            val combination = MediaCombination(
                    savePath, ArrayList<IEncoder>().apply {
                // The list holds the video encoder first and the audio encoder only when a fetcher
                // exists, so it has one or two entries.
                add(videoEncoder)
                audioEncoder?.also { add(it) }
            }
            ) { exception ->
                if (exception != null) thread.post { throw exception }
            }
            // The combination starts before either encoder.
            combination.start()
            (thread.threadLocal.get() as HashMap<String, Any?>)[MediaCombination::class.java.name] =
                    combination

            // video encode start
            videoEncoder.start()
            (thread.threadLocal.get() as HashMap<String, Any?>)[VideoEncoder::class.java.name] =
                    videoEncoder

            // audio encode start
            audioEncoder?.start()
            (thread.threadLocal.get() as HashMap<String, Any?>)[AudioEncoder::class.java.name] =
                    audioEncoder

            // audio source start
            fetcher?.start()
            (thread.threadLocal.get() as HashMap<String, Any?>)[IAudioFetcher::class.java.name] =
                    fetcher

            // The started block runs only after every component is started; then the surface
            // callback hands over the video encoder's input surface at outputWidth x outputHeight
            // for drawing frames.
            doOnStartedBlock?.invoke(thread)
            doOnSurfaceCreatedBlock?.invoke(
                    thread, videoEncoder.surface, outputWidth,
                    outputHeight
            )
        }

        doOnQuit { thread, throwable ->
            doOnPreStopBlock?.invoke(thread)

            // If setup never ran, the keys are absent, every lookup yields null, and each stop
            // step below is skipped.
            val holder = thread.threadLocal.get() as HashMap<String, Any?>
            val audioFetcher = holder[IAudioFetcher::class.java.name] as? IAudioFetcher
            val videoEncoder = holder[VideoEncoder::class.java.name] as? VideoEncoder
            val audioEncoder = holder[AudioEncoder::class.java.name] as? AudioEncoder
            val combination = holder[MediaCombination::class.java.name] as? MediaCombination

            try {
                // The fetcher stops first, so no new audio reaches the encoder while it drains.
                audioFetcher?.stop()
                // End of stream is only signalled and drained when the quit carries no throwable;
                // each encoder gets at most 1500 ms to flush.
                if (throwable == null) {
                    audioEncoder?.signEndOfInputStream()
                    videoEncoder?.signEndOfInputStream()
                    audioEncoder?.tryWaitForEndOfOutputStream(1500)
                    videoEncoder?.tryWaitForEndOfOutputStream(1500)
                }
                // The combination stops before the encoders. An exception at any step skips the
                // remaining stops, but the entries are still cleared and the stopped block still
                // runs.
                combination?.stop()
                audioEncoder?.stop()
                videoEncoder?.stop()
            } catch (ignore: Exception) {
            }

            // Clearing the entries keeps a later quit on this thread from finding these instances
            // again.
            holder[IAudioFetcher::class.java.name] = null
            holder[VideoEncoder::class.java.name] = null
            holder[AudioEncoder::class.java.name] = null
            holder[MediaCombination::class.java.name] = null
            doOnStoppedBlock?.invoke(thread, throwable)
        }
    }
}
