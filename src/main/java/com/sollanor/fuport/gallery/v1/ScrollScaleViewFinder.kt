/*
 * Finds the ScrollScaleView inside an inflated preview item by its image id. The constructor is
 * private, so callers share the single instance exposed as VIEW_FINDER.
 */
package com.sollanor.fuport.gallery.v1

import android.view.View
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.scrollscale.ScrollScaleView

internal class ScrollScaleViewFinder private constructor() : Function1<View, ScrollScaleView> {

    override fun invoke(view: View): ScrollScaleView {
        return view.findViewById(R.id.preview_page_item_image)
    }

    companion object {
        val VIEW_FINDER = ScrollScaleViewFinder()
    }
}
