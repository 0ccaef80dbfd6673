/*
 * Loads images through the Fresco pipeline and hands them to callers as standalone bitmaps. Each
 * loadImage overload turns its source into a Uri through ImageUris and passes it to loadUri.
 * loadUri builds a progressive, optionally resized request, subscribes on the UI-thread executor
 * and reports a copied bitmap or a failure to a LoadCallback. fetchBitmap makes that path
 * blocking: it first checks Fresco's disk caches for a file, then waits up to three seconds on a
 * CountDownLatch that LatchCallback releases. prefetch only warms the caches and delivers nothing.
 */
package com.lm.components.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.binaryresource.BinaryResource
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.CacheKey
import com.facebook.cache.disk.FileCache
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object ImageLoader {
    /** The loader itself, as Java callers name it (`ImageLoader.instance`). */
    @JvmField
    val instance: ImageLoader = this


    /**
     * Both methods run on the UI-thread executor; the bitmap given to onBitmapLoaded is a copy,
     * not Fresco's pooled bitmap.
     */
    interface LoadCallback {
        fun onBitmapLoaded(uri: String, bitmap: Bitmap)
        fun onLoadFailed()
    }

    fun prefetch(context: Context?, uriString: String) {
        if (context == null) {
            return
        }

        val request = ImageRequest.fromUri(uriString)
        // Queues the request for the bitmap cache, and for the disk cache at LOW priority.
        Fresco.getImagePipeline().prefetchToBitmapCache(request, context)
        Fresco.getImagePipeline().prefetchToDiskCache(request, context, Priority.LOW)
    }

    @JvmStatic
    fun loadImage(context: Context?,
                  uriString: String,
                  callback: LoadCallback?) {

        val uri = ImageUris.toUri(uriString)
        // Width and height of 0 mean no resize, so the image decodes at full size.
        loadUri(context, uri, callback, 0, 0)

    }

    @JvmStatic
    fun loadImage(context: Context?,
                  uriString: String,
                  callback: LoadCallback?, width: Int, height: Int) {

        val uri = ImageUris.toUri(uriString)
        // Resizing applies only when both sizes are positive; for example, (200, 0) still loads at
        // full size.
        loadUri(context, uri, callback, width, height)

    }

    @JvmStatic
    fun loadImage(context: Context?,
                  resourceId: Int,
                  callback: LoadCallback?) {

        val uri = ImageUris.resourceUri(resourceId)

        loadUri(context, uri, callback, 0, 0)
    }

    /**
     * Null context returns without calling the callback at all.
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
            .newBuilderWithSource(uri).setProgressiveRenderingEnabled(true) // 渐增式响应

        // 设置读取尺寸
        if (width > 0 && height > 0) {
            // ResizeOptions lets the decoder downsample toward width×height instead of decoding
            // every source pixel.
            requestBuilder.setResizeOptions(ResizeOptions(width, height))
        }

        val request = requestBuilder.build()

        // UiThreadImmediateExecutorService runs the subscriber at once when already on the main
        // thread, and otherwise posts it there.
        Fresco.getImagePipeline().fetchDecodedImage(request, context).subscribe(
            object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    callback?.onLoadFailed()
                }

                override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    // Progressive rendering also delivers intermediate results; only the final one
                    // reaches the callback.
                    if (!dataSource.isFinished) {
                        return
                    }

                    // Stays null when there is no result, when the image is neither a static nor
                    // an animated image, or when an animation has no frames.
                    var bitmap: Bitmap? = null
                    dataSource?.let {
                        if (it.isFinished) {
                            // The image reference is always released in the finally block, so a
                            // static bitmap is copied for the callback to keep.
                            it.result?.let { image ->
                                try {
                                    when (val result = image.get()) {
                                        is CloseableBitmap -> {
                                            // The copy always converts to ARGB_8888 and is
                                            // mutable, whatever config the decoded bitmap had.
                                            bitmap = result.underlyingBitmap.copy(Bitmap.Config.ARGB_8888, true)
                                        }
                                        is CloseableAnimatedImage -> {
                                            val frameBitmapResult = result.imageResult
                                            val frameBitmap = frameBitmapResult.image
                                            // Only frame 0 is rendered, into a fresh bitmap of the
                                            // animation's full size. If getFrame returns null,
                                            // that blank bitmap is still delivered.
                                            if (frameBitmap.frameCount > 0) {
                                                val b = Bitmap.createBitmap(
                                                    frameBitmap.width,
                                                    frameBitmap.height,
                                                    Bitmap.Config.ARGB_8888
                                                )
                                                bitmap = b
                                                val animationFrame = frameBitmap.getFrame(0)
                                                animationFrame?.let { frame ->
                                                    frame.renderFrame(frameBitmap.width, frameBitmap.height, b)
                                                }
                                            }
                                        }
                                    }
                                } finally {
                                    CloseableReference.closeSafely(image)
                                }
                            }
                        }
                    }

                    // Starts as true so that a null bitmap takes the failure branch; for example,
                    // an animation with frameCount 0 ends in onLoadFailed.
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
            UiThreadImmediateExecutorService.getInstance()
        )

    }

    /**
     * Builds the encoded cache key from a plain request for the Uri, without resize options. It
     * returns a File only when the cached resource is file-backed; otherwise it returns null.
     */
    private fun getCachedImageOnDisk(loadUri: Uri?): File? {
        if (loadUri == null) {
            return null
        }

        val factory = DefaultCacheKeyFactory.getInstance()
        // 获取缓存标识
        val cacheKey: CacheKey = factory.getEncodedCacheKey(ImageRequest.fromUri(loadUri), null)

        // 从磁盘缓存中读取
        val imagePipelineFactory = ImagePipelineFactory.getInstance()

        // 查看不同级别的缓存
        val mainFileCache: FileCache? = imagePipelineFactory.mainFileCache
        val smallImageFileCache: FileCache? = imagePipelineFactory.smallImageFileCache

        var streamSource: BinaryResource? = null

        when {
            // The main cache wins; the small-image cache is consulted only when the main one lacks
            // the key.
            mainFileCache?.hasKey(cacheKey) == true -> { // 主缓存
                streamSource = mainFileCache.getResource(cacheKey)
            }
            smallImageFileCache?.hasKey(cacheKey) == true -> { // 小资源缓存
                streamSource = smallImageFileCache.getResource(cacheKey)
            }
        }

        if (streamSource is FileBinaryResource) {
            return streamSource.file
        }

        return null
    }

    /**
     * A null file counts as missing.
     */
    private fun fileExists(file: File?): Boolean {
        file?.let {
            return it.exists()
        }
        return false
    }

    /**
     * Either outcome counts the latch down once, so a latch of 1 is released by success or
     * failure; on failure, ref stays null.
     */
    class LatchCallback(
        private val latch: CountDownLatch,
        private val ref: Ref.ObjectRef<Bitmap?>
    ) : LoadCallback {
        override fun onLoadFailed() {
            latch.countDown()
        }

        override fun onBitmapLoaded(uri: String, bitmap: Bitmap) {
            // Keeps an immutable ARGB_8888 copy of the delivered bitmap.
            ref.element = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            latch.countDown()
        }
    }

    /**
     *
     * 当在UI线程获取时, 需要防止线程阻塞, Fresco回调默认在UI线程执行, 因此方法会产生死锁
     */
    fun fetchBitmap(context: Context?, uriString: String): Bitmap? {
        if (context == null) {
            return null
        }

        // Ref gives LatchCallback a mutable slot it can fill from the callback thread.
        val ref = Ref.ObjectRef<Bitmap?>()

        ref.element = null

        // Images absent from the disk caches are not loaded; null comes back immediately. The key
        // uses Uri.parse on the raw string, not ImageUris.toUri.
        if (!fileExists(getCachedImageOnDisk(Uri.parse(uriString)))) {
            return ref.element
        }

        // 使用异步回调方式实现同步加载
        val latch = CountDownLatch(1)
        loadImage(context, uriString, LatchCallback(latch, ref))
        // The await result is ignored: after 3000 ms, whatever ref holds is returned, usually
        // null, and a later callback no longer changes the returned value.
        latch.await(3000L, TimeUnit.MILLISECONDS)

        return ref.element
    }

}
