/*
 * Freehand drawing view that turns touches into strokes, shows each stroke live while it is drawn
 * and then renders it once into an offscreen bitmap. ACTION_DOWN builds a StrokePath with its own
 * Paint from the current colour, size and light setting and appends it to savePath. ACTION_MOVE
 * extends its path with quadratic segments, and ACTION_UP or CANCEL runs finishStroke, which
 * classifies the stroke and draws it into the bitmap. onDraw paints that bitmap plus any
 * uncommitted stroke. undo replays the remaining savePath entries into a cleared bitmap, so
 * savePath is the source the bitmap is rebuilt from.
 */
package com.sollanor.fuport.editor.panel.canvas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lemon.ltcommon.extension.roundToInt

class FuCanvasView @JvmOverloads constructor (ctx : Context ,
                                              attrs : AttributeSet? = null ,
                                              defStyle : Int = 0)
    : View(ctx, attrs, defStyle) {

    /**
     * 图层数据
     *
     * 涂鸦内容在commit后由bitmap持有 ，undo时整体重绘
     */
    val bitmap: Bitmap? by lazy {
        // Sized from the view's width and height on first access, so it must not be read before
        // layout gives the view a non-zero size; onDraw checks this first.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }
    /**
     * Canvas over bitmap, created by the first commitStroke; until then the ?. calls in undo and
     * clear skip drawing and only savePath changes.
     */
    private var drawCanvas : Canvas? = null

    /* 所有笔画数据 */
    var savePath : ArrayList<StrokePath> = ArrayList()

    //上一次点击坐标
    private var lastX = 0f
    private var lastY = 0f
    /*当前笔画*/
    private var currentStroke = StrokePath()
    /*当前路径*/
    private var currentPath = Path()
    private var downX = 0f
    private var downY = 0f

    /**
     * Pointer id recorded on ACTION_DOWN; moves are applied only while pointer index 0 still has
     * this id.
     */
    private var activePointerId = 0
    /* 正在绘制的笔刷-如绘制圆，线 */
    private var paint: Paint = Paint()
    /*当前画笔大小*/
    private var paintSize = normalSize
    private var paintColor = Color.WHITE
    private var upX = 0f
    private var upY = 0f
    private var lightMode = false
    private val defaultPaintColor = Color.parseColor("#772AF4")
    private var touchEnabled = false

    var listener: CanvasListener? = null

    interface CanvasListener {
        fun onStrokeStart()
        fun onStrokeEnd()
        fun onEmptyChanged(empty: Boolean)
    }

    fun setPaintColor(color: Int) {
        paintColor = color

    }

    fun setPaintSize(size: Float) {
        paintSize = size
        lightMode = false
    }

    /**
     * Light mode resets the size and switches to a software layer, since the BlurMaskFilter used
     * for the glow is not drawn by hardware acceleration.
     */
    fun setLight(light: Boolean) {
        this.lightMode = light
        paintSize = normalSize
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setTouchAble(able: Boolean) {
        touchEnabled = able
    }

    /**
     * With no strokes it returns without notifying the listener.
     */
    fun undo() {
        if (savePath.size == 0) return
        savePath.removeAt(savePath.size - 1)
        drawCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (savePath.size > 0) {
            for (c in savePath) {
                drawStroke(c, drawCanvas)
            }
        }
        invalidate()
        listener?.onEmptyChanged(savePath.isEmpty())
    }

    fun clear() {
        savePath.clear()
        drawCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        invalidate()
        listener?.onEmptyChanged(true)
    }

    override fun onDraw(canvas: Canvas) {
        if (width <= 0 || height <= 0) return

        canvas.drawColor(Color.TRANSPARENT)

        // 1. 绘制已提交的位图数据
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }

        // 2. 绘制当前未提交的笔画
        if (!currentStroke.committed) {
            // A stroke in progress keeps the default STROKE_TYPE_PATH, so it is drawn as a path
            // until classifyStroke decides otherwise.
            drawStroke(currentStroke, canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return false
        val x = event.getX(0)
        val y = event.getY(0)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)

                currentStroke = StrokePath()
                currentPath = Path()
                currentStroke.path = currentPath
                paint = Paint()
                paint.isAntiAlias = true
                paint.color = paintColor
                paint.style = Paint.Style.STROKE
                paint.strokeJoin = Paint.Join.ROUND
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeWidth = paintSize
                currentStroke.paint = paint
                currentStroke.color = paintColor
                currentStroke.lightMode = lightMode
                // A light stroke is drawn twice, as a white core with paint and a blurred outer
                // glow with lightPaint, both at lightStrokeWidth; a black colour gives the glow
                // defaultPaintColor instead.
                if (currentStroke.lightMode) {
                    currentStroke.lightPaint = Paint(currentStroke.paint)
                    currentStroke.lightPaint?.strokeWidth = lightStrokeWidth

                    if (currentStroke.color == Color.BLACK) {
                        currentStroke.lightPaint?.color = defaultPaintColor
                    } else {
                        currentStroke.lightPaint?.color = currentStroke.color
                    }
                    currentStroke.lightPaint?.maskFilter =
                        BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER)
                    currentStroke.paint.color = Color.WHITE
                    currentStroke.paint.strokeWidth = lightStrokeWidth
                }
                savePath.add(currentStroke)
                currentPath.moveTo(x, y)

                lastX = x
                lastY = y
                downX = x
                downY = y
                currentStroke.downX = downX
                currentStroke.downY = downY
                invalidate()
                // Keeps ancestors from intercepting the rest of this gesture, so the moves reach
                // this view.
                parent.requestDisallowInterceptTouchEvent(true)
                listener?.onStrokeStart()
            }

            MotionEvent.ACTION_MOVE -> {
                if (event.getPointerId(0) == activePointerId) {
                    val dx = Math.abs(x - lastX)
                    val dy = Math.abs(lastY - y)
                    // Movement below touchSlop on both axes leaves the path unchanged. Each
                    // segment uses the last accepted point as control and the midpoint to the new
                    // point as end, e.g. last (0,0) and new (10,4) give quadTo(0,0,5,2).
                    if (dx >= touchSlop || dy >= touchSlop) {
                        currentPath.quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f)
                        lastX = x
                        lastY = y
                    }
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                finishStroke()
            }
        }
        return true
    }

    fun finishStroke() {
        classifyStroke()
        commitStroke()
        listener?.onStrokeEnd()
    }

    /**
     * Takes the last accepted point as the up point: within touchSlop of the down point on both
     * axes the stroke becomes a filled point, otherwise a path closed with a line to that point.
     * paint is the same object as currentStroke.paint, so its style change is stored in the
     * stroke.
     */
    private fun classifyStroke() {
        upX = lastX
        upY = lastY
        if (Math.abs(downX - upX) < touchSlop && Math.abs(downY - upY) < touchSlop) {
            currentStroke.type = STROKE_TYPE_POINT
            paint.style = Paint.Style.FILL
            currentStroke.lightPaint?.style = Paint.Style.FILL
        } else {
            currentStroke.type = STROKE_TYPE_PATH
            paint.style = Paint.Style.STROKE
            currentPath.lineTo(lastX, lastY)
        }
    }

    /**
     * A point is a circle centred on the down point whose diameter is the paint's stroke width;
     * for light strokes the glow is drawn after the core.
     */
    private fun drawStroke(c: StrokePath, canvas: Canvas?) {
        when (c.type) {
            STROKE_TYPE_POINT -> {
                canvas?.drawCircle(c.downX, c.downY, c.paint.strokeWidth / 2f, c.paint)
                if (c.lightMode) {
                    c.lightPaint?.let { canvas?.drawCircle(c.downX, c.downY, it.strokeWidth / 2f, it) }
                }
            }
            STROKE_TYPE_PATH -> {
                canvas?.drawPath(c.path, c.paint)
                if (c.lightMode) {
                    c.lightPaint?.let { canvas?.drawPath(c.path, it) }
                }
            }
        }
    }

    /**
     * Draws the newest savePath entry into the bitmap and marks currentStroke committed so onDraw
     * stops drawing it live.
     */
    private fun commitStroke() {
        if (savePath.size == 0) return
        if (drawCanvas == null) {
            drawCanvas = bitmap?.let { Canvas(it) }
        }
        val c = savePath[savePath.size - 1]
        drawStroke(c, drawCanvas)
        currentStroke.committed = true
        invalidate()
    }

    companion object {
        private val touchSlop = 1.roundToInt().toInt()
        val normalSize = 8f.roundToInt().toFloat()
        val smallSize = 4f.roundToInt().toFloat()
        val bigSize = 16f.roundToInt().toFloat()
        private val lightStrokeWidth = 10f.roundToInt().toFloat()
        private val blurRadius = 10f.roundToInt().toFloat()

        /* 点 */
        private const val STROKE_TYPE_POINT = 0

        /* 线 */
        private const val STROKE_TYPE_PATH = 1
    }

    fun hasStrokes() : Boolean = savePath.size > 0
    /*--------------内部笔画数据类--------------*/
    inner class StrokePath {

        var type = STROKE_TYPE_PATH

        // 绘制路径
        var path: Path = Path()

        /**
         * 笔画不直接画到Bitmap， 只有笔画结束后再画到Bitmap
         * 当某个笔画已经commit ， 不应再重绘
         */
        var committed: Boolean = false

        var paint: Paint = Paint()
        /**
         * Set only for light strokes and holds the blurred glow paint.
         */
        var lightPaint: Paint? = null
        var color: Int = 0

        var lightMode: Boolean = false

        /* 绘制“点”使用 */
        var downX: Float = 0f
        var downY: Float = 0f
    }
}
