/*
 * Decodes a video file on a dedicated handler thread and draws each frame, with an optional filter
 * on top, into the given Surface at the output size. start sets up, on that thread, an EGL window
 * surface, an external OES texture behind a SurfaceTexture, and a VideoExtractor that decodes into
 * that SurfaceTexture. A repeating task asks the extractor for frames, and each frame-available
 * callback draws, filters, timestamps and swaps. When the thread quits, teardown releases
 * everything and reports the error through doOnRenderFinishedBlock.
 */
package com.lemon.media.composer

import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface

import com.lemon.media.base.util.SimpleHandlerThread
import com.lemon.media.egl.EGLHelper
import com.lemon.media.egl.EglCore
import com.lemon.media.egl.WindowSurface
import com.lemon.media.egl.draw.glrenderer.GLES20Canvas
import com.lemon.media.egl.draw.glrenderer.SimpleTexture
import com.lemon.media.egl.filter.IVideoFilter
import com.lemon.media.extractor.VideoExtractor

class VideoFileRender(
        private val inputPath: String, private val surface: Surface,
        private val outputWidth: Int, private val outputHeight: Int,
        private val filter: IVideoFilter? = null) {

    /**
     * Set by start and cleared in the quit callback, so stop does nothing before start or after
     * teardown.
     */
    private var renderThread: SimpleHandlerThread? = null

    var doOnRenderFinishedBlock: ((error: Exception?) -> Unit)? = null

    fun start() {
        renderThread = SimpleHandlerThread("video_file_render").apply {
            start()
        }
        renderThread?.post {
            val eglCore = EglCore(null, 3)
            val windowSurface = WindowSurface(eglCore, surface, true)
            // Must run before any GL call below, which needs a current context on this thread.
            windowSurface.makeCurrent()

            val glContext = GLES20Canvas()
            glContext.setSize(outputWidth, outputHeight)
            filter?.onOutputSizeChanged(outputWidth, outputHeight)

            val textures = IntArray(1)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glGenTextures(textures.size, textures, 0)
            EGLHelper.checkGlError("Texture generate")
            val textureId = textures[0]
            EGLHelper.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0])
            EGLHelper.checkGlError("Texture bind")

            val retriever = MediaMetadataRetriever().apply {
                setDataSource(inputPath)
            }
            // toInt throws if the file reports no video width or height.
            val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            val texture = SimpleTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, videoWidth, videoHeight, false).also {
                // 记录将要绘制的纹理，是否 Y 轴翻转
                // 在创建 OES Texture 纹理时，对应的图像已经是翻转的了
                it.setIsFlippedVertically(true)
            }

            // Frames decoded into this SurfaceTexture's Surface arrive through the frame-available
            // listener below.
            val surfaceTexture = SurfaceTexture(textureId)
            val matrix = FloatArray(16)

            val videoExtractor = VideoExtractor(inputPath, Surface(surfaceTexture)) { error ->
                // 播发失败
                if(error != null) {
                    // The decoding error is thrown inside a task posted to the render thread.
                    post {
                        throw error
                    }
                }
            }

            // 视频帧异步渲染，线程会阻塞，需循环调用，直到成功
            val renderTask = postInterval(0, 1) {

                if (videoExtractor.isEndOfStream) {
                    // End of stream quits with code -1, which runs the doOnQuit teardown.
                    safeQuit(-1, true)
                    false
                } else {
                    val result = videoExtractor.consumeNextFrame()
                    // The task reports success only when consumeNextFrame returns 0.
                    result == 0
                }
            }

            surfaceTexture.setOnFrameAvailableListener {
                // Posted at the front so the new frame is drawn before other queued tasks run.
                postAtFrontOfQueue {
                    surfaceTexture.updateTexImage()
                    surfaceTexture.getTransformMatrix(matrix)

                    glContext.drawTexture(texture, matrix, 0, 0, outputWidth, outputHeight)

                    // 执行滤镜操作
                    glContext.save()
                    // The save and restore around this keep the filter's canvas changes from
                    // carrying into the next frame.
                    filter?.onDraw(glContext)
                    glContext.restore()

                    // 提交数据
                    windowSurface.setPresentationTime(surfaceTexture.timestamp)
                    windowSurface.swapBuffers()

                    // 放入视频帧数据渲染到 Surface 中
                    renderTask?.invoke(true)
                }
            }

            doOnQuit { _, error ->
                renderTask?.invoke(false)
                // The extractor is stopped before the SurfaceTexture is released, and the EGL core
                // is released last, after its window surface.
                videoExtractor.stop()
                surfaceTexture.release()
                windowSurface.release()
                eglCore.release()
                doOnRenderFinishedBlock?.invoke(error)
                renderThread = null
            }

            videoExtractor.start()
        }
    }

    fun stop() {
        // Quits with code 0 and false, unlike the end-of-stream path, which uses -1 and true.
        renderThread?.safeQuit(0, false)
    }
}
