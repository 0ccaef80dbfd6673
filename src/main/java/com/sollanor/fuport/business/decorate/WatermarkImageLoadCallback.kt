/*
 * Image loader callback that puts a loaded watermark bitmap on the fragment's watermark view; load
 * failures are ignored.
 */
package com.sollanor.fuport.business.decorate

import android.graphics.Bitmap
import com.lm.components.imagecache.ImageLoader

internal class WatermarkImageLoadCallback(private val outer: BaseDecorateFragment) : ImageLoader.LoadCallback {
    override fun onBitmapLoaded(key: String, bitmap: Bitmap) {
        // Recycled bitmaps are skipped. Otherwise an immutable ARGB_8888 copy is set, so the view
        // holds its own bitmap rather than the loader's.
        if (!bitmap.isRecycled) {
            outer.waterMarkView!!.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
        }
    }

    override fun onLoadFailed() {
        // empty
    }
}
