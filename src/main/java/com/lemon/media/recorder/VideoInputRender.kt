/*
 * Draws a GL texture into the given Surface through an EGL window surface built on the supplied
 * EGLContext. init() must be called before drawTexture; until then glCanvas and windowSurface are
 * null, so a draw only updates and recycles the cached texture. Each frame scales the texture to
 * the full surface size, lets the optional filter draw on top, sets the frame timestamp and swaps
 * buffers, with hooks around the swap.
 */
package com.lemon.media.recorder

import android.annotation.TargetApi
import android.opengl.EGLContext
import android.os.Build
import android.view.Surface
import com.lemon.media.egl.EglCore
import com.lemon.media.egl.WindowSurface
import com.lemon.media.egl.draw.glrenderer.GLCanvas
import com.lemon.media.egl.draw.glrenderer.GLES20Canvas
import com.lemon.media.egl.filter.IVideoFilter

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class VideoInputRender(
        private val surface: Surface,
        private val surfaceWidth: Int, private val surfaceHeight: Int,
        private val filter: IVideoFilter? = null,
) {

    private var eglCore: EglCore? = null
    private var windowSurface: WindowSurface? = null
    private var glCanvas: GLCanvas? = null
    private val cachedTexture = SimpleTextureThreadLocal()

    var inited: Boolean = false

    fun init(eglContext: EGLContext) {
        // Releases any previous EGL state, so calling init twice does not leak surfaces.
        deinit()
        eglCore = EglCore(eglContext, 3)
        windowSurface = WindowSurface(eglCore, surface, true)
        // The surface is made current before GLES20Canvas is created, so the canvas's GL calls
        // reach this context.
        windowSurface?.makeCurrent()
        glCanvas = GLES20Canvas()
        glCanvas?.setSize(surfaceWidth, surfaceHeight)
        filter?.onOutputSizeChanged(surfaceWidth, surfaceHeight)

        inited = true
    }

    fun deinit() {
        windowSurface?.release()
        windowSurface = null

        eglCore?.release()
        eglCore = null

        glCanvas?.deleteRecycledResources()
        glCanvas = null

        inited = false
    }

    /**
     * @param flip true: flip vertically
     */
    fun drawTexture(
            texId: Int, matrix: FloatArray?,
            imgWith: Int, imgHeight: Int,
            flip: Boolean,
            timestamp: Long,
            beforeSwap: (() -> Unit)? = null,
            afterSwap: (() -> Unit)? = null
    ) {
        // The texture object is shared by every draw on this thread and is only refilled with new
        // values each frame.
        val tex = this.cachedTexture.get()

        tex.setTextureId(texId)
        tex.setIsFlippedVertically(flip)
        tex.setSize(imgWith, imgHeight)

        glCanvas?.let {
            // With a matrix, it is passed to the canvas with the texture; without one, the plain
            // overload is used.
            if (matrix != null) {
                it.drawTexture(tex, matrix, 0, 0, surfaceWidth, surfaceHeight)
            } else {
                it.drawTexture(tex, 0, 0, surfaceWidth, surfaceHeight)
            }
        }
        // Saving and restoring around the filter keeps canvas state changes made by the filter
        // from carrying into the next frame.
        glCanvas?.apply { save() }
        filter?.onDraw(glCanvas)
        glCanvas?.apply { restore() }

        // The timestamp must be set before swapBuffers to apply to this frame.
        windowSurface?.setPresentationTime(timestamp)
        beforeSwap?.invoke()
        windowSurface?.swapBuffers()
        afterSwap?.invoke()

        tex.recycle()
    }
}
