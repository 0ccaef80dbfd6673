/*
 * Maps a Boolean to the icon's background: true sets the bar's left background and false its
 * default one, matching the animator's action signature.
 */
package com.sollanor.fuport.effect.decoratebar

import android.widget.ImageView

internal class IconBackgroundSwitch(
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
