/*
 * Describes one home slot: an image from a URL or a bundled resource, a deeplink, optional text
 * and project, and an optional active window in epoch seconds stored as strings.
 */
package com.sollanor.fuport.business.mainpage

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.lm.components.imagecache.ImageLoader

class MainPageItem @JvmOverloads constructor(
    private val imageUrl: String,
    internal val deeplink: String,
    internal val text: String?,
    internal val projectName: String?,
    private val startTime: String?,
    private val endTime: String?,
    @DrawableRes @RawRes
    internal val imageResId: Int = 0
) {

    /**
     * Converts millis to seconds. A null start counts as 0, and a null or zero end means no end.
     * The end is exclusive: start 100 and end 200 are active from 100 to 199 s. Non-numeric
     * strings throw NumberFormatException.
     */
    fun isActiveAt(time: Long): Boolean {
        val now = time / 1000
        val st = if (startTime != null) startTime.toLong() else 0L
        val et = if (endTime != null) endTime.toLong() else 0L // unspecified
        if (et == 0L) {
            return st <= now
        }
        return st <= now && et - 1 >= now
    }

    /**
     * An empty URL loads imageResId; only URL loads invoke request.
     */
    fun loadImage(context: Context, callback: ImageLoader.LoadCallback, request: () -> Unit) {
        if (imageUrl.isEmpty()) {
            ImageLoader.loadImage(context, imageResId, callback)
        } else {
            ImageLoader.loadImage(context, imageUrl, callback)
            request()
        }
    }

    fun isDifferentFrom(other: MainPageItem?): Boolean {
        if (other == null) {
            return true
        }
        return imageUrl != other.imageUrl || imageResId != other.imageResId
    }

    companion object {
        const val count = 5
    }
}
