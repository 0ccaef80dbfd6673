/*
 * Follows a primary and a secondary pointer through a multi-touch sequence and reports their span,
 * focus and scale to a ScaleListener. A gesture begins on the second pointer down. That event is
 * kept as prevEvent, and updateStateByEvent compares each later event with it to get current and
 * previous spans, the midpoint focus and the pair's pressure. On moves, onScale is called, and
 * prevEvent advances only when onScale returns true. When one of the pair lifts while more
 * pointers remain, another pointer takes its place and the gesture restarts. Span and scale values
 * are computed lazily, with -1 marking them stale.
 */
package com.sollanor.fuport.editor.panel.textx.deform

import android.view.MotionEvent
import android.view.View

class ScaleDetector(private val listener: ScaleListener) {
    companion object {
        private const val TAG = "ScaleGestureDetector"
        /**
         * A move is dispatched only if the pair's combined pressure, divided by their pressure in
         * prevEvent, is above this. Example: 0.5 against 1.0 gives 0.5, so the move is skipped.
         */
        private var scaleThreshold: Float = 0.67f

        /**
         * Returns the first pointer index that is neither oldIndex nor lastId's index, or -1 if
         * none. Example: three pointers, lastId at index 2, oldIndex 0 gives 1.
         */
        private fun findNewPointerIndex(event: MotionEvent, lastId: Int, oldIndex: Int): Int {
            val count = event.pointerCount
            val index = event.findPointerIndex(lastId)
            for (i in 0 until count) {
                if (i != oldIndex && i != index) {
                    return i
                }
            }
            return -1
        }
    }

    private var primaryPointerId: Int = 0
    private var secondaryPointerId: Int = 0
    /**
     * Tells the next pointer down which member of the old pair stays primary.
     */
    private var primaryChanged: Boolean = false
    var inProgress: Boolean = false
        private set
    /**
     * Private copies made with MotionEvent.obtain; each is recycled before being replaced and in
     * reset.
     */
    private var prevEvent: MotionEvent? = null
    private var currEvent: MotionEvent? = null
    var focusX: Float = 0f
        private set
    var focusY: Float = 0f
        private set
    private var prevSpanX: Float = 0f
    private var prevSpanY: Float = 0f
    private var currSpanX: Float = 0f
    private var currSpanY: Float = 0f
    /**
     * Distance between the pair in the current event, recomputed on the first read after an update
     * sets it to -1. Example: span (30,40) gives 50.
     */
    private var currSpan: Float = 0f
        get() {
            if (field == -1f) {
                val spanX = currSpanX
                val spanY = currSpanY
                field = Math.sqrt((spanX * spanX + spanY * spanY).toDouble()).toFloat()
            }
            return field
        }
    private var prevSpan: Float = 0f
        get() {
            if (field == -1f) {
                val spanX = prevSpanX
                val spanY = prevSpanY
                field = Math.sqrt((spanX * spanX + spanY * spanY).toDouble()).toFloat()
            }
            return field
        }

    /**
     * Current span over previous span, computed lazily. Example: previous 50, current 75 gives
     * 1.5.
     */
    var scaleFactor: Float = 0f
        get() {
            if (field == -1f) {
                field = currSpan / prevSpan
            }
            return field
        }
        private set
    private var currPressure: Float = 0f
    private var prevPressure: Float = 0f
    private var timeDelta: Long = 0
    private var invalidGesture: Boolean = false
    /**
     * Primary-to-secondary offset in the current event. It is zeroed at the start of every update
     * and read by GestureCallback for rotation.
     */
    val spanVector = Vector2()

    fun onTouchEvent(v: View, event: MotionEvent): Boolean {
        val actionMasked = event.actionMasked
        // A new sequence clears all events, ids and the invalid flag before anything else runs.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            reset()
        }

        // Once the pair could not be found in an event, everything is ignored until the next down.
        if (invalidGesture) {
            return false
        }

