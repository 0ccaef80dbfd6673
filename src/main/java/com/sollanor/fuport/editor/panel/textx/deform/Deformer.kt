/*
 * Attaches a touch listener to a view so that one gesture can press, drag, scale and rotate it,
 * and drop it on a delete zone that a listener reports. Press and delete-zone feedback are
 * animated by pushing scale/alpha targets on a stack and popping back to the saved values. A
 * cancelled pop leaves its target in pendingState for the next push. Each move or transform is
 * tested with isOutsideParent and undone if it fails, and each visible change is reported through
 * onDeformed. fitToParent reads the cornerBounds left by that same check, so it runs the check
 * first.
 */
package com.sollanor.fuport.editor.panel.textx.deform

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.RectF
import android.view.View
import com.lemon.ltcommon.extension.roundToInt
import java.util.Stack
import kotlin.math.max
import kotlin.math.min

/**
 * 可变形信息
 */
class Deformer private constructor(val view: View, private val deformable: Deformable?) {

    /**
     * The view must implement Deformable, otherwise this cast throws ClassCastException. The same
     * view is then handed to listeners as the deformable.
     */
    constructor(view: View) : this(view, view as Deformable)

    /**
     * The helpers are extensions declared here so they can reach the private animator, stack and
     * pending state of the receiving Deformer.
     */
    companion object {
        /**
         * View的最小尺寸
         */
        private val minSize = 64f.roundToInt().toFloat()

        // Multiplies scale by 1.05 and adds 0 to alpha, so from (1, 1, 1) a press targets (1.05,
        // 1.05, 1).
        private val pressedState = Triple(1.05f, 1.05f, 0f)
        // Multiplies scale by 0.6 and lowers alpha by 0.7, so from (1.05, 1.05, 1) it targets
        // (0.63, 0.63, 0.3).
        private val shrunkState = Triple(.6f, .6f, -.7f)

        /**
         * 入栈
         */
        private fun Deformer.pushState(state: Triple<Float, Float, Float>, duration: Long) {
            // Cancelling first lets a cancelled pop store its target in pendingState before that
            // field is read below.
            animator?.cancel()

            // The target of an interrupted pop is used in place of the mid-animation values, so
            // popping this push returns exactly to that target.
            val current = pendingState
                    ?: Triple(view.scaleX, view.scaleY, view.alpha)
            // The saved start is what a matching popState later animates back to.
            stateStack.push(current)
            pendingState = null

            // Scale factors multiply the starting state and the alpha term is added to it.
            state.let {
                animateToState(
                        true,
                        Triple(
                                current.first * it.first,
                                current.second * it.second,
                                current.third + it.third
                        ),
                        duration
                )
            }
        }

        /**
         * 出栈
         */
        private fun Deformer.popState(duration: Long) {
            // Cancelling here keeps two animators from writing the view at the same time.
            animator?.cancel()

            // A pop with nothing on the stack leaves the view as it is.
            if (!stateStack.empty()) {
                val (scaleX, scaleY, alpha) = stateStack.pop()
                // Passing pushed=false makes a cancel of this animation keep its target as
                // pendingState.
                animateToState(false, Triple(scaleX, scaleY, alpha), duration)
            }
        }
    }

    /**
     * 变换回调
     */
    interface DeformListener {

        /**
         * 进入删除区域的回调
         */
        fun onDeleteZoneEnter()

        /**
         * 退出删除区域的回调
         */
        fun onDeleteZoneExit()

        /**
         * 拖动时，显示阴影动画开始回调，return true表示进入垃圾箱
         */
        fun onHover(isFirst: Boolean, x: Float, y: Float): Boolean

        /**
         * 拖动完成的回调
         */
        fun onDrop(deformable: Deformable?, x: Float, y: Float)

        /**
         * View形变回调
         */
        fun onDeformed(deformable: Deformable?)
    }

    /**
     * View变换回调监听
     */
    var listener: DeformListener? = null

    /**
     * 形变动画
     */
    private var animator: ValueAnimator? = null

    /**
     * State of a cancelled pop animation, used as the start of the next push
     */
    private var pendingState: Triple<Float, Float, Float>? = null

