/*
 * Pans and zooms an image inside a Fresco drawee, drawing either the view's drawable or, after
 * setSource, a large image tiled through TileRenderer. The on-screen rectangle dstRect is rebuilt
 * from srcRect, the committed baseScale times the in-progress pinchScale, and a translation.
 * offset is the committed translation; targetOffset is what a scale step computes, and it is
 * copied into offset when the step is committed. GestureHandler routes pinches to zoomAt and
 * resetScale, scrolls and flings to drag, touch-up and fling end to onFinish, and double taps to
 * zoomToNextLevel. Layout happens lazily, in the first onDraw with a non-zero size.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent

import com.facebook.drawee.view.SimpleDraweeView

import kotlin.math.max

@SuppressLint("AppCompatCustomView")
open class ScrollScaleView(context: Context, attrs: AttributeSet?) : SimpleDraweeView(context, attrs) {

    companion object

    private var sourcePath: String? = null
    private var regionDecoder: BitmapRegionDecoder? = null
    private var tileRenderer: TileRenderer? = null

    /**
     * Set while animateScale runs; canScale then returns false, so drags, pinches and further
     * animations are ignored.
     */
    internal var animating = false
    /**
     * Only assigned in applyScale's branch for limitSameScale with allowInsideLimit; resetScale
     * reads it to choose between committing and animating back.
     */
    private var outOfLimit = false
        private set
    /**
     * Becomes true after the first onDraw with a non-zero size; release clears it so the next draw
     * lays out again.
     */
    var hasInit = false
        private set

    private val paint = Paint()

    /** 源图片分辨率 */
    val srcRect = Rect()
    /** 初始显示区域 */
    val initRect = Rect()
    /** 可滑动限制区域 */
    val limitRect = Rect()
    /**
     * The scale chosen by computeInitLayout; resetScale animates back to it, and applyScale's
     * clamps reset pinchScale relative to it.
     */
    var initScale = 1f
    /** 为 true 时按视图边界限制拖动并允许双击缩放，否则按 limitRect 限制 */
    var limitSameScale = true
    /**
     * Only read when limitSameScale is true, where it swaps the limitRect snap-back for the
     * innerRect clamp in applyScale.
     */
    var allowInsideLimit = true
    /** 实际显示区域 */
    val dstRect = Rect()
    /**
     * Committed factor from source pixels to view pixels; pinchScale multiplies on top of it and
     * is folded in, then reset to 1, when a scale step is committed.
     */
    var baseScale = 1f
    internal var pinchScale = 1f
    /**
     * Translation of the image from its centered position at the current scale, in view pixels.
     */
    internal val offset = PointF()
    internal val targetOffset = PointF()

    /**
     * The smallest rectangle applyScale allows in inside-limit mode; it is built in onDraw from
     * initRect.
     */
    private val innerRect = Rect()

    init {
        paint.strokeWidth = 4f
        paint.color = 0xFFFFFFFF.toInt()
    }

    private val gestureHandler = GestureHandler(this).apply {
        onDown = {}
        onScale = { scale, centerPoint -> zoomAt(scale, centerPoint) }
        onScaleEnd = { resetScale() }

        onScroll = { dx, dy -> drag(dx, dy) }
        onUp = { onFinish() }

        onFling = { dx, dy -> drag(dx, dy) }
        onFlingEnd = { onFinish() }

        onDoubleTap = { zoomToNextLevel(it) }
    }

    /**
     * With externalEvent false, every non-null event goes to gestureHandler and is consumed; with
     * it true, the superclass handling runs and nothing here reacts.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!externalEvent) {
            if (event == null) {
                return false
            }
            gestureHandler.onTouchEvent(event)
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only stores the source; the TileRenderer is built from it in onDraw while hasInit is false,
     * so this must come before that first initializing draw.
     */
    fun setSource(sourcePath: String, regionDecoder: BitmapRegionDecoder) {
        this.sourcePath = sourcePath
        this.regionDecoder = regionDecoder
    }

    /**
     * Queued tile tasks are removed before the renderer is dropped, and with hasInit false the
     * next onDraw starts layout over.
     */
    fun release() {
        hasInit = false
        tileRenderer?.tileTasks?.forEach {
            TileRenderer.removeTask(it)
        }
        sourcePath = null
        regionDecoder = null
        tileRenderer = null
        setImageResource(0)
        setBackgroundResource(0)
    }

    var externalEvent = false

    /**
     * Moves offset opposite to the delta, then clamps it. With limitSameScale, an axis where the
     * previous dstRect fits inside the view is left unmoved, while a larger one keeps its edges
     * outside the view. For example, a 1500-wide image in a 1000-wide view has origX -250, so
     * offset.x stays within -250..250. Otherwise the image must keep covering limitRect.
     */
    fun drag(dx: Float, dy: Float) {
        if (!canScale()) {
            return
        }
        val scale = baseScale * pinchScale
        val dstWidth = srcRect.width() * scale
        val dstHeight = srcRect.height() * scale
        val origX = width / 2 - dstWidth / 2f
        val origY = height / 2 - dstHeight / 2f

        offset.x -= dx
        offset.y -= dy

        if (limitSameScale) {
            if (dstRect.width() <= width) {
                offset.x += dx
            } else {
                if (offset.x + origX > 0) {
                    offset.x = -origX
                }
                if (offset.x + origX + dstWidth < width) {
                    offset.x = width - origX - dstWidth
                }
            }
            if (dstRect.height() <= height) {
                offset.y += dy
            } else {
                if (offset.y + origY > 0) {
                    offset.y = -origY
                }
                if (offset.y + origY + dstHeight < height) {
                    offset.y = height - origY - dstHeight
                }
            }
        } else {
            if (offset.x + origX > limitRect.left) {
                offset.x = limitRect.left - origX
            }
            if (offset.x + origX + dstWidth < limitRect.right) {
                offset.x = limitRect.right - origX - dstWidth
            }
            if (offset.y + origY > limitRect.top) {
                offset.y = limitRect.top - origY
            }
            if (offset.y + origY + dstHeight < limitRect.bottom) {
                offset.y = limitRect.bottom - origY - dstHeight
            }
        }
        val left = (origX + offset.x).toInt()
        val top = (origY + offset.y).toInt()
        dstRect.set(left, top, left + dstWidth.toInt(), top + dstHeight.toInt())
        invalidate()
    }

    /**
     * scale becomes pinchScale, so it is relative to baseScale. It is capped so the absolute scale
     * stays at most 4; for example, baseScale 0.5 with scale 10 becomes 8.
     */
    fun zoomAt(scale: Float, pivot: PointF) {
        if (!canScale()) {
            return
        }
        val realScale = if (baseScale * scale >= 4f) {
            4f / baseScale
        } else {
            scale
        }
        applyScale(realScale, pivot)
        invalidate()
    }

    /**
     * If the last scale step left dstRect not covering limitRect, animates back to initScale
     * around the view center over 100 ms; otherwise commits pinchScale into baseScale and
     * targetOffset into offset.
     */
    fun resetScale() {
        if (!canScale()) {
            return
        }
        if (outOfLimit) {
            animateScale(initScale, 100L, PointF(width / 2f, height / 2f))
        } else {
            baseScale *= pinchScale
            pinchScale = 1f
            offset.set(targetOffset)
        }
    }

    /**
     * Picks the next absolute scale from the current one: from 1 up to 1.66 goes to 2, from 1.66
     * up to 2.66 goes to 4, and anything else (below 1 or at least 2.66) returns to 1. For
     * example, 1.2 goes to 2 and 3 goes to 1.
     */
    fun zoomToNextLevel(pivot: PointF) {
        if (!limitSameScale) {
            return
        }
        val realScale = baseScale * pinchScale
        val doubleTapScale = when {
            realScale / 4 * 4 >= 1f && realScale / 4 * 4 < 1.66f -> {
                2f
            }
            realScale / 4 * 4 >= 1.66 && realScale / 4 * 4 < 2.66f -> {
                4f
            }
            else -> 1f
        }
        animateScale(doubleTapScale, 500L, pivot)
    }

    private fun animateScale(targetScale: Float, duration: Long, pivot: PointF) {
        if (!canScale()) {
            return
        }
        // Animates pinchScale from its current value to the target expressed relative to
        // baseScale; for example, baseScale 0.5 and target 2 run it up to 4.
        val animator: ValueAnimator = ValueAnimator.ofFloat(pinchScale, targetScale / baseScale)
        animator.duration = duration
        animator.addUpdateListener {
            val relativeScale = it.animatedValue as Float
            applyScale(relativeScale, pivot)
            invalidate()
        }
        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }
            // Commits the final step the same way resetScale does.
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
                baseScale *= pinchScale
                pinchScale = 1f
                offset.set(targetOffset)
            }
            override fun onAnimationCancel(animation: Animator?) {

            }
            override fun onAnimationStart(animation: Animator?) {

            }
        })
        // This is set before start(), so a zero-duration animator that ends at once clears it.
        animating = true
        animator.start()
    }

    /**
     * Recomputes the sample size, then handles each tile that intersects the display and whose
     * loaded sample size differs. If the new size is the unloaded marker, it drops the tile's
     * bitmap; otherwise it cancels the pending task and queues a load tagged with the tile index
     * and new size. Tiles off screen keep their state.
     */
    fun onFinish() {
        val renderer = tileRenderer ?: return
        renderer.updateSampleSize()
        for (i in renderer.tileRects.indices) {
            val tile = renderer.tileRects[i]!!
            val tileRect = renderer.toViewRect(tile)
            val tileState = renderer.tileSampleSizes[i]
            val isIntersects = tileRect.intersects(0f, 0f, renderer.displaySize.x.toFloat(), renderer.displaySize.y.toFloat())
            if (tileState != renderer.sampleSize && isIntersects) {
                if (renderer.sampleSize == renderer.unloadedSampleSize) {
                    renderer.tileBitmaps[i] = null
                    renderer.tileSampleSizes[i] = renderer.unloadedSampleSize
                } else {
                    val newState = renderer.sampleSize
                    renderer.tileTasks[i]?.run(TileRenderer.removeTask)
                    renderer.tileTasks[i] = renderer.loadTile(tile, TileBitmapCallback(renderer, i, newState))
                }
            }
        }
        renderer.view.invalidate()
    }

    private fun canScale(): Boolean {
        if (drawable == null && tileRenderer == null) {
            return false
        }
        return !animating
    }

    /**
     * Without a drawable or source path, the superclass draws. The first pass sets a black
     * background and srcRect: the view size in drawable mode, or the decoded image size in tiled
     * mode. computeInitLayout must run before innerRect is derived from initRect.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (drawable == null && sourcePath == null) {
            super.onDraw(canvas)
            return
        }
        if (!hasInit) {
            setBackgroundColor(resources.getColor(android.R.color.black))
            if (drawable != null) {
                srcRect.set(0, 0, width, height)
            } else {
                tileRenderer = TileRenderer(this, sourcePath!!, Point(width, height), regionDecoder!!)
                srcRect.set(0, 0, tileRenderer!!.imageSize.x, tileRenderer!!.imageSize.y)
            }
            computeInitLayout()
            // 初始区域每边内缩约 10%
            innerRect.set(
                initRect.left + (initRect.width() * 0.099999994f).toInt(),
                initRect.top + (initRect.height() * 0.099999994f).toInt(),
                initRect.right - (initRect.width() * 0.099999994f).toInt(),
                initRect.bottom - (initRect.height() * 0.099999994f).toInt()
            )
            // A zero-size pass leaves hasInit false, so initialization repeats on the next draw.
            if (width != 0 && height != 0) {
                hasInit = true
            }
        }
        if (drawable != null) {
            canvas.save()
            canvas.translate(dstRect.left.toFloat(), dstRect.top.toFloat())
            canvas.scale(baseScale * pinchScale, baseScale * pinchScale)
            drawable.draw(canvas)
            canvas.restore()
            return
        }
        tileRenderer!!.updateViewport(dstRect)

        tileRenderer!!.draw(canvas)
    }

    /**
     * Fits the source inside the view, centered, shrinking along the tighter axis but never
     * enlarging. Example: 4000x2000 in a 1000x1600 view gives ratios 4 and 1.25, so the scale is
     * 0.25 and the rectangle is 1000x500 with top 550. limitRect equals initRect here.
     */
    open fun computeInitLayout() {
        val scale: Float
        val left: Int
        val top: Int
        val dstWidth: Int
        val dstHeight: Int
        if (srcRect.width() > width || srcRect.height() > height) {
            if (srcRect.width().toFloat() / width > srcRect.height().toFloat() / height) {
                scale = width.toFloat() / srcRect.width()
                dstWidth = width
                dstHeight = (srcRect.height() * scale).toInt()
                left = 0
                top = (height - dstHeight) / 2
            } else {
                scale = height.toFloat() / srcRect.height()
                dstHeight = height
                dstWidth = (srcRect.width() * scale).toInt()
                top = 0
                left = (width - dstWidth) / 2
            }
        } else {
            scale = 1f
            dstWidth = srcRect.width()
            dstHeight = srcRect.height()
            left = (width - dstWidth) / 2
            top = (height - dstHeight) / 2
        }
        initRect.set(left, top, left + dstWidth, top + dstHeight)
        dstRect.set(initRect)
        limitRect.set(initRect)
        baseScale = scale
        initScale = scale
        offset.set(0f, 0f)
        targetOffset.set(0f, 0f)
    }

    /**
     * pinchScale is set first, while the width and height tests below still read the previous
     * dstRect. For scale below 1, the offset shrinks linearly to zero at the minimum scale; for
     * example, minimum 0.5, scale 0.75 and offset 100 give 50. At or above 1, the pivot term moves
     * the image relative to the pivot.
     */
    internal fun applyScale(scale: Float, pivot: PointF) {
        pinchScale = scale
        val realScale = baseScale * pinchScale
        val dstWidth = srcRect.width() * realScale
        val dstHeight = srcRect.height() * realScale
        val origX = width / 2 - dstWidth / 2
        val origY = height / 2 - dstHeight / 2

        targetOffset.set(offset)
        if (limitSameScale) {
            val minXScale = width.toFloat() / srcRect.width() / baseScale
            val minYScale = height.toFloat() / srcRect.height() / baseScale
            if (dstRect.width() > width) {
                if (minXScale == 1f) {
                    targetOffset.x = 0f
                } else {
                    if (scale < 1) {
                        targetOffset.x = offset.x * (scale - minXScale) / (1 - minXScale)
                    } else {
                        val fixWidthScale = if (baseScale * srcRect.width() > width) 1f else width.toFloat() / baseScale / srcRect.width()
                        targetOffset.x = offset.x +
                                (offset.x - pivot.x) * (scale - fixWidthScale)
                    }
                }
            } else {
                targetOffset.x = 0f
                offset.x = 0f
            }
            if (dstRect.height() > height) {
                if (minYScale == 1f) {
                    targetOffset.y = 0f
                } else {
                    if (scale < 1) {
                        targetOffset.y = offset.y * (scale - minYScale) / (1 - minYScale)
                    } else {
                        val fixHeightScale = if (baseScale * srcRect.height() > height) 1f else height.toFloat() / baseScale / srcRect.height()
                        targetOffset.y = offset.y +
                                (offset.y - pivot.y) * (scale - fixHeightScale)
                    }
                }
            } else {
                targetOffset.y = 0f
                offset.y = 0f
            }
        } else {
            // Minimum factors here are measured against limitRect, and allowWidth and allowHeight
            // come from the limit size and the source aspect ratio rate.
            val minXScale = limitRect.width().toFloat() / srcRect.width() / baseScale
            val minYScale = limitRect.height().toFloat() / srcRect.height() / baseScale
            val minScale = max(minXScale, minYScale)

            val rate = srcRect.height().toFloat() / srcRect.width()
            val allowWidth = if (minXScale > minYScale) {
                (limitRect.height() / rate).toInt()
            } else {
                limitRect.width()
            }
            if (dstRect.width() > allowWidth) {
                if (minScale == 1f) {
                    targetOffset.x = 0f
                } else {
                    if (scale < 1f) {
                        targetOffset.x = offset.x * (scale - minScale) / (1 - minScale)
                    } else {
                        val fixWidthScale = if (baseScale * srcRect.width() > allowWidth) 1f else allowWidth / baseScale / srcRect.width()
                        targetOffset.x = offset.x +
                                (offset.x - pivot.x) * (scale - fixWidthScale)
                    }
                }
            } else {
                targetOffset.x = 0f
                offset.x = 0f
            }
            val allowHeight = if (minXScale > minYScale) {
                limitRect.height()
            } else {
                (limitRect.width() * rate).toInt()
            }
            if (dstRect.height() > allowHeight) {
                if (minScale == 1f) {
                    targetOffset.y = 0f
                } else {
                    if (scale < 1) {
                        targetOffset.y = offset.y * (scale - minScale) / (1 - minScale)
                    } else {
                        val fixHeightScale = if (baseScale * srcRect.height() > allowHeight) 1f else allowHeight / baseScale / srcRect.height()
                        targetOffset.y = offset.y +
                                (offset.y - pivot.y) * (scale - fixHeightScale)
                    }
                }
            } else {
                targetOffset.y = 0f
                offset.y = 0f
            }
        }
        val left = (origX + targetOffset.x).toInt()
        val top = (origY + targetOffset.y).toInt()
        // The rectangle grows by 1 px on each side, which also loosens the containment checks
        // below.
        dstRect.set(left - 1, top - 1, left + dstWidth.toInt() + 1, top + dstHeight.toInt() + 1)

        // In inside-limit mode, a rectangle smaller than innerRect snaps to it, with the absolute
        // scale set to 0.8 of initScale to match innerRect's size. In the other mode, a rectangle
        // that does not cover limitRect snaps back to initRect at initScale.
        if (limitSameScale && allowInsideLimit) {
            outOfLimit = !dstRect.contains(limitRect)
            if (!dstRect.contains(innerRect)) {
                dstRect.set(innerRect)
                pinchScale = initScale * 0.8f / baseScale
                offset.set(0f, 0f)
            }
        } else {
            if (!dstRect.contains(limitRect)) {
                dstRect.set(initRect)
                pinchScale = initScale / baseScale
                offset.set(0f, 0f)
            }
        }
    }
}
