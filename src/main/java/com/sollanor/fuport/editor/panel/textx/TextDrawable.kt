/*
 * Describes an optional icon for a text sticker as a resource id plus padding. It builds a bounded
 * Drawable on demand and flattens itself into a Bundle, which TextFragment reads back under the
 * same keys.
 */
package com.sollanor.fuport.editor.panel.textx

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.utils.AppUtils

data class TextDrawable(
    @DrawableRes
    internal val drawableId: Int = 0,
    internal val padding: Int = DEFAULT_PADDING,
) {
    val drawable: Drawable?
        get() {
            // Id 0 is the default and means no icon, so this yields null without a resource
            // lookup.
            if (drawableId == 0) return null
            // Each access loads the resource again and gives it the fixed BOUNDS_* rectangle, so
            // the caller can draw it without measuring.
            return ContextCompat.getDrawable(AppUtils.getApp(), drawableId)?.let {
                it.setBounds(BOUNDS_LEFT, BOUNDS_TOP, BOUNDS_RIGHT, BOUNDS_BOTTOM);it
            }
        }

    companion object Companion {
        private val DEFAULT_PADDING = 8.roundToInt()
        private val BOUNDS_LEFT = 0.roundToInt()
        private val BOUNDS_TOP = 0.roundToInt()
        private val BOUNDS_RIGHT = 45.roundToInt()
        private val BOUNDS_BOTTOM = 45.roundToInt()

        fun toBundle(textDrawable: TextDrawable): Bundle {
            return Bundle().apply {
                putInt("drawable_id", textDrawable.drawableId)
                putInt("padding", textDrawable.padding)
            }
        }
    }
}
