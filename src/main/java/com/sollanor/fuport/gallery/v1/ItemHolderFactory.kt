/*
 * Builds one pager page for an index. It inflates the item layout, wraps the item's path, size and
 * type in an ItemHolder, and sets up the page's play button. A page whose item has no path gets a
 * fixed background and no play listener.
 */
package com.sollanor.fuport.gallery.v1

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.scrollscale.ScrollScaleViewPager

internal class ItemHolderFactory(val controller: PreviewController, private val inflater: LayoutInflater
) : (ViewGroup, Int) -> ScrollScaleViewPager.ItemHolder {

    override fun invoke(viewGroup: ViewGroup, integer: Int): ScrollScaleViewPager.ItemHolder {
        // The index comes from the pager and must lie within the current item list, whose size the
        // pager reads through sizeSupplier.
        val mediaData = controller.galleryModel.getCurrentItems()[integer]
        val itemView = inflater.inflate(R.layout.preview_item_layout, viewGroup, false)
        // The fourth argument is true only for items of type 0.
        val itemHolder = ScrollScaleViewPager.ItemHolder(mediaData.path, mediaData.width, mediaData.height, mediaData.type == 0, itemView)
        val scrollScaleView = controller.viewPager.scrollScaleViewFinder.invoke(itemView)
        if (mediaData.path == null) {
            scrollScaleView.setBackgroundResource(R.drawable.select_delete_empty)
        } else {
            val playView = itemView.findViewById<ImageView>(R.id.preview_page_item_play)
            playView.setOnClickListener(PlayClickListener(this))
            // Only type 1 shows the play button. Any other type hides it with GONE, so it takes no
            // space.
            if (mediaData.type == 1) {
                playView.visibility = View.VISIBLE
            } else {
                playView.visibility = View.GONE
            }
        }
        return itemHolder
    }
}
