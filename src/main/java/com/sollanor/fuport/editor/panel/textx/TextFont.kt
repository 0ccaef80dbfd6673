/*
 * Holds a sticker's text and derives its layout values: fixed spacing, radius and length limit,
 * plus a size and offset chosen by text length. Only text is a constructor property, so equals,
 * copy and the Bundle from toBundle cover the text alone. The other members are the same for every
 * instance.
 */
package com.sollanor.fuport.editor.panel.textx

import android.os.Bundle
import com.lemon.ltcommon.extension.roundToInt

data class TextFont(
    val text: String = "",
) {

    companion object Companion {
        private val DEFAULT_SPACING = 10.roundToInt()
        private val DEFAULT_SPACING_VERTICAL = 10.roundToInt()
        private val DEFAULT_LINE_SPACING = DEFAULT_SPACING.toFloat()
        private val SMALL_TEXT_SIZE = 36f.roundToInt().toFloat()
        private val LARGE_TEXT_SIZE = 22f.roundToInt().toFloat()
        private val SMALL_TEXT_OFFSET = 42f.roundToInt().toFloat()
        private val LARGE_TEXT_OFFSET = 30f.roundToInt().toFloat()

        fun toBundle(textFont: TextFont): Bundle {
            return Bundle().apply {
                putString("text", textFont.text)
            }
        }
    }

    internal var lineSpacing: Float = 0f
    internal val lineSpacingValue: Float = DEFAULT_LINE_SPACING
    internal val spacing: Int = DEFAULT_SPACING
    internal val spacingVertical: Int = DEFAULT_SPACING_VERTICAL
    internal val maxLength = 300
    internal val cornerRadius: Float = DEFAULT_SPACING.toFloat()
    internal val lineSpacingMultiplier: Float = 1f

    /**
     * Over six characters selects the LARGE_* value: "abcdefg" (7) gets LARGE_TEXT_SIZE, while
     * "hello" (5) gets SMALL_TEXT_SIZE. textOffset uses the same test.
     */
    val textSize: Float
        get() = if (text.length > 6) LARGE_TEXT_SIZE else SMALL_TEXT_SIZE

    val textOffset: Float
        get() = if (text.length > 6) LARGE_TEXT_OFFSET else SMALL_TEXT_OFFSET
}
