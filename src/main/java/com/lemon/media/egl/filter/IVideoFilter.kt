/*
 * onOutputSizeChanged carries the output size in pixels; onDraw may be handed a null canvas, as
 * its type allows.
 */
package com.lemon.media.egl.filter

import com.lemon.media.egl.draw.glrenderer.GLCanvas

/** Drawn over each video frame on the canvas of the output surface. */
interface IVideoFilter {
    fun onOutputSizeChanged(width: Int, height: Int)
    fun onDraw(canvas: GLCanvas?)
}
