/*
 * Groups a sticker's color, font and drawable and packs them into one Bundle of three sub-Bundles,
 * whose keys TextFragment.onCreate reads back.
 */
package com.sollanor.fuport.editor.panel.textx

import android.os.Bundle

data class TextStyleInfo(
    val textColor: TextColor = TextColor(),
    val textFont: TextFont = TextFont(),
    val textDrawable: TextDrawable = TextDrawable(),
) {

    companion object {
        fun toBundle(textStyle: TextStyleInfo): Bundle {
            return Bundle().apply {
                putBundle("text_color", TextColor.toBundle(textStyle.textColor))
                putBundle("text_font", TextFont.toBundle(textStyle.textFont))
                putBundle("text_drawable", TextDrawable.toBundle(textStyle.textDrawable))
            }
        }
    }
}
