/*
 * Re-encodes one input file into an output file of the given size through a RecorderThread. Video
 * frames are rendered onto the thread's surface, through the optional filter, and audio is fetched
 * separately unless muted. A shared count of active sources quits the thread once every source has
 * finished. Errors from the sources are rethrown on the recorder thread. Results go to one of the
 * two listeners.
 */
package com.lemon.media.composer

import android.annotation.TargetApi
import android.os.Build
import com.lemon.media.audio.AudioFileFetcher
import com.lemon.media.egl.filter.IVideoFilter
import com.lemon.media.extractor.AudioExtractor
import com.lemon.media.recorder.RecorderThread

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MediaComposer(
    /* 带音频轨的视频 */
    private val inputPath: String,
    private val outputPath: String,
    private val outputWidth: Int,
    private val outputHeight: Int,
    private val mute: Boolean = true,
    var filter: IVideoFilter? = null
) {
    /**
     * Non-null while a compose runs, so start throws until the stop callback clears it.
     */
    private var composeThread: RecorderThread? = null
    var onMediaRecorderStoppedListener: ((String) -> Unit)? = null
    var onMediaRecorderErrorOccurListener: ((Exception) -> Unit)? = null

    fun start() {
        composeThread?.let {
            throw IllegalThreadStateException("last thread is recording!!")
        }
        // Counts sources still producing: the audio fetcher adds one here and the video render
        // adds one once the surface exists. Unmuted, the count reaches 2, and the thread quits
        // when both finish and bring it to 0.
        var leftMedeSourceCount = 0
        val thread = RecorderThread(
            outputPath,
            outputWidth,
            outputHeight
        )
        val audioFileFetcher = if (!mute){
            leftMedeSourceCount++
            AudioFileFetcher(inputPath).apply {
                fetchFinishedListener = {
                    leftMedeSourceCount--
                    if (leftMedeSourceCount == 0) thread.safeQuit(-1, false)
                }
            }
        }else {
            null
        }
        // Fetcher errors are posted to the recorder thread and thrown there instead of on the
        // fetcher's thread.
        audioFileFetcher?.addErrorListener { e ->
            thread.post {
                throw e
            }
        }
        thread.audioFetcher = audioFileFetcher
        //first created then start fetching
        thread.doOnSurfaceCreatedBlock = { handerThread, surface, width, height ->
            leftMedeSourceCount++
            val videoFileRender = VideoFileRender(inputPath, surface, width, height, filter)
                .apply {
                    doOnRenderFinishedBlock = { err ->
                        err?.let {
                            handerThread.post { throw it }
                        }
                        leftMedeSourceCount--
                        if (leftMedeSourceCount == 0) thread.safeQuit(-1, false)
                    }
                }
            videoFileRender.start()
            handerThread.threadLocal.get()[VideoFileRender::class.java.name] = videoFileRender
            if (!mute) {
                val audioExtractor = AudioExtractor(inputPath) {}.apply { this.start() }
                handerThread.threadLocal.get()[AudioExtractor::class.java.name] = audioExtractor
                // Pulls and discards extracted audio frames on a repeating post.
                handerThread.postInterval(0, 0) {
                    audioExtractor.consumeNextFrame { _, _, _, _ -> }
                    true
                }
            }
        }
        // Releases the stored render and extractor, clears composeThread so start can run again,
        // then reports the error or the output path.
        thread.doOnStoppedBlock = { handerThread, err ->
            val videoFileRender =
                handerThread.threadLocal.get()[VideoFileRender::class.java.name] as? VideoFileRender
            handerThread.threadLocal.get()[VideoFileRender::class.java.name] = null
            videoFileRender?.stop()
            val audioExtractor =
                handerThread.threadLocal.get()[AudioExtractor::class.java.name] as? AudioExtractor
            handerThread.threadLocal.get()[AudioExtractor::class.java.name] = null
            audioExtractor?.stop()
            composeThread = null
            if (err != null) {
                onMediaRecorderErrorOccurListener?.invoke(err)
            } else {
                onMediaRecorderStoppedListener?.invoke(outputPath)
            }
        }
        thread.start()
        composeThread = thread
    }

    fun stop() {
        // Completion is reported through the stop block, not by this call.
        composeThread?.safeQuit()
    }
}
