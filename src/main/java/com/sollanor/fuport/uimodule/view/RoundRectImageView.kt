/*
 * Draws the drawable and border of CircleImageView as rounded rectangles with a fixed 5 dp corner
 * radius, using the inherited paints, rectangles and border width.
 */
package com.sollanor.fuport.uimodule.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import com.lm.components.utils.DisplayUtils

class RoundRectImageView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CircleImageView(
    context, attrs, defStyleAttr
) {
    private val cornerRadius = DisplayUtils.dpToPx(5f).toFloat()
    private val contentRect = RectF()

    override fun onDraw(canvas: Canvas?) {
        // With no drawable nothing is drawn, not even the border.
        if (drawable == null) {
            return
        }
        bitmapPaint.isAntiAlias = true
        bitmapPaint.isFilterBitmap = true
        borderPaint.isAntiAlias = true
        borderPaint.isFilterBitmap = true

        // border rect shrunk by the border width on each side
        contentRect[borderRect.left + borderWidth, borderRect.top + borderWidth, borderRect.right - borderWidth] =
            borderRect.bottom - borderWidth

        // The image goes first and the border over it, drawn in the border rect inset by
        // borderWidth on each side, so a border rect of 0 to 100 with width 2 gives 2 to 98.
        canvas?.drawRoundRect(imageRect, cornerRadius, cornerRadius, bitmapPaint)
        canvas?.drawRoundRect(contentRect, cornerRadius, cornerRadius, borderPaint)
    }
}
