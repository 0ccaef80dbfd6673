/*
 * Manages a full-screen preview pager inside a parent view as a Reloadable page. The first
 * register inflates the layout and wires the back, delete and share buttons and the pager. Later
 * calls only reattach the layout, refresh the adapter and restore the index. When the page type is
 * PreviewPageType, register and unregister fade and scale the layout over 200 ms before calling
 * back; otherwise they finish at once. The pager and GalleryModel share the current index:
 * register moves the pager to itemIndex, and each page selection writes the new position back.
 */
package com.sollanor.fuport.gallery.v1

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.sollanor.fuport.gallery.GalleryModel
import com.sollanor.fuport.gallery.MediaData
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.Reloadable
import com.sollanor.fuport.gallery.scrollscale.ScrollScaleItemAdapter
import com.sollanor.fuport.gallery.scrollscale.ScrollScaleViewPager
import kotlin.reflect.KClass

internal class PreviewController(private val parent: ViewGroup, val galleryModel: GalleryModel, val closeCallback: (KClass<out Reloadable>?, Boolean) -> Unit,
                                 val actionCallback: (Int, List<MediaData>, (Boolean) -> Unit) -> Unit, val deleteFileCallback: (String) -> Boolean) : Reloadable {

    /**
     * Null until the first register, and used by register and setActive to tell whether the views
     * have been built.
     */
    var previewLayout: FrameLayout? = null
    /**
     * Handler on the main looper, used by background work such as DeleteTask to post UI changes.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned only during the first register, so it must not be read before register has run
     * once.
     */
    lateinit var viewPager: ScrollScaleViewPager

    override fun register(pageType: KClass<out Reloadable>?, initializeCallback: () -> Unit) {
        // The first call builds and wires the views; later calls reuse the same layout and pager.
        if (previewLayout == null) {
            val layoutInflater = LayoutInflater.from(parent.context)
            previewLayout = layoutInflater.inflate(R.layout.preview_layout, parent, false) as FrameLayout
            parent.addView(previewLayout)
            val previewLayout = previewLayout!!
            val backView = previewLayout.findViewById<ImageView>(R.id.iv_back_view)
            val deleteView = previewLayout.findViewById<ImageView>(R.id.iv_delete_view)
            val shareView = previewLayout.findViewById<ImageView>(R.id.iv_share_view)
            viewPager = previewLayout.findViewById(R.id.vp_preview)

            backView.setOnClickListener {
                closeCallback(PreviewPageType::class, false)
            }
            deleteView.setOnClickListener(DeleteClickListener(this))
            shareView.setOnClickListener {
                // Share uses action code 1 with the current item, and a confirmed result closes
                // the preview.
                actionCallback(1, listOf(galleryModel.getCurrentItem())) { confirmed ->
                    if (confirmed) {
                        closeCallback(null, false)
                    }
                }
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Keeps the model's index in step with swipes, so delete, share and later
                    // registers act on the page on screen.
                    galleryModel.itemIndex = position
                }
            })
            viewPager.sizeSupplier = { galleryModel.getCurrentItems().size }
            viewPager.scrollScaleViewFinder = ScrollScaleViewFinder.VIEW_FINDER
            viewPager.itemHolderSupplier = ItemHolderFactory(this, layoutInflater)
            viewPager.adapter = ScrollScaleItemAdapter(viewPager)
            // This runs after the adapter is set, because a ViewPager has no pages to select
            // without one.
            viewPager.setCurrentItem(galleryModel.itemIndex, false)
        } else {
            parent.addView(previewLayout)
            // The item list may have changed while the layout was detached, so the pager is
            // refreshed before the index is restored.
            viewPager.adapter!!.notifyDataSetChanged()
            viewPager.setCurrentItem(galleryModel.itemIndex, false)
        }
        if (pageType == PreviewPageType::class) {
            // CompletionAction holds back initializeCallback until the fade-in ends.
            animateVisibility(true, CompletionAction(initializeCallback))
        } else {
            initializeCallback()
        }
    }

    override fun unregister(pageType: KClass<out Reloadable>?, removedCallback: () -> Unit) {
        if (pageType == PreviewPageType::class) {
            // The layout is removed only after the fade-out ends, so it stays visible while it
            // animates.
            animateVisibility(false) {
                parent.removeView(previewLayout)
                removedCallback()
            }
        } else {
            parent.removeView(previewLayout)
            removedCallback()
        }
    }

    private fun animateVisibility(visible: Boolean, animationEndCallback: () -> Unit) {
        // Showing animates from 0 to 1 and hiding from 1 to 0. Together with scaling, the layout
        // moves between 0.8 and full size.
        val valueAnimator = ValueAnimator.ofFloat(if (visible) 0f else 1f, if (!visible) 0f else 1f)
        valueAnimator.addUpdateListener(AlphaUpdateListener(this, true))
        valueAnimator.addListener(AnimationEndListener(animationEndCallback))
        valueAnimator.duration = 200.toLong()
        valueAnimator.start()
    }

    override fun setActive(active: Boolean) {
        // Before the first register there are no views to refresh.
        previewLayout ?: return
        if (active) {
            // On becoming active, the pages are refreshed in case the item list changed in the
            // meantime.
            viewPager.adapter!!.notifyDataSetChanged()
        }
    }

    override fun reload() {

    }
}
