/*
 * Shows the current gallery item in a crop view and, on confirm, writes a circular crop to a new
 * file and hands it on as fresh media data. register inflates and wires the layout on the first
 * call and re-attaches the same layout on later calls. unregister releases the crop view and
 * detaches the layout. Each register calls applyMedia to load the image. A successful
 * confirmCallback routes away with a null target.
 */
package com.sollanor.fuport.gallery.v1

import android.graphics.Bitmap
import android.graphics.BitmapRegionDecoder
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sollanor.fuport.gallery.FilterHolder
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.Reloadable
import com.sollanor.fuport.gallery.GalleryModel
import com.sollanor.fuport.gallery.ResourceIds
import com.sollanor.fuport.gallery.scrollscale.ScrollScaleCropView
import com.facebook.common.util.UriUtil
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.reflect.KClass

class CropPage(
    private val parent: ViewGroup,
    private val mediaProvider: GalleryModel,
    private val pageRouter: (kc: KClass<out Reloadable>?, force: Boolean) -> Unit,
    private val confirmCallback: (data: MediaData, view: View, callback: (success: Boolean) -> Unit) -> Unit
) :
    Reloadable {

    /**
     * Inflated on the first register and kept after unregister, so later registers reuse the same
     * views and listeners.
     */
    private var cropLayout: FrameLayout? = null
    /**
     * Looked up again on each applyMedia call and null until the first register.
     */
    private var cropView: ScrollScaleCropView? = null

    override fun setActive(active: Boolean) {
    }

    override fun register(kc: KClass<out Reloadable>?, function: () -> Unit) {
        if (cropLayout == null) {
            cropLayout =
                LayoutInflater.from(parent.context).inflate(R.layout.crop_layout, parent, false) as FrameLayout

            parent.addView(cropLayout)

            val cropConfirmView: TextView = cropLayout!!.findViewById(R.id.tv_crop_confirm_view)

            cropConfirmView.setText(ResourceIds.cropConfirm)

            cropConfirmView.setOnClickListener { v ->

                var toSaveBitmap = cropView!!.createCircleBitmap()

                // Fall back to external storage when no directory is configured
                var tmpSavedDir =
                    if (FilterHolder.searchQuery.isEmpty()) {
                        Environment.getExternalStorageDirectory().toString() + "/" + "gallery_tmp"
                    } else {
                        FilterHolder.searchQuery
                    }

                var file = File(tmpSavedDir)
                if (!file.exists()) {
                    // If the directory cannot be created, the save stops with an exception thrown
                    // from the click handler.
                    if (!file.mkdirs()) {
                        throw FileNotFoundException()
                    }
                }

                // The file name is the millisecond clock plus .jpg, inside the directory chosen
                // above.
                var aimFile = tmpSavedDir + "/" + System.currentTimeMillis() + ".jpg"
                var fos =
                    FileOutputStream(aimFile)
                toSaveBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.close()

                // The size is read back from disk after the stream is closed, so it counts the
                // written bytes.
                val length = File(aimFile).length()

                // The path, byte size and crop pixel dimensions describe the new file; the other
                // fields are zero.
                val savedData = MediaData(
                    0,
                    aimFile,
                    0L,
                    length,
                    toSaveBitmap!!.width,
                    toSaveBitmap!!.height
                )

                // The page only routes away on success; on failure the crop page stays shown.
                confirmCallback(savedData, cropView!!, {
                    if (it) {
                        pageRouter(null, false)
                    }
                })
            }

            val backIconView: ImageView = cropLayout!!.findViewById(R.id.iv_back_view)

            backIconView.setOnClickListener { v ->
                pageRouter(PreviewPageType::class, false)
            }

            applyMedia()
        } else {
            // unregister detached the cached layout, so it is attached again here with its
            // existing listeners.
            parent.addView(cropLayout)
            applyMedia()
        }

        // function runs only after the views are attached and the media is applied.
        function()
    }

    override fun unregister(kc: KClass<out Reloadable>?, function: () -> Unit) {
        // The layout is only detached, not discarded, so the next register can reuse it.
        cropView?.release()
        parent.removeView(cropLayout)

        function()
    }

    override fun reload() {

    }

    private fun applyMedia() {
        val mediaData = mediaProvider.getCurrentItem()

        cropView = cropLayout!!.findViewById(R.id.sv_crop_view)

        // Zero dimensions skip the ratio checks, which also avoids dividing by zero.
        if (mediaData.width != 0 && mediaData.height != 0) {
            // Very elongated or very large images are decoded region by region
            var shouldHandleOnCrop =
                (mediaData.width / mediaData.height > 3 || mediaData.height / mediaData.width > 3) ||
                        (mediaData.width * mediaData.height >= parent.width * parent.height * 9)

            var applied = false

            // Only type 0 items use region decoding. If creating the decoder or setting the source
            // throws, applied stays false and plain loading is used.
            if (mediaData.type == 0 && shouldHandleOnCrop) {
                applied = try {
                    cropView!!.setSource(
                        mediaData.path!!,
                        BitmapRegionDecoder.newInstance(mediaData.path, false)
                    )
                    true
                } catch (e: Exception) {
                    false
                }
            }

            if (!applied) {
                // The fallback loads the whole image with FIT_CENTER scaling through a file URI.
                val hierarchy: GenericDraweeHierarchy = cropView!!.hierarchy
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                cropView!!.setImageURI(UriUtil.getUriForFile(File(mediaData.path)).toString())
            }
        } else {
            // When the size is unknown, the file is loaded directly and the hierarchy's scale type
            // is left unchanged.
            cropView!!.setImageURI(UriUtil.getUriForFile(File(mediaData.path)).toString())
        }
    }
}
