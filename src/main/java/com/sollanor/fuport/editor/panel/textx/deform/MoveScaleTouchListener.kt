/*
 * Turns one-finger drags and two-finger pinch/rotate gestures on a View into changes of its
 * translation, scale and rotation. Each event goes to a ScaleDetector first. The listener then
 * tracks one pointer and moves the view unless a pinch is in progress. GestureCallback gets both
 * the drag hooks and the detector's scale callbacks, and maps every change through the view's
 * matrix so a rotated or scaled view follows the finger. A short touch that barely moves becomes a
 * click instead of a drag.
 */
package com.sollanor.fuport.editor.panel.textx.deform

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.lm.components.utils.AppUtils
import kotlin.math.abs

class MoveScaleTouchListener(private val callback: GestureCallback) : View.OnTouchListener {
    companion object {
        /**
         * Touch slop in pixels for the app's display, shared by all instances; movement within it
         * on both axes still counts as a tap.
         */
        private val mSlop = ViewConfiguration.get(AppUtils.getApp()).scaledTouchSlop
    }

    /**
     * View-local position of the tracked pointer. Event coordinates are in the view's own space,
     * so after each translation the finger's local position returns toward this point and the
     * difference acts as a per-event step.
     */
    private var mDownX: Float = 0f
    private var mDownY: Float = 0f
    /**
     * Raw screen coordinates are kept for the slop and tap checks because they do not shift when
     * the view itself moves.
     */
    private var mDownRawX: Float = 0f
    private var mDownRawY: Float = 0f
    private var mDownTime: Long = 0
    /**
     * Set only when onTouchDown accepted the sequence, so the up/cancel handling runs at most once
     * per accepted gesture.
     */
    private var mDragging: Boolean = false
    /**
     * Records whether any move went past the slop; only then is onDragEnd sent on release.
     */
    private var mIsDrag: Boolean = false
    /**
     * Id of the pointer that drives translation, or -1 when none is tracked.
     */
    private var mPointerId: Int = -1
    private val mScaleDetector: ScaleDetector = ScaleDetector(callback)

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The detector sees every event before the branches below, so inProgress is current when
        // the move branch reads it.
        mScaleDetector.onTouchEvent(v, event)

        when (event.action and event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // When the callback declines, no down state is recorded and false is returned for
                // this event.
                if (!callback.onTouchDown(event.x, event.y)) {
                    return false
                }
                mDownX = event.x
                mDownY = event.y
                mDownRawX = event.rawX
                mDownRawY = event.rawY
                mDownTime = System.currentTimeMillis()
                mPointerId = event.getPointerId(0)
                mDragging = true
                mIsDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX
                val y = event.rawY

                // onDragStart is called on each move whose raw distance from the down point passes
                // the slop on either axis.
                if (abs(mDownRawX - x) > mSlop || abs(mDownRawY - y) > mSlop) {
                    callback.onDragStart(event.x, event.y)
                    mIsDrag = true
                }

                // The tracked pointer may be absent from this event (index -1), in which case no
                // translation is applied.
                val index = event.findPointerIndex(mPointerId)
                if (index != -1) {
                    val x = event.getX(index)
                    val y = event.getY(index)

                    // During a pinch, onScale already moves the view by the focus shift, so
                    // single-pointer translation is skipped to avoid applying it twice.
                    if (!mScaleDetector.inProgress) {
                        callback.translate(v, x - mDownX, y - mDownY)
                    }
                }

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mDragging) {
                    mDragging = false
                    val rawX = event.rawX
                    val rawY = event.rawY
                    // Tap test: under 250 ms and within slop on both axes. Example: release after
                    // 180 ms with 3 px movement and slop 8 gives performClick, and no onDragEnd.
                    if (System.currentTimeMillis() - mDownTime < 250 && abs(rawX - mDownRawX) < mSlop && abs(rawY - mDownRawY) < mSlop) {
                        v.performClick()
                    } else if (mIsDrag) {
                        callback.onDragEnd(event.x, event.y)
                    }

                    // Sent after a tap and after a drag alike.
                    callback.onGestureEnd()

                    mPointerId = -1
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointIndex = (event.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT

                val pointerId = event.getPointerId(pointIndex)
                if (pointerId == mPointerId) {
                    // Tracking moves to whichever of indices 0 and 1 is not lifting. The down
                    // position is reset to that pointer so the next delta does not jump.
                    val newPointerIndex = if (pointIndex == 0) 1 else 0
                    mDownX = event.getX(newPointerIndex)
                    mDownY = event.getY(newPointerIndex)
                    mPointerId = event.getPointerId(newPointerIndex)
                }
            }
        }

