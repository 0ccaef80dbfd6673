/*
 * Records a texture stream to a video file at an adjustable time scale. The constructor picks an
 * encoding size and starts a recorder thread. That thread's first message builds the encoder, then
 * blocks in prepareAndStart until startRecord or stopRecord changes the flags shared under lock.
 * onFrameAvailable may drop frames and rescales their timestamps before passing them to the
 * renderer. stopRecord queues a release and then a looper quit, so teardown runs on the recorder
 * thread in that order.
 */
package com.sollanor.fuport.followingshot.recorder

import android.graphics.Point
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lemon.faceu.openglfilter.core.GlCubeData
import com.lemon.faceu.openglfilter.encoder.VideoRenderInput
import com.lemon.faceu.openglfilter.gpuimage.config.GPUImageFilter
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoords
import com.lemon.faceu.openglfilter.movie.ISizedVideoRecorder
import com.lemon.faceu.openglfilter.movie.MuxerWrapper
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher
import com.lemon.faceu.openglfilter.movie.VideoWriter
import com.lemon.ltcommon.util.postOnUiThread
import com.lm.camerabase.common.Rotation
import com.lm.camerabase.utils.CameraFlags
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.Semaphore

class ImitationRecorder(private val outputFile: File,
                        surfaceWidth: Int, surfaceHeight: Int,
                        outputWidth: Int, outputHeight: Int,
                        sizeStrategy: Int, rotation: Rotation,private val rate: ImitationRate)
    : ISizedVideoRecorder {

    override fun getOutputFile(): File = outputFile

    /**
     * Timestamp passed to the renderer: the sum of accepted frame gaps, each multiplied by
     * rate.speed. startRecord resets it.
     */
    private var playbackTime = 0L

    /**
     * Guards mStarted and stopRequested, and carries the wait/notify hand-off between the caller
     * and the recorder thread.
     */
    private val lock = Object()

    var listener: RecordListener? = null

    var mStarted: Boolean = false
    private var stopRequested: Boolean = false
    private val recordType: RecoderEventPublisher.RecordType = RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE
    private val frameRate: Int = 30
    /**
     * -1 means no frame has been accepted since startRecord.
     */
    private var lastFrameTime: Long = -1
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    private val muxer: MuxerWrapper
    private val mThread: HandlerThread
    private val handler: RecordHandler
    private val renderer: VideoRenderInput
    private val mGLCubeBuffer: FloatBuffer
    private val mGLTextureBuffer: FloatBuffer
    private val mGLTextureFlipBuffer: FloatBuffer
    private var encoder: VideoWriter? = null
    private val frameIntervalNs: Long

    init {
        if (sizeStrategy == 0) {
            mWidth = surfaceWidth
            mHeight = surfaceHeight
        } else {
            mWidth = if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                outputHeight
            } else {
                outputWidth
            }
            mHeight = if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                outputWidth
            } else {
                outputHeight
            }

            // Shrinks one side so the size takes the surface's aspect ratio; e.g. surface
            // 1080x1920 with target 1080x1080 gives 1.78 > 1.0, so width becomes 1080*1080/1920 =
            // 607.
            if (surfaceHeight * 1.0f / surfaceWidth > mHeight * 1.0f / mWidth) {
                mWidth = (mHeight * surfaceWidth * 1.0f / surfaceHeight).toInt()
            } else {
                mHeight = (mWidth * surfaceHeight * 1.0f / surfaceWidth).toInt()
            }
        }

        // Caps the size at 720x1280 and keeps its proportions; e.g. 1080x1920 becomes 720x1280.
        if (mHeight > 1280) {
            mWidth = (mWidth * 1280 * 1.0f / mHeight).toInt()
            mHeight = 1280
        }

        if (mWidth > 720) {
            mHeight = (mHeight * 720 * 1.0f / mWidth).toInt()
            mWidth = 720
        }

        // Rounds each side down to an even value, and the mask also clears the sign bit; e.g. 607
        // becomes 606.
        mWidth = mWidth and 0x7FFFFFFE
        mHeight = mHeight and 0x7FFFFFFE

        // Rounds down to a multiple of 16; e.g. 606 becomes 592.
        if (CameraFlags.needAlign16) {
            mWidth = mWidth and 0x7FFFFFF0
            mHeight = mHeight and 0x7FFFFFF0
        }


        muxer = MuxerWrapper(outputFile)
        mThread = HandlerThread("imitation_recorder")
        mThread.start()
        handler = RecordHandler(mThread.looper)
        // Message 1 creates the encoder, then blocks this thread in prepareAndStart.
        handler.sendEmptyMessage(1)
        renderer = VideoRenderInput()
        renderer.setSize(mWidth, mHeight)

        mGLCubeBuffer = ByteBuffer.allocateDirect(GlCubeData.CUBE.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        mGLCubeBuffer.put(GlCubeData.CUBE).position(0)

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_NO_ROTATION.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        mGLTextureBuffer.put(TextureCoords.TEXTURE_NO_ROTATION).position(0)
        val flipTexture: FloatArray = TextureCoords.getRotation(Rotation.NORMAL, true)
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        mGLTextureFlipBuffer.put(flipTexture).position(0)

        // One frame period at 30 fps, about 33.3 ms in nanoseconds. Only SLOW sets a minimum gap,
        // half of that (about 16.7 ms); the other rates give 0, so no frame is dropped.
        val wantedInterval: Long = (1000.0f / frameRate * 1000000f).toLong()
        frameIntervalNs = when (rate) {
            ImitationRate.SLOW -> (wantedInterval * rate.speed).toLong()
            else -> 0
        }

    }

    /**
     * Wakes the recorder thread, then resets the frame clock so the next frame starts at playback
     * time 0.
     */
    override fun startRecord() {
        synchronized(lock) {
            mStarted = true
            lock.notifyAll()
        }
        renderer.setRecordingEnabled(true)
        this.lastFrameTime = -1
        playbackTime = 0L
    }

    /**
     * stopRequested lets a thread still waiting exit as cancelled. Any pending create message is
     * dropped. Release (2) must be queued before quit (3), because quitting the looper discards
     * pending messages.
     */
    override fun stopRecord() {
        renderer.setRecordingEnabled(false)
        synchronized(lock) {
            stopRequested = true
            lock.notifyAll()
        }
        handler.removeMessages(1)
        handler.sendEmptyMessage(2)
        handler.sendEmptyMessage(3)
    }

    /**
     * The first frame after start gets gap 0. A later frame closer than frameIntervalNs to the
     * last accepted one returns null. Otherwise the gap is scaled: a 40 ms gap adds 80 ms under
     * FAST and 20 ms under SLOW. Every frame uses the flipped texture coordinates.
     */
    override fun onFrameAvailable(textureId: Int, timeStamp: Long, needFlip: Boolean): Semaphore? {

        var wantedInterval: Long = 0
        if (lastFrameTime != -1L) {
            wantedInterval = timeStamp - lastFrameTime
            if (wantedInterval < frameIntervalNs) {
                return null
            }
        }
        this.lastFrameTime = timeStamp
        playbackTime += (wantedInterval * rate.speed).toLong()
        return renderer.onFrameAvailable(textureId, playbackTime, mGLCubeBuffer, mGLTextureFlipBuffer)
    }

    override fun getSize(): Point {
        return Point(mWidth, mHeight)
    }

    override fun setOutputSink(config: GPUImageFilter?) {
        renderer.setRenderConfig(config)
    }

    /**
     * Waits once, unless start or stop has already happened. It counts as cancelled only when stop
     * arrived without start; then the muxer and encoder are released and nothing is connected.
     */
    fun prepareAndStart() {
        val cancelled = synchronized(lock) {
            if (!mStarted && !stopRequested) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    //no-op
                }
            }
            !mStarted && stopRequested
        }
        if (cancelled) {
            muxer.release()
            encoder?.release()
            return
        }

        // The encoder's input surface goes to the publisher and the renderer before the muxer
        // starts.
        RecoderEventPublisher.publishEncoderReady(encoder?.inputSurface)
        renderer.onRecorderReady(encoder?.inputSurface)
        muxer.addSource(encoder)
        muxer.start()
    }

    internal inner class RecordHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                1 -> {
                    try {
                        encoder = VideoWriter(mWidth, mHeight, 5 * 1024 * 1024, frameRate)
                        prepareAndStart()
                    } catch (e: IOException) {
                        muxer.release()
                        throw RuntimeException("create mediacode failed\n${Unit}")
                    }

                }
                // Acts only after a start. If muxer.release() returns true, a stop event is
                // published; otherwise onFinished runs on the UI thread.
                2 -> if (mStarted) {
                    synchronized(lock) {
                        mStarted = false
                    }
                    renderer.setRecordingEnabled(false)
                    val s = muxer.release()
                    encoder?.release()
                    if (s) {
                        RecoderEventPublisher.publishEncoderStop(recordType)
                    } else {
                        postOnUiThread(0) {
                            listener?.onFinished()
                        }
                    }
                }
                // Ends the recorder thread.
                3 -> mThread.looper.quit()
                else -> super.handleMessage(msg)
            }
        }

    }
}