    /**
     * Whether the padding of the view is excluded from touches and from the bounds checks
     */
    internal var enabled = true

    /**
     * Stack<Triple<Float, Float, Float>>类型，作为Deformer中缩放形变动画的堆栈
     */
    private val stateStack = Stack<Triple<Float, Float, Float>>()

    /**
     * 保存每次触摸时的第一个点，横纵坐标
     */
    private val touchPoint = floatArrayOf(0f, 0f)

    /**
     * 映射后的触摸点
     */
    private val mappedTouchPoint = floatArrayOf(0f, 0f)

    /**
     * 变换后View四个角的坐标
     */
    private val points = FloatArray(8)
    /**
     * Corners of the inset parent rectangle, in the same order as points, used for the
     * separating-axis projection.
     */
    private val boundsCorners = FloatArray(8)

    /**
     * Touch-accepting area, recomputed on each touch down.
     */
    private val paddedBounds = RectF()
    /**
     * Axis-aligned box around the view's mapped corners. isOutsideParent writes it and fitToParent
     * reads it afterwards.
     */
    private val cornerBounds = RectF()
    /**
     * Parent rectangle inset on every side by the minimum size computed in isOutsideParent.
     */
    private val parentBounds = RectF()
    /**
     * Projection axis reused by the separating-axis test.
     */
    private val axis = Vector2()

