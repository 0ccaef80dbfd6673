/*
 * Stores a decoded tile bitmap and its sample size at its index in the renderer's arrays, then
 * invalidates the view to redraw it.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.graphics.Bitmap

/**
 * @description 回调，需要传参
 */
internal class TileBitmapCallback(private val renderer: TileRenderer, private val index: Int,
                                  private val sampleSize: Int) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        renderer.tileBitmaps[index] = bitmap
        renderer.tileSampleSizes[index] = sampleSize
        renderer.view.invalidate()
    }
}
