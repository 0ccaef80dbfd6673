/*
 * A value type for text colouring: an index into the six-entry COLORS palette plus a flag for a
 * filled background. With the flag set, the palette entry fills the background and the text uses
 * 0xFF000000 for index 0 and 0xFFFFFFFF for any other index. Without the flag, the background is 0
 * and the text takes the palette entry. The index must lie from 0 to 5.
 */
package com.sollanor.fuport.editor.panel.textx

import android.os.Bundle

data class TextColor(val isHasBg: Boolean = true, val index: Int = 0) {

    companion object {
        val COLORS: IntArray = intArrayOf(
            0xFFFFFFFF.toInt(),
            0xFFFFD420.toInt(),
            0xFF00C724.toInt(),
            0xFF1185FF.toInt(),
            0xFFFF005F.toInt(),
            0xFF000000.toInt()
        )

        @JvmStatic
        fun toBundle(c: TextColor) = Bundle().apply {
            // The flag is stored as a byte, 1 or 0, rather than as a boolean.
            putByte("is_has_bg", if (c.isHasBg) 1 else 0)
            putInt("index", c.index)
        }
    }

    val backgroundColor: Int
        get() {
            return if (isHasBg) COLORS[index] else 0
        }


    val textColor: Int
        get() {
            return if (isHasBg) {
                if (index == 0) {
                    0xFF000000.toInt()
                } else {
                    0xFFFFFFFF.toInt()
                }
            } else COLORS[index]
        }


}
