/*
 * A single helper that tints a drawable through DrawableCompat and returns the wrapper.
 */
package com.lemon.ltcommon.extension

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableExtensions {
    /** A tinted copy of [drawable]; other users of the same resource keep their colour. */
    @JvmStatic
    fun tint(drawable: Drawable, color: Int): Drawable {
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        // Callers must draw with the returned wrapper, which on older API levels is a different
        // object from drawable.
        return wrapped
    }
}