    /**
     * Registering the listener in the constructor replaces any touch listener the view already
     * had.
     */
    init {
        val touchListener = MoveScaleTouchListener(object : MoveScaleTouchListener.GestureCallback() {
            // Per-gesture flags, reset on each accepted touch down.
            private var inDeleteZone = false
            private var scaled = false
            private var firstHover = true

            // Returning false rejects the whole gesture, so no press animation starts and nothing
            // is pushed.
            override fun onTouchDown(x: Float, y: Float): Boolean {
                // Stored in view coordinates. animateToState keeps this point fixed on screen
                // while it scales the view.
                touchPoint[0] = x
                touchPoint[1] = y

                //要区分是删除手势还是移动手势，避免误删。用paddingview的内边框区分
                if (enabled) {
                    // Each inset is padding minus padding divided by scale. paddingLeft 20 at
                    // scaleX 2 gives 20 - 10 = 10, and at scaleX 1 it gives 0, so at scale 1 the
                    // whole view accepts touches.
                    val paddedLeft = view.paddingLeft.toFloat()
                        .let { it - it / view.scaleX }

                    val paddedTop = view.paddingTop.toFloat()
                        .let { it - it / view.scaleY }

                    val paddedRight = view.paddingRight.toFloat()
                        .let { it - it / view.scaleX }

                    val paddedBottom = view.paddingBottom.toFloat()
                        .let { it - it / view.scaleY }

                    paddedBounds.set(
                        paddedLeft,
                        paddedTop,
                        view.width - paddedRight,
                        view.height - paddedBottom
                    )

                    if (!paddedBounds.contains(touchPoint[0], touchPoint[1])) {
                        // Don't accept gestures in the decorated area
                        return false
                    }
                }

                // Resetting here keeps flags from the previous gesture out of this one.
                inDeleteZone = false
                scaled = false

                firstHover = true

                // This stack entry is the one onGestureEnd pops when no scaling happened.
                pushState(pressedState, 120)
                return true
            }


            override fun onDragStart(x: Float, y: Float) {
                // The point is mapped through the view matrix (scale, rotation and translation
                // about the pivot), then offset by left/top, so the listener receives parent
                // coordinates.
                mappedTouchPoint[0] = x
                mappedTouchPoint[1] = y
                view.matrix.mapPoints(mappedTouchPoint)
                mappedTouchPoint[0] += view.left.toFloat()
                mappedTouchPoint[1] += view.top.toFloat()

                var dragging = false

                // Without a listener, dragging stays false and the delete zone is never entered.
                if (listener != null) {
                    dragging = listener!!.onHover(
                        firstHover,
                        mappedTouchPoint[0],
                        mappedTouchPoint[1]
                    )
                }
                // Only the first drag callback after a touch down reports isFirst as true.
                firstHover = false

                // The inDeleteZone flag makes enter and exit fire once per crossing. Further
                // hovers inside the zone push nothing more.
                if (dragging) {
                    if (!inDeleteZone) {
                        // This is pushed on top of the pressed state, so popState(240) on exit
                        // animates back to the values captured here.
                        pushState(shrunkState, 240)
                        listener?.onDeleteZoneEnter()
                        inDeleteZone = true
                    }
                } else {
                    if (inDeleteZone) {
                        popState(240)
                        listener?.onDeleteZoneExit()
                        inDeleteZone = false
                    }
                }

            }

            override fun onDragEnd(x: Float, y: Float) {
                // Uses the same mapping as onDragStart, so onDrop also receives parent
                // coordinates.
                mappedTouchPoint[0] = x
                mappedTouchPoint[1] = y
                view.matrix.mapPoints(mappedTouchPoint)
                mappedTouchPoint[0] += view.left.toFloat()
                mappedTouchPoint[1] += view.top.toFloat()

                if (listener != null) {
                    listener!!.onDrop(deformable, mappedTouchPoint[0], mappedTouchPoint[1])
                }
            }

            override fun onGestureEnd() {
                // Pops one level only. If the delete-zone entry is still on the stack, this
                // returns to the state saved on entering the zone, and the clear below discards
                // the rest.
                if (!scaled) {
                    // User didn't scale the view. Fallback pop back to unpressed state.
                    popState(120)
                }
                // Clearing the stack and pendingState makes the next gesture start from the view's
                // actual values.
                stateStack.clear()
                pendingState = null
            }

            // Returning false refuses scaling while the view is in the delete zone.
            override fun onScaleBegin(v: View, detector: ScaleDetector): Boolean {
                // Don't scale while the view is in the delete zone
                return if (inDeleteZone) false else super.onScaleBegin(v, detector)
            }

            override fun onScale(v: View, detector: ScaleDetector): Boolean {
                // This is set even in the delete zone, so a scale attempt there also suppresses
                // the fallback pop in onGestureEnd.
                scaled = true

                // Returning true without calling super consumes the event and leaves the view
                // unchanged.
                return if (inDeleteZone) true else super.onScale(v, detector)
            }

            override fun translate(v: View, x: Float, y: Float) {
                super.translate(v, x, y)
                // Undo the move if it pushed the view out of the parent
                if (isOutsideParent()) {
                    // The inverse offset goes through the same super call, so a move that would
                    // leave the parent is undone. onDeformed still fires afterwards.
                    super.translate(v, -x, -y)
                }
                listener?.onDeformed(deformable)

            }

            override fun transform(
                v: View,
                px: Float,
                py: Float,
                scaleX: Float,
                scaleY: Float,
                rotation: Float
            ): Boolean {
                //旋转后的transform
                val transformed = super.transform(v, px, py, scaleX, scaleY, rotation)
                // The reversal passes reciprocal scales and negated rotation about the same pivot.
                // Returning false tells the caller the transform did not stick.
                if (isOutsideParent()) {
                    // Revert transform
                    super.transform(
                        v,
                        px,
                        py,
                        1f / scaleX,
                        1f / scaleY,
                        -rotation
                    )
                    listener?.onDeformed(deformable)
                    return false
                }
                listener?.onDeformed(deformable)
                return transformed
            }
        })
        view.setOnTouchListener(touchListener)
    }

    /**
     * Moves the view back toward the parent bounds when it is outside of them
     */
    fun fitToParent() {
        // When the box intersected the parent, cornerBounds holds the intersection. Otherwise it
        // holds the view's full bounding box.
        if (isOutsideParent()) {
            // Center the view on the bounds computed by the last check
            view.let {
                // Translation changes by the layout center minus the cornerBounds center. With
                // left 100 and width 200 the layout center is 200, so a cornerBounds center of 250
                // lowers translationX by 50.
                it.translationX += (it.left + it.width / 2) - cornerBounds.centerX()
                it.translationY += (it.top + it.height / 2) - cornerBounds.centerY()
            }
            // Listeners are notified only when the view was moved.
            listener?.onDeformed(deformable)
        }

    }

