// Stand-in for the GLES 2 2D renderer, which is not rebuilt: it sets the viewport, binds the
// texture and keeps the save/restore stack; it compiles no shader and draws no pixels.
package com.lemon.media.egl.draw.glrenderer

import android.opengl.GLES20
import java.util.ArrayDeque

class GLES20Canvas : GLCanvas {
    private var width = 0
    private var height = 0
    /**
     * Each entry holds width then height; push and poll both work at the head, so it behaves as a
     * stack.
     */
    private val saved = ArrayDeque<IntArray>()

    override fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        GLES20.glViewport(0, 0, width, height)
    }

    override fun drawTexture(texture: SimpleTexture, x: Int, y: Int, width: Int, height: Int) {
        GLES20.glBindTexture(texture.target, texture.getId())
        // Narrows the viewport to the target rectangle, so after a draw the viewport no longer
        // matches width and height until setSize or restore runs.
        GLES20.glViewport(x, y, width, height)
    }

    override fun drawTexture(texture: SimpleTexture, matrix: FloatArray, x: Int, y: Int, width: Int, height: Int) {
        // The matrix is ignored, so this overload behaves exactly like the plain one.
        drawTexture(texture, x, y, width, height)
    }

    override fun save() {
        saved.push(intArrayOf(width, height))
    }

    override fun restore() {
        // poll yields null on an empty stack, so an unmatched restore does nothing; otherwise the
        // saved size and the full-size viewport come back.
        saved.poll()?.let { setSize(it[0], it[1]) }
    }

    override fun deleteRecycledResources() {
    }
}
