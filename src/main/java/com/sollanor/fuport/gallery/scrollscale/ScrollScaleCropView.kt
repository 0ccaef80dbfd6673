/*
 * Shows the inherited pan-and-zoom image under a dimmed ring that leaves a clear, centered circle
 * 80% of the view width across. computeInitLayout makes the image's shorter side fill that circle.
 * Because limitSameScale is false, the parent clamps drags and zooms to limitRect, the square that
 * bounds the circle. createCircleBitmap renders the view into a bitmap clipped to that circle.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

class ScrollScaleCropView(context: Context, attrs: AttributeSet?)
    : ScrollScaleView(context, attrs) {

    companion object

    private var paint: Paint? = null

    init {
        limitSameScale = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint is created once, on the first draw, so the stroke width comes from the view
        // height at that moment.
        val p = paint ?: Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = 0x7f000000
            strokeWidth = height / 2f
        }.also { paint = it }

        val radius = width * 0.8f / 2
        // Centering the stroke at radius plus half its width puts its inner edge exactly on the
        // clear circle.
        canvas.drawCircle(width / 2f, height / 2f, radius + p.strokeWidth / 2, p)
    }

    /**
     * Example: a 2000x1000 source in a 1000-wide view gets height 800 and width 1600, so baseScale
     * is 0.8.
     */
    override fun computeInitLayout() {
        val cropRatio = srcRect.height().toFloat() / srcRect.width().toFloat()
        val dstWidth: Int
        val dstHeight: Int
        if (cropRatio > 1) {
            dstWidth = (width * 0.8f).toInt()
            dstHeight = (dstWidth * cropRatio).toInt()
        } else {
            dstHeight = (width * 0.8f).toInt()
            dstWidth = (dstHeight / cropRatio).toInt()
        }
        val dstLeft = (width - dstWidth) / 2
        val dstTop = (height - dstHeight) / 2
        initRect.set(dstLeft, dstTop, dstWidth + dstLeft, dstHeight + dstTop)
        dstRect.set(initRect)

        val limitSize = (width * 0.8f).toInt()
        val limitLeft = (width - limitSize) / 2
        val limitTop = (height - limitSize) / 2
        limitRect.set(limitLeft, limitTop, limitLeft + limitSize, limitTop + limitSize)

        baseScale = dstRect.width().toFloat() / srcRect.width()
        initScale = baseScale
        offset.set(0f, 0f)
        targetOffset.set(0f, 0f)
    }

    fun createCircleBitmap(): Bitmap {
        val size = (width * 0.8f).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val path = Path()
        val radius = size / 2f
        path.addCircle(radius, radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        canvas.translate(-(width - size) / 2f, -(height - size) / 2f)
        super.draw(canvas)
        return bitmap
    }
}