    /**
     * 判断是否超过父View
     */
    private fun isOutsideParent(): Boolean {
        // 记录各个角的坐标
        val paddedLeft = if (enabled) view.paddingLeft.toFloat() else 0f
        val paddedTop = if (enabled) view.paddingTop.toFloat() else 0f
        val paddedRight = if (enabled) view.paddingRight.toFloat() else 0f
        val paddedBottom = if (enabled) view.paddingBottom.toFloat() else 0f

        // Corners of the padded content as x,y pairs, in the order top-left, top-right,
        // bottom-left, bottom-right. Padding counts only when enabled.
        points[0] = paddedLeft
        points[1] = paddedTop
        points[2] = view.width - paddedRight
        points[3] = paddedTop
        points[4] = paddedLeft
        points[5] = view.height - paddedBottom
        points[6] = view.width - paddedRight
        points[7] = view.height - paddedBottom
        // mapPoints applies scale, rotation and translation about the pivot, which gives positions
        // relative to the view's layout origin.
        view.matrix.mapPoints(points)

        val left = view.left.toFloat()
        val top = view.top.toFloat()
        // Adding left/top puts the corners in the parent's coordinate space, the same space as
        // parentBounds.
        points[0 + 0] += left
        points[0 + 1] += top
        points[0 + 2] += left
        points[0 + 3] += top
        points[0 + 4] += left
        points[0 + 5] += top
        points[0 + 6] += left
        points[0 + 7] += top

        // With no View parent the method returns false, so moves and transforms are never undone.
        val parent = view.parent as? View

        //内容宽高与缩放
        val defaultMinSize = view.height - 2 * (if (enabled) view.paddingTop.toFloat() else 0f)
        // The inset is half the scaled content height, raised to at least minSize but capped at
        // the full scaled height. Example: height 200 and paddingTop 20 give 160, so at scaleY 1
        // the inset is min(max(minSize, 80), 160).
        val sanitizedMinSize = max(minSize, defaultMinSize * view.scaleY * .5f)
        val constrainedMinSize = min(sanitizedMinSize, defaultMinSize * view.scaleY)

        // Kotlin turns the indexed assignment below into RectF.set(left, top, right, bottom),
        // which insets the parent rectangle by constrainedMinSize on every side.
        if (parent != null) {
            // Parent bounds inset by the minimum size
            parentBounds[
                    constrainedMinSize,
                    constrainedMinSize,
                    parent.width - constrainedMinSize
            ] = parent.height - constrainedMinSize

            var containsJ: Boolean
            var i = 0
            //根据顺序标记四个角的坐标点
            boundsCorners[0] = parentBounds.left
            boundsCorners[1] = parentBounds.top
            boundsCorners[0 + 2] = parentBounds.right
            boundsCorners[0 + 3] = parentBounds.top
            boundsCorners[4] = parentBounds.left
            boundsCorners[5] = parentBounds.bottom
            boundsCorners[0 + 6] = parentBounds.right
            boundsCorners[0 + 7] = parentBounds.bottom

            // The x,y pairs are tested two entries at a time.
            while (i < points.size) {
                containsJ = parentBounds.contains(points[i], points[1 + i])
                if (containsJ) {
                    // Do not need to continue checking if any point is contained
                    return false
                }
                i += 2
            }
            // Containment check has failed, check collision

            cornerBounds.set(
                kotlin.math.min(points[0], kotlin.math.min(points[2], kotlin.math.min(points[4], points[6]))),
                kotlin.math.min(points[1], kotlin.math.min(points[3], kotlin.math.min(points[5], points[7]))),
                kotlin.math.max(points[0], kotlin.math.max(points[2], kotlin.math.max(points[4], points[6]))),
                max(points[1], max(points[3], max(points[5], points[7])))
            )
            //cornerBounds 根据四个角的坐标计算的矩形框，如果和父View没有交集，肯定返回true
            val intersects = cornerBounds.intersect(parentBounds)
            // When intersect returns true, it has already replaced cornerBounds with the overlap.
            if (!intersects) {
                return true // Optimisation AABB collision check
            }

            // The view bitmap of corners in the order of (0, 0), (width, 0)
            // (0, height) and (width, height). Separating axis theorem
            // requires only checking a single axis at a time.

            //如果有交集,在父View边线的双方向上的投影，判断投影有重叠，认为不相交则返回true
            //先判断由左上和右上角坐标组成的向量
            axis.set(points[1 + 0] - points[1 + 2], -(points[0] - points[0 + 2]))
            // The axis is the normal of the view's top edge, from top-left to top-right.
            // Normalizing keeps the projections of both shapes on the same scale.
            axis.normalize()
            val aHull = Vector2.projectionRange(axis, boundsCorners)
            val bHull = Vector2.projectionRange(axis, points)

            // Disjoint low/high ranges on any axis prove the shapes do not overlap. The box test
            // above covers the parent's own axes, so only the view's two edge normals remain to
            // test.
            if (aHull.first > bHull.second || aHull.second < bHull.first) {
                // No collision for this axis. No need to continue checking
                return true
            }

            //如果有重叠，再判断由右上和右下组成的向量
            axis.set(points[1 + 6] - points[1 + 2], -(points[0 + 6] - points[0 + 2]))
            // The second axis is the normal of the right edge, from top-right to bottom-right.
            axis.normalize()
            val aHull2 = Vector2.projectionRange(axis, boundsCorners)
            val bHull2 = Vector2.projectionRange(axis, points)

            if (aHull2.first > bHull2.second || aHull2.second < bHull2.first) {
                // No collision for this axis. No need to continue checking
                return true
            }
        }
        // Reaching here means the shapes overlap on every axis tested, so the view still touches
        // the inset parent.
        return false
    }

