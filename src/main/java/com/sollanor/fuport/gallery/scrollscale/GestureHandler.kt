/*
 * Turns raw touch events on a view into scroll, pinch-scale, fling and double-tap callbacks.
 * onTouchEvent passes each event to a GestureDetector and, while two or more pointers are down,
 * first to a ScaleGestureDetector after storing the pointers' average position. The listeners
 * share the scrolled, scaling and touching flags with onTouchEvent: scaling suppresses scrolling,
 * and scrolled decides what single-finger events return. A fling is replayed on the main thread by
 * FlingRunnable, which reports per-frame deltas until its duration ends or the next touch cancels
 * it.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * 
 * 手势监听器
 *
 * @param view                  控件
 */
@SuppressLint("AppCompatCustomView")
internal class GestureHandler(private val view: View) {

    // 定义缩放，移动，双击事件
    lateinit var onDown: () -> Unit //用户点击事件
    /**
     * Each callback is lateinit, so reading one before it is assigned throws; onDown is read on
     * the very first touch.
     */
    lateinit var onUp: () -> Unit //用户放开手指的事件
    lateinit var onScroll: (Float, Float) -> Unit //滑动事件
    lateinit var onScale: (Float, PointF) -> Unit //缩放事件
    lateinit var onScaleEnd: () -> Unit //缩放结束事件
    lateinit var onFling: (Float, Float) -> Unit //过度滑动
    lateinit var onFlingEnd: () -> Unit //滑动结束事件
    lateinit var onDoubleTap: (PointF) -> Unit //双击屏幕事件

    /** 成为滚动状态 */
    var scrolled = false
    /** 处于缩放状态 */
    var scaling = false
    /** 手指按下状态 */
    var touching = false

    private val handler = Handler(Looper.getMainLooper()) //handler
    private val gestureDetector = GestureDetector(view.context, GestureListener()) //滑动屏幕手势监听器
    private val scaleDetector = ScaleGestureDetector(view.context, ScaleListener()) //缩放屏幕手势监听器
    private val focusPoint = PointF() //两指捏合屏幕，两指的中点
    private val pivot = PointF() //中心点
    /**
     * Non-null only while a fling is posted; onFling starts one only when this is null, and a new
     * touch or the final frame clears it.
     */
    var flingRunnable: FlingRunnable? = null
        private set //过度滑动的runnable

    /**
     * 触屏事件
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        //第一次点击屏幕
        if (!touching) {
            // touching stays set until ACTION_UP or ACTION_CANCEL, so onDown fires once per gesture, and any
            // running fling is cancelled first.
            touching = true
            if (flingRunnable != null) {
                handler.removeCallbacks(flingRunnable)
                flingRunnable = null
            }
            onDown()
        }

        //判断是否离开屏幕
        val checkForUp = {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                touching = false
                scrolled = false
                onUp()
            }
        }
        //判断是否双指缩放
        val pointerCount = event.pointerCount
        // Focus is the mean of all pointers: fingers at (100,200) and (300,400) give (200,300).
        // Multi-pointer events always return true.
        if (pointerCount > 1) {
            var x = 0f
            var y = 0f
            for (i in 0 until pointerCount) {
                x += event.getX(i)
                y += event.getY(i)
            }
            //计算中点
            x /= pointerCount
            y /= pointerCount
            focusPoint.set(x, y)
            // The scale detector sees the event first, so onScaleBegin can set scaling before
            // GestureDetector reports a scroll for the same event.
            scaleDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
            checkForUp()
            return true
        }
        //单指触摸屏幕
        gestureDetector.onTouchEvent(event)
        // Runs after the detector so ACTION_UP reaches GestureDetector, which raises onFling
        // there, before the flags reset; scrolled is then false, so the up event returns false.
        checkForUp()
        return scrolled
    }

    /** 滑动控件的回调 */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(event1: MotionEvent?, event2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            //缩放状态下，不让滚动
            if (scaling) return true
            // Setting scrolled makes later single-finger events return true until the finger
            // lifts.
            onScroll(distanceX, distanceY)
            scrolled = true
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            //滑动结束，处理快速滑动
            if (flingRunnable == null) {
                val now = SystemClock.elapsedRealtime()
                // Duration in ms is the fling speed divided by 40: velocities (3000, 4000) px/s
                // give speed 5000 and 125 ms.
                val duration = Math.sqrt(velocityX * velocityX + 0.0 + velocityY * velocityY).toLong() / 40
                val lastPoint = PointF()
                // Velocities are negated so fling deltas share onScroll's sign convention, where
                // distance is previous minus current position.
                flingRunnable = FlingRunnable(now, duration, -velocityX, -velocityY, lastPoint)
                handler.post(flingRunnable)
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // Passes the shared pivot, which only onScaleBegin updates, not the tap position.
            onDoubleTap(pivot)
            return true
        }
    }

    /** 缩放控件的回调 */
    inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaling = true
            // Pivot is the focus relative to the view centre: focus (600,400) in an 800x600 view
            // gives (200,100).
            pivot.set(focusPoint.x - view.width / 2, focusPoint.y - view.height / 2)
            scrolled = true
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
            onScaleEnd()
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            onScale(detector.scaleFactor, pivot)
            // Returning false leaves the event unhandled, so each scaleFactor is measured against
            // the span at scale begin rather than the previous event.
            return false
        }
    }

    //过渡滑动的runnable，当手指滑动结束后，通过handler控制继续滑动多少x, y
    inner class FlingRunnable
    internal constructor(private val start: Long, private var duration: Long,
                         private val velocityX: Float, private val velocityY: Float,
                         private val lastPoint: PointF) : Runnable {
        override fun run() {
            var playing = true
            var delta = SystemClock.elapsedRealtime() - start
            if (delta >= duration) { //停止过度滑动
                delta = duration
                playing = false
            }

            // Velocity falls linearly to zero over duration; ad is that deceleration per ms.
            val ad = velocityX / duration
            val vy = velocityY - velocityY / duration * delta

            // Distance so far is average speed times elapsed ms, divided by 1000 because velocity
            // is per second: velocityX -4000 with duration 100 gives -150 at 50 ms and -200 at the
            // end.
            val x = (velocityX + (velocityX - ad * delta)) * delta / 2 / 1000
            val y = (velocityY + vy) * delta / 2 / 1000

            // Only the change since the last frame is reported, so the deltas sum to the total
            // distance.
            val dx = x - lastPoint.x
            val dy = y - lastPoint.y
            lastPoint.set(x, y)

            onFling(dx, dy) //每次过渡滑动的dx, dy
            if (playing) {
                handler.postDelayed(this, 16)
            } else {
                // Cleared before onFlingEnd so a later onFling can start a new fling.
                flingRunnable = null
                onFlingEnd()
            }
        }
    }

    companion object
}