        if (inProgress) {
            when (actionMasked) {
                // A third pointer during a pinch rebuilds the pair. One old member, chosen by
                // primaryChanged, stays primary and the new pointer becomes secondary. The ids are
                // saved first because reset sets them to -1.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    val oldDev = primaryPointerId
                    val nowDev = secondaryPointerId
                    reset()

                    prevEvent = MotionEvent.obtain(event)
                    primaryPointerId = if (!primaryChanged) nowDev else oldDev
                    secondaryPointerId = event.getPointerId(event.actionIndex)
                    primaryChanged = false
                    val index = event.findPointerIndex(primaryPointerId)
                    // If the kept primary is missing or equals the new pointer, another present
                    // pointer is chosen instead.
                    if (index < 0 || primaryPointerId == secondaryPointerId) {
                        primaryPointerId = event.getPointerId(findNewPointerIndex(event, secondaryPointerId, -1))
                    }
                    updateStateByEvent(event)
                    inProgress = listener.onScaleBegin(v, this)
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    val count = event.pointerCount
                    val actionIndex = event.actionIndex
                    val actionId = event.getPointerId(actionIndex)

                    var isHandled = false
                    // A replacement is only attempted while more than two pointers are down.
                    if (count > 2) {
                        if (actionId == primaryPointerId) {
                            // The primary lifted, so a pointer that is neither lifting nor
                            // secondary becomes primary and the scale begins again from this
                            // event.
                            val newIndex = findNewPointerIndex(event, secondaryPointerId, actionIndex)
                            if (newIndex >= 0) {
                                primaryPointerId = event.getPointerId(newIndex)
                                primaryChanged = true
                                prevEvent = MotionEvent.obtain(event)

                                updateStateByEvent(event)
                                inProgress = listener.onScaleBegin(v, this)
                                isHandled = true
                            }
                        } else if (actionId == secondaryPointerId) {
                            val newIndex = findNewPointerIndex(event, primaryPointerId, actionIndex)
                            if (newIndex >= 0) {
                                secondaryPointerId = event.getPointerId(newIndex)
                                primaryChanged = false
                                prevEvent = MotionEvent.obtain(event)

                                updateStateByEvent(event)
                                inProgress = listener.onScaleBegin(v, this)
                                isHandled = true
                            }
                        } else {
                            // a pointer outside the tracked pair went up
                            isHandled = true
                        }

                        // In all three cases this event becomes the new reference, so later moves
                        // are measured from here.
                        prevEvent!!.recycle()
                        prevEvent = MotionEvent.obtain(event)
                        updateStateByEvent(event)
                    }

                    // With no replacement possible, the focus moves to the remaining pointer. The
                    // detector then resets and keeps that pointer as primary so a later pointer
                    // down can form a new pair.
                    if (!isHandled) {
                        //抬起判断
                        updateStateByEvent(event)
                        val activePointerId = if (actionId == primaryPointerId) secondaryPointerId else primaryPointerId

                        val index = event.findPointerIndex(activePointerId)
                        focusX = event.getX(index)
                        focusY = event.getY(index)
                        reset()

                        primaryPointerId = activePointerId
                        primaryChanged = true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    reset()
                }
                MotionEvent.ACTION_MOVE -> {
                    updateStateByEvent(event)

                    if (currPressure / prevPressure > scaleThreshold) {
                        // Only a true result advances the reference event; otherwise spans keep
                        // being compared with the older event.
                        if (listener.onScale(v, this)) {
                            prevEvent!!.recycle()
                            prevEvent = MotionEvent.obtain(event)
                        }
                    }
                }
            }
        } else {
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The first pointer becomes primary.
                    primaryPointerId = event.getPointerId(0)
                    primaryChanged = true
                }
                MotionEvent.ACTION_UP -> {
                    reset()
                }
                // A second pointer starts the gesture: it becomes secondary, and this event is
                // both the reference and the current state.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    prevEvent?.recycle()
                    prevEvent = MotionEvent.obtain(event)
                    timeDelta = 0
                    val index1 = event.actionIndex
                    val index0 = event.findPointerIndex(primaryPointerId)
                    secondaryPointerId = event.getPointerId(index1)
                    // The primary is replaced if it is missing from the event or sits at the new
                    // pointer's index.
                    if (index0 < 0 || index0 == index1) {
                        primaryPointerId = event.getPointerId(findNewPointerIndex(event, secondaryPointerId, -1))
                    }
                    primaryChanged = false
                    updateStateByEvent(event)
                    inProgress = listener.onScaleBegin(v, this)
                }
            }
        }

        return true
    }

    /**
     * Requires prevEvent to be set. Both pointers must appear in both events; otherwise the
     * gesture is marked invalid and the spans, focus and pressures keep their old values.
     */
    private fun updateStateByEvent(currEvent: MotionEvent) {
        val prev = prevEvent

        this.currEvent?.recycle()
        this.currEvent = MotionEvent.obtain(currEvent)
        currSpan = -1f
        prevSpan = -1f
        scaleFactor = -1f
        spanVector.set(0f, 0f)

        val pi0Prev = prev!!.findPointerIndex(primaryPointerId)
        val si0Prev = prev.findPointerIndex(secondaryPointerId)
        val pi0Curr = currEvent.findPointerIndex(primaryPointerId)
        val si0Curr = currEvent.findPointerIndex(secondaryPointerId)
        if (pi0Prev < 0 || si0Prev < 0 || pi0Curr < 0 || si0Curr < 0) {
            invalidGesture = true
            Throwable()
            return
        }

        val pX0Prev = prev.getX(pi0Prev)
        val pY0Prev = prev.getY(pi0Prev)
        val sX0Prev = prev.getX(si0Prev)
        val sY0Prev = prev.getY(si0Prev)

        val pX0Curr = currEvent.getX(pi0Curr)
        val pY0Curr = currEvent.getY(pi0Curr)
        val sX0Curr = currEvent.getX(si0Curr)
        val sY0Curr = currEvent.getY(si0Curr)

        val spanX = sX0Curr - pX0Curr
        val spanY = sY0Curr - pY0Curr

        spanVector.set(spanX, spanY)

        prevSpanX = sX0Prev - pX0Prev
        prevSpanY = sY0Prev - pY0Prev

        currSpanX = spanX
        currSpanY = spanY
        // Focus is the midpoint of the pair. Example: primary (100,200), secondary (300,200) gives
        // span (200,0) and focus (200,200).
        focusX = pX0Curr + spanX * 0.5f
        focusY = pY0Curr + spanY * 0.5f

        timeDelta = currEvent.eventTime - prev.eventTime
        // Pressures of the two pointers are summed for the threshold check on moves.
        currPressure = currEvent.getPressure(pi0Curr) + currEvent.getPressure(si0Curr)
        prevPressure = prev.getPressure(pi0Prev) + prev.getPressure(si0Prev)
    }

    /**
     * Releases both copies, clears the ids to -1 and ends the gesture.
     */
    private fun reset() {
        prevEvent?.recycle()
        prevEvent = null
        currEvent?.recycle()
        currEvent = null
        inProgress = false
        primaryPointerId = -1
        secondaryPointerId = -1
        invalidGesture = false
    }

    interface ScaleListener {
        fun onScaleBegin(v: View, detector: ScaleDetector): Boolean
        fun onScale(v: View, detector: ScaleDetector): Boolean
    }

    /**
     * Begins every gesture but declines every onScale, so the reference event stays at the begin
     * event unless a subclass overrides onScale.
     */
    open class SimpleScaleListener : ScaleListener {
        override fun onScaleBegin(v: View, detector: ScaleDetector): Boolean = true
        override fun onScale(v: View, detector: ScaleDetector): Boolean = false
    }
}
