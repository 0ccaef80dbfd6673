/*
 * Shows a loaded bitmap in the icon view as an immutable ARGB_8888 copy; a failed load leaves the
 * view as it was.
 */
package com.sollanor.fuport.effect.decoratebar

import android.graphics.Bitmap
import android.widget.ImageView
import com.lm.components.imagecache.ImageLoader

class BannerImageCallback(private val iconView: ImageView) : ImageLoader.LoadCallback {
    override fun onLoadFailed() {
    }

    override fun onBitmapLoaded(path: String, bitmap: Bitmap) {
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        iconView.setImageBitmap(copy)
    }
}
