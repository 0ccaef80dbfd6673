/*
 * Title bar layout settings, a full-screen flag and a notch height, which reach TextFragment as a
 * Bundle.
 */
package com.sollanor.fuport.editor.panel.textx

import android.os.Bundle

data class TitleBarStyle(
    val isFullScreen: Boolean = false,
    val notchHeight: Int = 0
) {

    companion object {
        fun toBundle(titleBarStyle: TitleBarStyle): Bundle {
            return Bundle().apply {
                // The flag is written as byte 1 or 0, and the reader treats any nonzero byte as
                // true.
                putByte(
                    "is_full_screen",
                    (if (titleBarStyle.isFullScreen) 1 else 0).toByte()
                )
                putInt("notch_height", titleBarStyle.notchHeight)
            }
        }
    }
}
