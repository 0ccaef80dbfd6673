/*
 * Implementations keep a drawing size from setSize; save records state that the next restore
 * brings back, so the two pair like a stack.
 */
package com.lemon.media.egl.draw.glrenderer

/** 2D drawing of textures onto the current EGL surface. */
interface GLCanvas {
    fun setSize(width: Int, height: Int)
    fun drawTexture(texture: SimpleTexture, x: Int, y: Int, width: Int, height: Int)
    fun drawTexture(texture: SimpleTexture, matrix: FloatArray, x: Int, y: Int, width: Int, height: Int)
    fun save()
    fun restore()
    fun deleteRecycledResources()
}
