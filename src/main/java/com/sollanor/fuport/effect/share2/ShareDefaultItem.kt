/*
 * Plain share item with an 87dp image on a transparent background; its action button only calls
 * onClick.
 */
package com.sollanor.fuport.effect.share2

import android.view.ViewGroup
import com.lm.components.utils.DisplayUtils

/**
 * Default Share Item
 */
internal class ShareDefaultItem(parent: ViewGroup) : ShareItem(parent) {
    /**
     * Click action for default button
     */
    var onClick: (() -> Unit)? = null

    override fun getImageSize() = DisplayUtils.dpToPx(87f)

    override fun getImageTopMargin() = DisplayUtils.dpToPx(30f)

    override fun getImageBackgroundColor() = context.resources.getColor(android.R.color.transparent)

    override fun getDescriptionTopMargin() = DisplayUtils.dpToPx(26f)

    override fun getDescriptionBottomMargin() = DisplayUtils.dpToPx(28f)

    /**
     * Does nothing when onClick is null, and no loading state is shown.
     */
    override fun onActionClick() {
        onClick?.invoke()
    }

    override fun onDestroy() {}
}
