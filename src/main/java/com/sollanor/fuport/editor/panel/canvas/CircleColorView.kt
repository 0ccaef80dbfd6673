/*
 * Draws a round color swatch filled with the color passed to setColor. A white fill also gets a
 * 1px outline in the divider color, so it stays visible on a light background.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.sollanor.fuport.editor.R

class CircleColorView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(ctx, attrs, defStyle) {
    /**
     * Nullable in type, but both paints are created in init.
     */
    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null

    init {
        fillPaint = Paint()
        fillPaint?.isAntiAlias = true
        fillPaint?.color = Color.WHITE;
        fillPaint?.style = Paint.Style.FILL;

        strokePaint = Paint()
        strokePaint?.isAntiAlias = true
        strokePaint?.color = ContextCompat.getColor(context, R.color.divider_color)
        strokePaint?.style = Paint.Style.STROKE;
        strokePaint?.strokeWidth = 1f;
    }

    /**
     * Redraws so the new fill shows at once.
     */
    fun setColor(color: Int) {
        fillPaint?.color = color;
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        // Nothing is drawn before the view has a size.
        if (width <= 0 || height <= 0) {
            return
        }
        if (fillPaint != null) {
            // The radius is half the width, so in a view that is not square the circle fits the
            // width and is centered vertically.
            canvas?.drawCircle(width / 2f, height / 2f, width / 2f, fillPaint!!)
            // a white circle gets an outline so it stays visible
            if (fillPaint?.color == Color.WHITE && strokePaint != null) {
                canvas?.drawCircle(width / 2f, height / 2f, width / 2f, strokePaint!!)
            }
        }
        super.onDraw(canvas)
    }
}
