/*
 * Gallery button listener that opens the gallery only when pendingGallery or isPublishEnter is
 * set, then clears pendingGallery.
 */
package com.sollanor.fuport.business.decorate

import android.view.View

internal class OpenGalleryClickListener (private val outer: BaseDecorateFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (outer.pendingGallery || outer.isPublishEnter) {
            outer.openGallery()
            outer.pendingGallery = false
        }
    }
}
