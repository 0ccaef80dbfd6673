/*
 * As a (Boolean) -> Unit, sets the icon background to the bar's left drawable on true and to its
 * default drawable on false.
 */
package com.sollanor.fuport.effect.decoratebar

import android.widget.ImageView

internal class IconBackgroundToggle(
    private val decorateBar: DecorateBar,
    private val iconView: ImageView
) :
    (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        val bg = if (value) {
            decorateBar.leftBackground
        } else {
            decorateBar.defaultBackground
        }
        iconView.background = bg
    }

}
