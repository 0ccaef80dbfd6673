/*
 * Keeps a texture's target, id, size and orientation in mutable fields. The setters can point one
 * object at another texture or size, while target stays fixed from construction. recycle() only
 * sets the id to -1 and issues no GL call.
 */
package com.lemon.media.egl.draw.glrenderer

import android.opengl.GLES20

/** A GL texture drawn by a GLCanvas: target, id, size and whether it is stored upside down. */
class SimpleTexture(
    val target: Int, private var textureId: Int, private var width: Int, private var height: Int,
    private var flippedVertically: Boolean
) {
    /**
     * Fixes the target to GL_TEXTURE_2D; any other target needs the primary constructor.
     */
    constructor(textureId: Int, width: Int, height: Int, flippedVertically: Boolean) :
            this(GLES20.GL_TEXTURE_2D, textureId, width, height, flippedVertically)

    fun getId() = textureId
    fun getWidth() = width
    fun getHeight() = height
    fun isFlippedVertically() = flippedVertically

    fun setTextureId(id: Int) {
        textureId = id
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun setIsFlippedVertically(flipped: Boolean) {
        flippedVertically = flipped
    }

    /** Forgets the texture; the GL object belongs to whoever made it. */
    fun recycle() {
        textureId = -1
    }
}