    /**
     * View动画
     */
    private fun animateToState(
        pushed: Boolean,
        state: Triple<Float, Float, Float>,
        duration: Long
    ) {
        // The animator's own value drives alpha, while scale is interpolated separately using
        // animatedFraction.
        val scaleAnimator = ValueAnimator.ofFloat(view.alpha, state.third)

        scaleAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            // Captured once when the listener is created, so every frame interpolates from the
            // values at the start of the animation.
            private val startState = Triple(
                view.scaleX,
                view.scaleY,
                view.alpha
            )

            private val offsetBefore = floatArrayOf(0f, 0f)
            private val offsetAfter = floatArrayOf(0f, 0f)

            override fun onAnimationUpdate(animation: ValueAnimator?) {
                animation?.let {
                    // Offset of the anchor from the pivot, mapped through the matrix before the
                    // scale changes.
                    offsetBefore[0] = touchPoint[0] - view.pivotX
                    offsetBefore[1] = touchPoint[1] - view.pivotY
                    view.matrix.mapVectors(offsetBefore)

                    view.scaleX =
                        startState.first + (state.first - startState.first) * it.animatedFraction
                    view.scaleY =
                        startState.second + (state.second - startState.second) * it.animatedFraction

                    offsetAfter[0] = touchPoint[0] - view.pivotX
                    offsetAfter[1] = touchPoint[1] - view.pivotY
                    view.matrix.mapVectors(offsetAfter)

                    // Subtracting the change in the mapped offset keeps the touch point fixed. An
                    // offset of 50 scaled from 1 to 1.05 becomes 52.5, so translation drops by
                    // 2.5.
                    view.translationX -= offsetAfter[0] - offsetBefore[0]
                    view.translationY -= offsetAfter[1] - offsetBefore[1]

                    // Alpha animation
                    view.alpha = it.animatedValue as Float

                    // Fired on every frame so outlines attached to the view follow it.
                    listener?.onDeformed(deformable)
                }
            }
        })
        scaleAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                // Only pop targets are saved. After a cancelled push, the next push starts from
                // the view's current values.
                if (!pushed) {
                    // Save the animation as the last popped state
                    pendingState = state
                }
                this@Deformer.animator = null
            }
        })

        scaleAnimator.duration = duration
        scaleAnimator.start()
        // Stored so the next push or pop can cancel it.
        animator = scaleAnimator
    }
}