        return true
    }

    abstract class GestureCallback : ScaleDetector.SimpleScaleListener() {
        /**
         * Focus at scale begin; each onScale translates by the current focus minus this point.
         */
        private var mPivotX: Float = 0f
        private var mPivotY: Float = 0f
        /**
         * Span direction at scale begin, against which rotation is measured. It is normalized in
         * place on every onScale, which leaves its angle unchanged.
         */
        private val mStartVec = Vector2()
        /**
         * Scratch arrays reused on every event to avoid allocating during a gesture.
         */
        private val mVectors = FloatArray(2) { 0f }
        private val mStartVectors = FloatArray(2) { 0f }
        private val mEndVectors = FloatArray(2) { 0f }

        override fun onScaleBegin(v: View, detector: ScaleDetector): Boolean {
            mPivotX = detector.focusX
            mPivotY = detector.focusY
            mStartVec.set(detector.spanVector)
            return super.onScaleBegin(v, detector)
        }

        override fun onScale(v: View, detector: ScaleDetector): Boolean {
            translate(v, detector.focusX - mPivotX, detector.focusY - mPivotY)
            val px = detector.focusX
            val py = detector.focusY
            val scale = detector.scaleFactor

            val vec = detector.spanVector
            // Both vectors are made unit length; atan2 depends only on direction, so this does not
            // change the angle.
            mStartVec.normalize()
            vec.normalize()

            val v1 = Math.atan2(vec.y.toDouble(), vec.x.toDouble())
            val v0 = Math.atan2(mStartVec.y.toDouble(), mStartVec.x.toDouble())

            // Angle between the start and current span, converted to degrees for View.rotation.
            // Example: start (100,0), current (0,100) gives 90 − 0 = 90 degrees.
            val rotation = (v1 - v0) * (180 / Math.PI)

            // The same factor on both axes keeps the aspect ratio.
            return transform(v, px, py, scale, scale, rotation.toFloat())
        }

        abstract fun onTouchDown(x: Float, y: Float): Boolean
        abstract fun onDragStart(x: Float, y: Float)
        abstract fun onDragEnd(x: Float, y: Float)
        abstract fun onGestureEnd()

        /**
         * mapVectors applies only the matrix's scale and rotation, turning a delta measured in the
         * view's frame into a parent-space offset. Example: at scale 2, a 10 px local move shifts
         * translation by 20 px.
         */
        open fun translate(v: View, dx: Float, dy: Float) {
            mVectors[0] = dx
            mVectors[1] = dy
            v.matrix.mapVectors(mVectors)

            v.translationX += mVectors[0]
            v.translationY += mVectors[1]
        }

        /**
         * Scales and rotates while keeping (px, py) fixed on screen. The pivot-to-focus vector is
         * mapped before and after the change, and the drift between the two is taken off the
         * translation. It returns false, so the detector keeps its previous event as the
         * reference.
         */
        open fun transform(v: View, px: Float, py: Float, scaleX: Float, scaleY: Float, rotation: Float): Boolean {
            mVectors[0] = px - v.pivotX
            mVectors[1] = py - v.pivotY

            mStartVectors[0] = mVectors[0]
            mStartVectors[1] = mVectors[1]
            v.matrix.mapVectors(mStartVectors)

            v.scaleX *= scaleX
            v.scaleY *= scaleY
            v.rotation += rotation

            // Brings rotation back into the −180..180 range with one shift. Example: 170 + 20 =
            // 190 becomes −170.
            val shift = if (v.rotation > 180f) -360f else if (v.rotation < -180f) 360f else 0f
            v.rotation += shift

            mEndVectors[0] = mVectors[0]
            mEndVectors[1] = mVectors[1]
            v.matrix.mapVectors(mEndVectors)

            v.translationX -= mEndVectors[0] - mStartVectors[0]
            v.translationY -= mEndVectors[1] - mStartVectors[1]

            return false
        }
    }
}
