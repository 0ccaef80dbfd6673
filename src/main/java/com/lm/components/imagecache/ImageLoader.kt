package com.lm.components.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.common.b.i
import com.facebook.imagepipeline.b.j
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object ImageLoader {

    interface LoadCallback {
        fun onBitmapLoaded(uri: String, bitmap: Bitmap)
        fun onLoadFailed()
    }

    fun prefetch(context: Context?, uriString: String) {
        if (context == null) {
            return
        }

        val request = ImageRequest.bY(uriString)
        // Queues the request for both the disk cache and the bitmap cache, the latter at LOW
        // priority.
        com.facebook.drawee.backends.pipeline.c.mr().d(request, context)
        com.facebook.drawee.backends.pipeline.c.mr().a(request, context, Priority.LOW)
    }

    /**
     * Without a size the image is decoded at its full size.
     */
    fun loadImage(context: Context?,
                  uriString: String,
                  callback: LoadCallback?) {

        val uri = ImageUris.toUri(uriString)
        loadUri(context, uri, callback, 0, 0)

    }

    fun loadImage(context: Context?,
                  uriString: String,
                  callback: LoadCallback?, width: Int, height: Int) {

        val uri = ImageUris.toUri(uriString)
        loadUri(context, uri, callback, width, height)

    }

    fun loadImage(context: Context?,
                  resourceId: Int,
                  callback: LoadCallback?) {

        val uri = ImageUris.resourceUri(resourceId)

        loadUri(context, uri, callback, 0, 0)
    }

    /**
     * A null context silently drops the request and never calls the callback.
     */
    private fun loadUri(context: Context?,
                        uri: Uri,
                        callback: LoadCallback?,
                        width: Int = 0,
                        height: Int = 0) {

        if (context == null) {
            return
        }

        val requestBuilder = ImageRequestBuilder
            .s(uri).L(true) // 渐增式响应

        // 设置读取尺寸
        if (width > 0 && height > 0) {
            // Sizing is applied only when both dimensions are positive.
            requestBuilder.b(com.facebook.imagepipeline.common.d(width, height))
        }

        val request = requestBuilder.pI()

        com.facebook.drawee.backends.pipeline.c.mr().c(request, context).a(
            object : com.facebook.datasource.a<com.facebook.common.references.a<com.facebook.imagepipeline.e.c>>() {
                override fun onFailureImpl(dataSource: com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.e.c>>?) {
                    callback?.onLoadFailed()
                }

                override fun onNewResultImpl(dataSource: com.facebook.datasource.b<com.facebook.common.references.a<com.facebook.imagepipeline.e.c>>?) {

                    var bitmap: Bitmap? = null
                    dataSource?.let {
                        if (it.isFinished) {
                            // The image reference is always released in the finally block, so any
                            // Bitmap read from it must be used before the reference is closed.
                            it.result?.let { image ->
                                try {
                                    when (val result = image.get()) {
                                        is com.facebook.imagepipeline.e.b -> {
                                            bitmap = result.ow()
                                        }
                                        is com.facebook.imagepipeline.e.a -> {
                                            // For an animated image only the first frame is
                                            // rendered into a new ARGB_8888 bitmap; with zero
                                            // frames no bitmap is produced.
                                            val frameBitmapResult = result.ov()
                                            val frameBitmap = frameBitmapResult.nq()
                                            if (frameBitmap.frameCount > 0) {
                                                val b = Bitmap.createBitmap(
                                                    frameBitmap.width,
                                                    frameBitmap.height,
                                                    Bitmap.Config.ARGB_8888
                                                )
                                                bitmap = b
                                                val animationFrame = frameBitmap.O(0)
                                                animationFrame?.let { frame ->
                                                    frame.a(frameBitmap.width, frameBitmap.height, b)
                                                }
                                            }
                                        }
                                    }
                                } finally {
                                    com.facebook.common.references.a.c(image)
                                }
                            }
                        }
                    }

                    // A missing bitmap counts as recycled, so a null result reaches onLoadFailed
                    // and never onBitmapLoaded.
                    var bitmapRecycled = true
                    bitmap?.let {
                        bitmapRecycled = it.isRecycled
                    }

                    when {
                        bitmapRecycled -> {   // 图片资源被回收, 加载失败
                            callback?.onLoadFailed()
                        }
                        else -> {
                            callback?.onBitmapLoaded(uri.toString(), bitmap!!) // bitmapRecycled == false 时, bitmap 肯定不为空
                        }
                    }

                }

            },
            i.lO()
        )

    }

    /**
     * Returns the backing file only when the main or small-image disk cache holds the key and that
     * entry is file-based; otherwise it returns null.
     */
    private fun getCachedImageOnDisk(loadUri: Uri?): File? {
        if (loadUri == null) {
            return null
        }

        val factory = j.nC()
        // 获取缓存标识
        val cacheKey: com.facebook.cache.common.c = factory.a(ImageRequest.r(loadUri))

        // 从磁盘缓存中读取
        val imagePipelineFactory = com.facebook.imagepipeline.core.j.nQ()

        // 查看不同级别的缓存
        val mainFileCache: com.facebook.cache.disk.h? = imagePipelineFactory.nW()
        val smallImageFileCache: com.facebook.cache.disk.h? = imagePipelineFactory.ob()

        var streamSource: com.facebook.a.a? = null

        when {
            // The main cache is checked first, and the small-image cache only if the main cache
            // misses.
            mainFileCache?.g(cacheKey) == true -> { // 主缓存
                streamSource = mainFileCache.d(cacheKey)
            }
            smallImageFileCache?.g(cacheKey) == true -> { // 小资源缓存
                streamSource = smallImageFileCache.d(cacheKey)
            }
        }

        if (streamSource is com.facebook.a.b) {
            return streamSource.file
        }

        return null
    }

    private fun fileExists(file: File?): Boolean {
        file?.let {
            return it.exists()
        }
        return false
    }

    /**
     * Counts the latch down on both success and failure so the waiting thread wakes either way.
     */
    class LatchCallback(
        private val latch: CountDownLatch,
        private val ref: Ref.ObjectRef<Bitmap?>
    ) : LoadCallback {
        override fun onLoadFailed() {
            latch.countDown()
        }

        override fun onBitmapLoaded(uri: String, bitmap: Bitmap) {
            // Copies the bitmap because the delivered one may be recycled once the pipeline
            // releases it.
            ref.element = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            latch.countDown()
        }
    }

    /**
     *
     * 当在UI线程获取时, 需要防止线程阻塞, Fresco回调默认在UI线程执行, 因此方法会产生死锁
     */
    fun fetchBitmap(context: Context?, uriString: String): Bitmap? {
        // Returns an image only if it is already in the disk cache; on a cache miss it returns
        // null at once without any network load.
        if (context == null) {
            return null
        }

        val ref = Ref.ObjectRef<Bitmap?>()

        ref.element = null

        if (!fileExists(getCachedImageOnDisk(Uri.parse(uriString)))) {
            return ref.element
        }

        // 使用异步回调方式实现同步加载
        val latch = CountDownLatch(1)
        loadImage(context, uriString, LatchCallback(latch, ref))
        // Waits at most 3000 ms. On timeout the result is null, and a callback that arrives later
        // still writes into ref, which nobody reads anymore.
        latch.await(3000L, TimeUnit.MILLISECONDS)

        return ref.element
    }

}
