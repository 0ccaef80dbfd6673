/*
 * Handles a tap on a page's play button by calling the controller's closeCallback with
 * ItemPageType and false.
 */
package com.sollanor.fuport.gallery.v1

import android.view.View

internal class PlayClickListener(
    private val factory: ItemHolderFactory,
) : View.OnClickListener {

    override fun onClick(view: View) {
        factory.controller.closeCallback(ItemPageType::class, false)
    }
}
