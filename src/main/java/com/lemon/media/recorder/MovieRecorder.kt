/*
 * Records GL textures into a movie file, with optional microphone audio. startRecord builds a
 * RecorderThread whose callbacks create a VideoInputRender when the surface exists, reset the
 * first timestamp on start, and on stop flush the pending frame, free the render, report the
 * result and wake every waiter. onFrameAvailable runs on the producer's GL thread: it captures the
 * current EGL context and posts work that lazily inits the render with it. Drawing runs one frame
 * behind, and each frame's per-texture semaphore is released once that frame is drawn.
 */
package com.lemon.media.recorder

import android.annotation.TargetApi
import android.opengl.EGL14
import android.opengl.Matrix
import android.os.Build
import android.util.SparseArray
import com.lemon.media.audio.MicrophoneAudioFetcher
import com.lemon.media.base.extension.align
import com.lemon.media.base.extension.normalOrientation
import com.lemon.media.base.util.SimpleHandlerThread
import com.lemon.media.egl.filter.IVideoFilter
import java.util.concurrent.Semaphore

@Suppress("MemberVisibilityCanBePrivate")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MovieRecorder(savePath: String,
                    private val imgWidth: Int,
                    private val imgHeight: Int) : IVideoRecorder{

    /**
     * 保存路径
     */
    var savePath = savePath

    /**
     * 输出宽
     */
    var outputWidth = imgWidth.align(16)
        set(value) {
            field = value.align(16)
        }

    /**
     * 输出高
     */
    var outputHeight = imgHeight.align(16)
        set(value) {
            field = value.align(16)
        }

    /** 旋转角度 */
    var degrees = 0
        set(value) {
            // Each assignment of 90 or 270 swaps width and height again, so set this once and
            // before startRecord, which reads the output size.
            field = value.normalOrientation()

            matrix = null
            if (field != 0) {

                // Three 4x4 slots: slot 0 starts as translate(0.5, 0.5), slot 1 is the rotation,
                // and slot 2 their product, which is copied back and translated by -0.5 to give a
                // rotation about the texture centre.
                matrix = FloatArray(4 * 4 * 3).apply {
                    Matrix.setIdentityM(this, 0)
                    Matrix.setIdentityM(this, 4 * 4)
                    Matrix.setIdentityM(this, 4 * 4 * 2)
                    // It is important for rotation that origin of the coordinate
                    // should be at the center of the screen
                    // translate by X 0.5 and Y 0.5
                    Matrix.translateM(this, 0, 0.5f, 0.5f, 0f)
                    // rotate around the z axis
                    Matrix.setRotateM(this, 4 * 4, value.toFloat(), 0f, 0f, 1f)
                    // create view matrix
                    Matrix.multiplyMM(this, 4 * 4 * 2, this, 0, this, 4 * 4)
                    // copy to first field of array
                    System.arraycopy(this, 4 * 4 * 2, this, 0, 16)
                    // now return coordinates back
                    Matrix.translateM(this, 0, -0.5f, -0.5f, 0f)
                }
            }
            if (field == 90 || field == 270) {
                // The swap goes through the setters, so both values are aligned again.
                outputWidth = outputHeight.also { outputHeight = outputWidth }
            }
        }

    /** 静音 */
    var mute = false

    /** 视频滤镜 */
    var filter: IVideoFilter? = null


    /** 停止后回调 */
    var onMediaRecorderStoppedListener:((String)->Unit)? = null

    /** 错误回调 */
    var onMediaRecorderErrorOccurListener:((Exception) -> Unit)? = null


    /**
     * Null when degrees is 0; read by the draw tasks on the recorder thread.
     */
    private var matrix: FloatArray? = null

    /**
     * Non-null while recording; cleared by the stopped callback.
     */
    @Volatile private var thread: SimpleHandlerThread? = null

    /**
     * Key in the thread's thread-local map; -1 means no frame seen yet.
     */
    private val firstTimestampKey = "firstTimestamp"

    /**
     * One reusable semaphore per texture id, guarded by synchronized(this).
     */
    private val semaphores = SparseArray<Semaphore>()



    override fun startRecord() {
        // Only one recording at a time.
        if (thread != null) throw IllegalThreadStateException("last thread is recording!!")
        // A muted recorder passes no audio fetcher.
        RecorderThread(savePath, outputWidth, outputHeight, if(mute) null else MicrophoneAudioFetcher())
                .apply {
                    setDoOnSurfaceCreatedBlock { thread, surface, _, _ ->
                        val render = VideoInputRender(surface, outputWidth, outputHeight, filter).apply {
                            // Stored in the thread-local map so posted frames and the stop
                            // callback can find it. init waits for the first frame, which supplies
                            // the EGL context.
                            thread.threadLocal.get()[VideoInputRender::class.java.name] = this
                        }
                    }
                    setDoOnStartedBlock {
                        it.threadLocal.get()[firstTimestampKey] = -1L
                    }
                    setDoOnStoppedBlock {
                        thread, thrown->

                        if (thrown == null) {
                            // On a clean stop the last held-back frame is drawn; after an error it
                            // is dropped.
                            pendingFrameDrawTask?.invoke()
                        }

                            pendingFrameDrawTask = null

                        val threadLocal = thread.threadLocal.get()
                        val render = threadLocal[VideoInputRender::class.java.name] as? VideoInputRender
                        render?.deinit()
                        threadLocal[firstTimestampKey] = -1L
                        threadLocal[VideoInputRender::class.java.name] = null

                        //处理回调
                        if (thrown != null) {
                            onMediaRecorderErrorOccurListener?.invoke(thrown)
                        } else {
                            onMediaRecorderStoppedListener?.invoke(savePath)
                        }

                        // frameLocked is set under the same lock onFrameAvailable uses, so no
                        // semaphore is handed out after this point. Releasing all of them frees
                        // callers whose frames will never be drawn.
                        synchronized(this@MovieRecorder) {
                            frameLocked = true
                            for (index in 0 until semaphores.size()) {
                                semaphores.valueAt(index).release()
                            }
                        }

                        // Clearing this lets startRecord run again.
                        this@MovieRecorder.thread = null
                    }
                }
                .also { thread = it }
                .start()

        // Until this line runs, onFrameAvailable returns no semaphore.
        frameLocked = false
    }

    private var frameLocked = false

    /**
     * Set and run only by posted frame tasks and the stopped callback.
     */
    private var pendingFrameDrawTask: (() -> Unit)? = null


    override fun stopRecord() {
        // Does nothing when no recording is running.
        thread?.safeQuit(-1L, false)
    }

    /**
     * Returns null when not recording, after stop has locked frames, or when the post fails.
     */
    override fun onFrameAvailable(textureId:Int, timestampNs: Long,needFlip:Boolean): Semaphore? =
            thread?.let {
                thread ->
                val semaphore= synchronized(this@MovieRecorder) {
                    if (frameLocked)
                        null
                    else
                        semaphores.get(textureId)
                                ?: Semaphore(0).also {
                                    semaphores.put(textureId, it)
                                }
                }

                // Drops a permit left over from an earlier frame of the same texture, so the
                // caller waits for this frame.
                semaphore?.drainPermits()

                // Captured on the caller's thread, because init runs later on the recorder thread.
                val context = EGL14.eglGetCurrentContext()

                if (thread.post {


                    val threadLocal = it.threadLocal.get()
                    // Example: the first frame at 5_000_000_000 ns gets time 0, and the next at
                    // 5_033_000_000 gets 33_000_000.
                    var firsTimestampNs = threadLocal[firstTimestampKey] as? Long ?: -1L
                    if (firsTimestampNs == -1L) {
                        firsTimestampNs = timestampNs
                        threadLocal[firstTimestampKey] = firsTimestampNs
                    }

                    val render = threadLocal[VideoInputRender::class.java.name] as? VideoInputRender
                    // Init happens once, on the first frame that finds the render.
                    if (render != null && !render.inited) {
                        render.init(context)
                    }

                    // draw the previous frame; the current one is drawn when the next arrives
                    pendingFrameDrawTask?.invoke()
                    // Captures this frame's texture, time and semaphore. The trailing block passed
                    // to drawTexture releases the semaphore.
                    pendingFrameDrawTask = {
                        render?.drawTexture(textureId,
                                matrix,
                                imgWidth,
                                imgHeight,
                                needFlip,
                                timestampNs - firsTimestampNs,
                                null) {

                            semaphore?.release()
                        }
                    }


                }) semaphore else null


       }



}
