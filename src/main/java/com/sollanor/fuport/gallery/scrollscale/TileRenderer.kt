/*
 * Draws a large image in a view by decoding it at reduced resolution, either as one whole-image
 * overview or as a grid of roughly screen-sized tiles. The constructor reads the image bounds,
 * fits the image to the display, splits it into tiles and starts an asynchronous decode of the
 * overview. updateViewport takes the visible rectangle, recomputes scale, offset and sample size
 * and drops off-screen tile bitmaps; draw then paints the overview or each visible tile, falling
 * back to the matching part of the overview. Decoding runs on GalleryExecutors and results return
 * through the main-thread handler.
 */
package com.sollanor.fuport.gallery.scrollscale

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.View
import com.sollanor.fuport.gallery.GalleryExecutors

private typealias Executor = (Runnable) -> Unit

/**
 * 
 * 分块渲染器：基于图片的不同区域生成瓦片和预览瓦片，并控制在view上绘制
 *
 * @param view                  控件
 * @param filePath              图片地址
 * @param displaySize           屏幕大小
 * @param regionDecoder         解码器
 */
internal class TileRenderer(val view: View, filePath: String,
                            val displaySize: Point,
                            private val regionDecoder: BitmapRegionDecoder) {

    //handler
    private val handler = Handler(Looper.getMainLooper())
    //画笔
    private val paint = Paint()

    /** 原图大小 */
    val imageSize = Point()
    /** 切割成瓦片的个数 */
    private val gridSize = Point()
    /** 原图相对屏幕的尺寸比率 */
    private val imageToDisplayRatio = PointF()
    /** 原图相对屏幕的缩放比率 */
    private var scale = 1f
    /** 图片偏移的位置 */
    private val offset = Point()
    /** 原图相较于屏幕缩放比率，值为x或y中较大一方的值 */
    private val fitScale: Float
    /** 瓦片的裁剪矩阵 */
    val tileRects: Array<RectF?>
    /** 预览图的inSampleSize，当sampleSize == unloadedSampleSize时应该绘制预览图 */
    val unloadedSampleSize: Int
    /** 预览图 */
    var overviewBitmap: Bitmap? = null
    /** 瓦片对应区域的bitmap */
    val tileBitmaps: Array<Bitmap?>
    /** 瓦片对应的inSampleSize */
    val tileSampleSizes: IntArray
    /** 异步解析图片的task */
    val tileTasks: Array<Runnable?>
    /** 当前的inSampleSize */
    var sampleSize: Int = 0
        private set

    init {
        //获取原图的尺寸
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        imageSize.set(options.outWidth, options.outHeight)
        //计算原图相对屏幕的尺寸比率
        imageToDisplayRatio.set(
                imageSize.x.toFloat() / displaySize.x,
                imageSize.y.toFloat() / displaySize.y
        )
        //更新一些计算的基础数据
        if (imageToDisplayRatio.x > imageToDisplayRatio.y) {
            fitScale = imageToDisplayRatio.x
            offset.x = 0
            offset.y = (displaySize.y - imageSize.y / imageToDisplayRatio.x).toInt() / 2
        } else {
            fitScale = imageToDisplayRatio.y
            offset.y = 0
            offset.x = (displaySize.x - imageSize.x / imageToDisplayRatio.y).toInt() / 2
        }
        //通过原图切割的个数
        gridSize.set(
                Math.max(imageToDisplayRatio.x.toInt(), 1),
                Math.max(imageToDisplayRatio.y.toInt(), 1)
        )
        //计算原图切割的矩阵
        val tileCount = gridSize.x * gridSize.y
        // Each truncated ratio, at least 1, is the tile count on that axis: the example gives a
        // 4x3 grid of 12 tiles of 1000x1000 source pixels, stored row-major at index x + y *
        // gridSize.x.
        tileRects = arrayOfNulls(tileCount)
        val xStride = imageSize.x.toFloat() / gridSize.x
        val yStride = imageSize.y.toFloat() / gridSize.y
        for (y in 0 until gridSize.y) {
            val top = y * yStride
            for (x in 0 until gridSize.x) {
                val left = x * xStride
                tileRects[x + y * gridSize.x] = RectF(left, top, left + xStride,
                        top + yStride)
            }
        }
        //计算sample size
        updateSampleSize()
        //算出不同大小的预览图的inSampleSize
        unloadedSampleSize = sampleSize
        //根据瓦片个数初始化各项数据
        tileBitmaps = arrayOfNulls(tileCount)
        // Every tile starts marked with unloadedSampleSize, which updateViewport treats as not
        // loaded.
        tileSampleSizes = IntArray(tileCount)
        for (i in 0 until tileCount) {
            tileSampleSizes[i] = unloadedSampleSize
        }
        tileTasks = arrayOfNulls(tileCount)
        //开启异步任务，解析预览图
        loadTile(RectF(0f, 0f, imageSize.x.toFloat(), imageSize.y.toFloat())) {
            // scale is still 1 here, so the overview is decoded at unloadedSampleSize; loadTile
            // runs last because it reads sampleSize.
            overviewBitmap = it
            view.invalidate()
        }
    }

    /**
     * 解析图片的指定区域
     *
     * @param sourceRect    图片上裁剪的区域
     * @param onDone        解析完成的回调
     *
     * @return Runnable
     */
    fun loadTile(sourceRect: RectF, onDone: (Bitmap) -> Unit): Runnable {
        val tileOptions = BitmapFactory.Options()
        // The sample size is captured when the task is created, not when it runs.
        tileOptions.inSampleSize = sampleSize
        val rect = Rect(sourceRect.left.toInt(), sourceRect.top.toInt(),
                (sourceRect.left + sourceRect.width()).toInt(), (sourceRect.top + sourceRect.height()).toInt())
        val runnable = Runnable {
            val bitmap = regionDecoder.decodeRegion(rect, tileOptions)
            // Decoding runs on the executor; onDone is posted to the main looper so it updates
            // fields and the view there.
            handler.post { onDone(bitmap) }
        }
        executor(runnable)
        // Returned so a caller can cancel the pending task through removeTask.
        return runnable
    }

    /**
     * 更新sampleSize
     */
    fun updateSampleSize() {
        //计算缩放比率
        val tmp = (fitScale / scale).toInt()
        var boundedSampleSize = 2

        //不能大于插值
        var i = tmp
        // Result is twice the largest power of two not above tmp, at least 2: tmp 4 gives 8, tmp 3
        // gives 4, tmp 0 or 1 gives 2.
        while (true) {
            i = i / 2
            if (i <= 0) {
                break
            }
            boundedSampleSize = boundedSampleSize * 2
        }

        //最小值是2
        sampleSize = boundedSampleSize
    }

    /**
     * 更新视窗的数据
     * @param rect  可视区域的区域
     */
    fun updateViewport(rect: Rect) {
        // scale is the visible rect's size over the display on the fitting axis, so a rect twice
        // the display width doubles the drawn size.
        scale = if (imageToDisplayRatio.x > imageToDisplayRatio.y) {
            rect!!.width() / displaySize.x.toFloat()
        } else {
            rect!!.height() / displaySize.y.toFloat()
        }
        offset.set(rect.left, rect.top)
        updateSampleSize()

        //判断是否需要更新
        val n = tileRects.size
        for (i in 0 until n) {
            //原图上的区域
            val tileRect = tileRects[i] ?: throw NullPointerException()
            //计算瓦片在可视区域的位置
            val channel = toViewRect(tileRect)
            //瓦片的inSampleSize
            val tileSampleSize = tileSampleSizes[i]
            //瓦片的位置是否和屏幕相交
            val intersectsView = channel.intersects(0f, 0f,
                    displaySize.x.toFloat(), displaySize.y.toFloat())

            //需要重设：已加载且不在屏幕内的瓦片
            if (tileSampleSize != unloadedSampleSize && !intersectsView) {
                // Only loaded off-screen tiles are reset; visible tiles keep their bitmap and
                // recorded sample size even when sampleSize changes here.
                tileBitmaps[i] = null
                tileSampleSizes[i] = unloadedSampleSize
            }
        }
    }

    /**
     * 原图区域转控件的位置
     */
    fun toViewRect(rect: RectF): RectF {
        return transformRect(offset, scale, rect)
    }

    /**
     * 缩放转换功能
     *
     * @param offset    偏移位置
     * @param scale     缩放比率
     * @param rect      区域
     */
    private fun transformRect(offset: Point, scale: Float, rect: RectF?): RectF {
        // itd converts image pixels to view pixels: at scale 1 with fitScale 4 it is 0.25, so tile
        // (1000,0,2000,1000) with offset (0,125) maps to (250,125,500,375).
        val itd = scale / fitScale
        return RectF(
                offset.x + rect!!.left * itd,
                offset.y + rect.top * itd,
                offset.x + rect.left * itd + rect.width() * itd,
                offset.y + rect.top * itd + rect.height() * itd
        )
    }

    /**
     * 绘制图片
     */
    fun draw(canvas: Canvas) {
        //inSampleSize等于预览图的时，绘制预览图
        if (sampleSize == unloadedSampleSize) {
            val overBitmap = overviewBitmap
            // Nothing is drawn until the overview decode has posted its result.
            if (overBitmap != null) {
                val rect = toViewRect(RectF(0f, 0f, imageSize.x.toFloat(), imageSize.y.toFloat()))
                val left = rect!!.left.toInt()
                val top = rect.top.toInt()
                val right = rect.right.toInt()
                val bottom = rect.bottom.toInt()
                // The destination is widened by 1 px on each side, covering edges lost when toInt
                // truncates the view rect.
                val dst = Rect(left - 1, top - 1, right + 1, bottom + 1)
                canvas.drawBitmap(overBitmap, Rect(0, 0, overBitmap.width, overBitmap.height), dst, paint)
            }
        } else {
            //绘制对应的瓦片
            val count = tileRects.size
            for (i in 0 until count) {
                val tileRect = tileRects[i] ?: throw NullPointerException()
                val channel = toViewRect(tileRect)
                val left = channel.left.toInt()
                val top = channel.top.toInt()
                val right = channel.right.toInt()
                val bottom = channel.bottom.toInt()
                // Widening by 1 px makes neighbouring tiles overlap by 2 px; tiles whose widened
                // rect misses the display are skipped.
                val dstRect = Rect(left - 1, top - 1, right + 1, bottom + 1)

                if (dstRect.intersects(0, 0, displaySize.x, displaySize.y)) {
                    //优先绘制指定的瓦片
                    val tileBitmap = tileBitmaps[i]
                    //预览图
                    val preViewBitmap = overviewBitmap
                    if (tileBitmap != null) {
                        canvas.drawBitmap(tileBitmap, Rect(0, 0, tileBitmap.width, tileBitmap.height), dstRect, paint)
                    } else if (preViewBitmap != null) {
                        // Crops the overview to this tile: a 4000-wide image decoded with
                        // inSampleSize 8 gives a 500-wide overview, scale 0.125, so tile
                        // (1000,0,2000,1000) reads overview pixels (125,0,250,125).
                        val scale: Float = preViewBitmap.width / imageSize.x.toFloat()
                        val parentRect = RectF(tileRect.left * scale, tileRect.top * scale,
                                tileRect.right * scale, tileRect.bottom * scale)
                        canvas.drawBitmap(preViewBitmap, Rect(parentRect.left.toInt(), parentRect.top.toInt(),
                                parentRect.right.toInt(), parentRect.bottom.toInt()), dstRect, paint)
                    }
                }
            }
        }
    }

    /**
     * Shared by all renderers: executor hands runnables to GalleryExecutors.execute, and
     * removeTask ignores null and forwards any other runnable to
     * GalleryExecutors.executor.removeTask.
     */
    companion object {

        //执行线程的调度器
        private val executor: Executor = GalleryExecutors::execute

        //删除线程的调度器
        internal val removeTask: (Runnable?) -> Unit = {
            if (it != null) {
                GalleryExecutors.executor.removeTask(it)
            }
        }
    }
}
