/*
 * Every touch event goes both to a GestureDetector, for the double-tap reset, and to the drag
 * handling in onTouchEvent. Any change to level invalidates the view so that onDraw repaints the
 * line and the thumb. The listener receives onExposureChanged only for drags that move the level,
 * and onExposureReset only for double taps. Visibility follows hideController's shown and hidden
 * callbacks.
 */
package com.sollanor.fuport.core.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.sollanor.fuport.uimodule.activity.AutoHideController

/**
 * The vertical exposure bar of the camera screen. Dragging moves the level from 0 (top) to 100
 * (bottom), 50 being no change; a double tap resets it. The bar hides itself through
 * hideController after the delay the screen sets.
 */
class DecorateExposureBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnExposureChangeListener {
        fun onExposureChanged(value: Int)
        fun onExposureReset()
    }

    private var listener: OnExposureChangeListener? = null
    private var gifMode = false
    private var white = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var level = 50
        set(value) {
            // Clamped, so 150 stores 100 and -5 stores 0. Setting the level from outside does not
            // notify the listener.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    val hideController = AutoHideController(object : AutoHideController.AutoHideListener {
        override fun onShown() {
            visibility = VISIBLE
        }

        override fun onHidden() {
            visibility = INVISIBLE
        }
    })

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Goes through the setter, so the view redraws, but the listener is told through
            // onExposureReset rather than onExposureChanged.
            level = 50
            listener?.onExposureReset()
            return true
        }
    })

    fun setOnLevelChangeListener(listener: OnExposureChangeListener?) {
        this.listener = listener
    }

    /** GIF mode shows the preview on a light background, where the bar is drawn dark. */
    fun setIsGifMode(gifMode: Boolean) {
        this.gifMode = gifMode
        invalidate()
    }

    fun setIsWhite(white: Boolean) {
        this.white = white
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees each event before the drag handling. Returning true below keeps the
        // rest of the gesture coming to this view.
        gestures.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> hideController.hold()
            MotionEvent.ACTION_MOVE -> {
                // Example: a height of 500 with 50 padding top and bottom gives a track of 400. A
                // touch at y 250 maps to (250-50)*100/400 = 50, and a touch at y 30 maps below
                // zero and clamps to 0. A track of zero or less is skipped so the division never
                // runs on it.
                val track = height - paddingTop - paddingBottom
                if (track > 0) {
                    val newLevel = ((event.y - paddingTop) * 100 / track).toInt().coerceIn(0, 100)
                    // Moves that stay within the same whole step are not reported.
                    if (newLevel != level) {
                        level = newLevel
                        listener?.onExposureChanged(level)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> hideController.setDelay(2000L)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Dark in GIF mode, whatever white says.
        paint.color = if (white && !gifMode) Color.WHITE else Color.DKGRAY
        val x = width / 2f
        val top = paddingTop.toFloat()
        val track = (height - paddingTop - paddingBottom).toFloat()
        // Two density-independent pixels wide.
        paint.strokeWidth = resources.displayMetrics.density * 2
        canvas.drawLine(x, top, x, top + track, paint)
        // The thumb's centre sits level percent down the track. For example, level 50 on a 400
        // track with a top of 50 gives y 250. The radius is a quarter of the view width.
        canvas.drawCircle(x, top + track * level / 100f, width / 4f, paint)
    }
}
