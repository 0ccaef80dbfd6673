/*
 * Supplies pages to ScrollScaleViewPager: each page comes from the pager's supplier callbacks, and
 * its image is loaded into the ScrollScaleView found inside it. instantiateItem chooses one of
 * three loading paths: a plain URI when the stored size is unknown, region decoding for long or
 * very large images, or a Fresco request downscaled against the container size. setPrimaryItem
 * records the shown page on the pager for touch handling, and destroyItem releases that page's
 * view.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.graphics.BitmapRegionDecoder
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.sollanor.fuport.gallery.GalleryExecutors
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File

class ScrollScaleItemAdapter(private val pager: ScrollScaleViewPager) : PagerAdapter() {

    override fun getCount(): Int {
        return pager.sizeSupplier()
    }

    /**
     * Pages are keyed by their root item view, which instantiateItem returns as the page object.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
        // currentItemView and currentView are lateinit, so the pager's touch handling depends on
        // this call having run at least once.
        pager.currentItemView = any as View
        pager.currentView = pager.scrollScaleViewFinder(pager.currentItemView)
    }



    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        var width = container.width
        var height = container.height
        // Before layout the container can report zero size, so the screen size is used as the
        // reference area for the scaling below.
        if (width == 0 || height == 0) {
            width = GalleryExecutors.getScreenWidth(container.context)
            height = GalleryExecutors.getScreenHeight(container.context)
        }

        val itemHolder = pager.itemHolderSupplier(container, position)
        itemHolder.scrollScaleView = pager.scrollScaleViewFinder(itemHolder.itemView)
        container.addView(itemHolder.itemView)

        // With no path or no file on disk, the page is shown without an image, and externalEvent
        // stays unset.
        if (itemHolder.path == null || !File(itemHolder.path).exists())
            return itemHolder.itemView

        val uri = UriUtil.getUriForFile(File(itemHolder.path))

        // An unknown stored size cannot be judged for shape or scale, so the file loads by URI at
        // full size; returning here also keeps zero out of the divisions below.
        if (itemHolder.width == 0 || itemHolder.height == 0) {
            itemHolder.scrollScaleView.setImageURI(uri.toString())
            itemHolder.scrollScaleView.externalEvent = true
            return itemHolder.itemView
        }

        // 长图或超大图才尝试区域解码
        var canUseRegion = if (itemHolder.width / itemHolder.height > 3 || itemHolder.height / itemHolder.width > 3 ||
            itemHolder.width * itemHolder.height >= width * height * 9)
                // These are integer divisions, so a 1200x400 image gives 3 and is not long, while
                // 1600x400 gives 4 and is. The area test passes once the image has at least nine
                // times the container's pixels.
                true
            else false

        var useRegion = false
        // Only items flagged imageOrVideo are tried; if creating the decoder throws, useRegion
        // stays false and the Fresco path runs instead.
        if (itemHolder.imageOrVideo && canUseRegion) {
            useRegion = try {
                itemHolder.scrollScaleView.setSource(itemHolder.path!!, BitmapRegionDecoder.newInstance(itemHolder.path, false))
                true
            } catch (e : Exception) {
                false
            }
        }

        if (!useRegion) {
            // 按面积比的立方根缩小解码尺寸, 不放大
            var factor = Math.pow((itemHolder.width.toFloat() * itemHolder.height / (width * height)).toDouble(), 1.0 / 3).toFloat()
            // Example: a 4000x3000 image in a 1000x1000 container has area ratio 12, cube root
            // about 2.29, giving a request of about 1747x1310. A smaller image gives a factor
            // below 1, which is clamped so the original size is requested.
            factor = Math.max(factor, 1f)
            val im = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
            if (width > 0 && height > 0) {
                im.setResizeOptions(ResizeOptions((itemHolder.width / factor).toInt(), (itemHolder.height / factor).toInt()))
            }
            else
                im.setResizeOptions(ResizeOptions(itemHolder.width, itemHolder.height))
            val request = im.build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build()
            val hierarchy = itemHolder.scrollScaleView.hierarchy
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
            itemHolder.scrollScaleView.setController(controller)
        }
        itemHolder.scrollScaleView.externalEvent = true
        return itemHolder.itemView
    }


    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val view = any as View
        container.removeView(view)
        // The ScrollScaleView inside the removed page is found again from the page view, so its
        // release runs even though the holder is not kept.
        pager.scrollScaleViewFinder(view).release()
    }

    override fun getItemPosition(any: Any): Int {
        // POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE
    }



}
