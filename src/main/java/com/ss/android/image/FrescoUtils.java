/*
 * Wraps the Fresco image pipeline. initFrescoLib configures and starts it once, and the other
 * static helpers get the pipeline from ImagePipelineFactory, so they depend on that setup having
 * run. The deprecated binding path picks a URI from an Image and first checks the decoded bitmap
 * memory cache. On a miss it fetches and decodes, then hands the decoded reference to
 * bindImageResult, which builds a Drawable and posts the view update and the ImageCallback to the
 * main thread. ImageBinder sits in front of this path and retries the next URL of Image.url_list
 * when a load fails. Further helpers build ImageRequests, query or clear caches, and rename
 * pipeline threads.
 */
package com.ss.android.image;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.SimpleThreadFactory;
import com.bytedance.common.utility.tools.SafelyLibraryLoader;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.SystemLoadLibraryWrapper;
import com.ss.android.image.event.TTImageSystraceRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FrescoUtils {

    /**
     * Set to true only at the very end of initFrescoLib; once true, every later call to
     * initFrescoLib just logs and returns.
     */
    public static boolean hasFrescoInit;

    /**
     * Sentinel for defaultImage in bindImageUri meaning no placeholder is set, so the view keeps
     * what it shows until the result arrives.
     */
    public static final int NULL_IMAGE_RESOURCE = -1;

    /**
     * Application context captured by initFrescoLib; null until that has run, and it is what
     * getContext returns.
     */
    public static Context sApplicationContext;

    /**
     * Counted down by the first initFrescoLib after Fresco.initialize, so threads waiting on it
     * resume only with a fully set-up pipeline; later calls return before reaching it.
     */
    public final static CountDownLatch sInitLock = new CountDownLatch(1);

    /**
     * 绑定Image到ImageView
     *
     * @param imageView    所绑定到的ImageView,需支持动画播放
     * @param image        绑定到ImageView的Image数据结构
     * @param defaultImage 默认图片资源 (如ic_launcher)
     * @param autoPlay     是否自动播放动画
     */
    @Deprecated
    public static void bindImage(ImageView imageView, Image image, int defaultImage, boolean autoPlay, @Nullable ImageCallback callback) {
        // The binder holds the retry position, so each call starts a fresh attempt at the first
        // URL.
        new ImageBinder(imageView, image, defaultImage, autoPlay, callback).bind();
    }

    /**
     * Binds an Image by trying its URLs one after another, acting as its own ImageCallback so that
     * a failed load moves on to the next URL before the caller's callback hears of it.
     */
    static class ImageBinder implements ImageCallback {
        final ImageView mImageView;
        final Image mImage;
        final int mDefaultImage;
        final boolean mAutoPlay;
        final ImageCallback mCallback;
        /**
         * Index into mImage.url_list of the URL being tried; only onCompleted advances it, and
         * only on failure.
         */
        int mCurrentIndex;

        ImageBinder(ImageView imageView, Image image, int defaultImage, boolean autoPlay, ImageCallback callback) {
            mImageView = imageView;
            mImage = image;
            mDefaultImage = defaultImage;
            mAutoPlay = autoPlay;
            mCallback = callback;
            mCurrentIndex = 0;
        }

        public void bind() {
            Uri uri;
            // Without a URL list, url wins over local_uri when url is non-empty; a non-empty
            // url_list takes priority over both and is walked in stored order, not the
            // ImageStrategy order used by createImageRequests.
            if (mImage.url_list == null || mImage.url_list.isEmpty()) {
                uri = Uri.parse(TextUtils.isEmpty(mImage.url) ? mImage.local_uri : mImage.url);
            } else {
                uri = Uri.parse(mImage.url_list.get(mCurrentIndex).url);
            }
            // Passing this as the callback routes every result back through onCompleted, where the
            // retry decision is made.
            bindImageUri(mImageView, uri, mDefaultImage, mAutoPlay, this);

        }

        @Override
        public void onCompleted(@Nullable Drawable drawable) {
            // A success with no caller callback is dropped, because the branch below only deals
            // with a null drawable.
            if (drawable != null && mCallback != null) {
                mCallback.onCompleted(drawable);
                return;
            }
            if (drawable == null) {
                // Example: with three URLs, failures at index 0 and 1 rebind at 1 and 2; a failure
                // at 2 fails 2 < 2 and reports null. A non-null empty list gives size() - 1 = -1,
                // so it reports null at once.
                if (mImage.url_list != null && mCurrentIndex < mImage.url_list.size() - 1) {
                    mCurrentIndex++;
                    bind();
                    return;
                }
                if (mCallback != null) {
                    mCallback.onCompleted(null);
                }

            }
        }

        @Override
        public void onProgress(float progress) {
            // Progress is passed through unchanged; retries restart it from the new fetch.
            if (mCallback != null) {
                mCallback.onProgress(progress);
            }
        }
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void bindImageUri(ImageView imageView, Uri uri, int defaultImage, boolean autoPlay, @Nullable ImageCallback callback) {
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        // This probe is limited to BITMAP_MEMORY_CACHE, so it looks only in the decoded bitmap
        // cache and never reaches disk or network; a hit is already available through hasResult.
        DataSource<CloseableReference<CloseableImage>> chain = ImagePipelineFactory.getInstance().getImagePipeline()
                .fetchDecodedImage(imageRequest, null, ImageRequest.RequestLevel.BITMAP_MEMORY_CACHE);
        // if bitmap chain's result not null, get bitmap directly.
        if (chain.hasResult()) {
            bindImageResult(imageView, chain.getResult(), autoPlay, callback);
            return;
        }
        // show default image.
        if (defaultImage != NULL_IMAGE_RESOURCE) {
            // This sets the view on the calling thread, unlike the fetched results, which are
            // posted to the main looper.
            imageView.setImageResource(defaultImage);
        }

        // Second fetch without a level limit, so the pipeline may read disk or network and decode.
        final DataSource<CloseableReference<CloseableImage>> imageChain =
                imagePipeline.fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(uri).build(), null);

        // From Honeycomb on, callbacks run on AsyncTask.THREAD_POOL_EXECUTOR, so building the
        // drawable in bindImageResult happens off the main thread; on older releases they run
        // inline on the delivering thread.
        imageChain.subscribe(new DataSubscriberWrapper(imageView, autoPlay, callback),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AsyncTask.THREAD_POOL_EXECUTOR : new Executor() {
                    @Override
                    public final void execute(@NonNull Runnable currentTask) {
                        currentTask.run();
                    }
                });
    }

    public static void downLoadImage(Uri uri) {
        // Starts a fetch and decode without observing the result, which only warms the pipeline's
        // caches.
        downLoadImage(uri, null);
    }

    public static void downLoadImage(Uri uri, final com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber dataSubscriber) {
        final ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Progressive rendering lets progressive images deliver intermediate results before the
        // final one.
        builder.setProgressiveRenderingEnabled(true);
        final ImageRequest imageRequest = builder.build();
        final DataSource<CloseableReference<CloseableImage>> imageChain = imagePipeline.fetchDecodedImage(imageRequest, null);
        if (dataSubscriber != null) {
            // CallerThreadExecutor runs the subscriber on the thread that delivers each result
            // instead of handing off to another executor.
            imageChain.subscribe(dataSubscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Subscriber for the full fetch started by bindImageUri; each event that reaches the callback
     * is posted to the main thread through a new Handler.
     */
    static class DataSubscriberWrapper extends com.facebook.datasource.BaseDataSubscriber<CloseableReference<CloseableImage>> {

        final ImageView mImageView;

        final boolean mAutoPlay;

        final ImageCallback mCallback;

        final Resources mResources;

        DataSubscriberWrapper(ImageView imageView, boolean autoPlay, @Nullable ImageCallback callback) {
            mImageView = imageView;
            mAutoPlay = autoPlay;
            mCallback = callback;
            mResources = imageView.getResources();
        }

        @Override
        public void onProgressUpdate(final DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Progress is read when the Runnable runs on the main thread, so it can be newer than
            // the value at posting time.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onProgress(dataSource.getProgress());
                    }
                }
            });
        }

        @Override
        public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Intermediate (progressive) results are ignored; only the finished result is bound,
            // so the view changes once per fetch.
            if (!dataSource.isFinished()) {
                return;
            }

            bindImageResult(mImageView, dataSource.getResult(), mAutoPlay, mCallback);
        }

        @Override
        public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Failure is reported as onCompleted(null), the same signal ImageBinder uses to move
            // to its next URL.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * Builds the drawable on the current thread, then posts the view update and the callback to
     * the main thread. The reference is closed in finally on every path. Any Throwable from
     * createDrawable, including one for an invalid reference, ends the call with neither the view
     * nor the callback touched.
     */
    private static void bindImageResult(final ImageView imageView, CloseableReference<CloseableImage> bitmapResource, final boolean autoPlay, final ImageCallback callback) {
        try {
            final Drawable drawable = createDrawable(imageView.getContext(), imageView.getResources(), bitmapResource);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageDrawable(drawable);
                    // autoPlay only affects AnimatedDrawable2 results; static bitmaps ignore it.
                    if (autoPlay && drawable instanceof AnimatedDrawable2) {
                        ((AnimatedDrawable2) drawable).start();
                    }
                    if (callback != null) {
                        callback.onCompleted(drawable);
                    }
                }
            });
        } catch (Throwable throwable) {
            return;
        } finally {
            CloseableReference.closeSafely(bitmapResource);
        }
    }

    /**
     * Turns a valid decoded image into a Drawable: a static bitmap is copied into a
     * BitmapDrawable, an animated image goes to Fresco's animated drawable factory, and any other
     * image type throws UnsupportedOperationException.
     */
    private static Drawable createDrawable(Context context, Resources resources, CloseableReference<CloseableImage> bitmapRes) {
        // Throws IllegalStateException when the reference is null or already closed;
        // bindImageResult catches it.
        Preconditions.checkState(CloseableReference.isValid(bitmapRes));

        CloseableImage image = bitmapRes.get();

        if (image instanceof CloseableStaticBitmap) {
            CloseableStaticBitmap staticImage = (CloseableStaticBitmap) image;
            return new BitmapDrawable(resources, createBitmap(staticImage.getUnderlyingBitmap()));
        } else if (image instanceof com.facebook.imagepipeline.image.CloseableAnimatedImage) {
            return ImagePipelineFactory.getInstance().getAnimatedDrawableFactory(context).createDrawable(image);
        } else {
            throw new UnsupportedOperationException("Unrecognized image class: " + image);
        }
    }

    /**
     * Returns a new bitmap one pixel larger in each dimension, scaled without filtering; a 100x50
     * source gives 101x51. Because the size always differs, createScaledBitmap returns a new
     * bitmap rather than the source itself.
     */
    private static Bitmap createBitmap(Bitmap bitmap) {
        bitmap = Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth() + 1, bitmap.getHeight() + 1, false);
        return bitmap;
    }

    /**
     * 排序Image的URL List 生成ImageRequest[]
     */
    public static ImageRequest[] createImageRequests(Image image) {

        // A null Image yields an empty array rather than null.
        if (image == null) {
            return new ImageRequest[0];
        }

        if (image.url_list == null || image.url_list.isEmpty()) {
            // Same fallback as ImageBinder.bind: a non-empty url, otherwise local_uri, as the
            // single request.
            return new ImageRequest[]{ImageRequest.fromUri(TextUtils.isEmpty(image.url) ? image.local_uri : image.url)};
        }
        ImageRequest[] requests = new ImageRequest[image.url_list.size()];
        // The URLs are copied before sorting, so ImageStrategy reorders the copy and
        // image.url_list keeps its own order.
        List<Image.UrlItem> urlItems = new ArrayList<>();
        urlItems.addAll(image.url_list);
        ImageStrategy.getInstance().sortImageUrlList(urlItems);
        // requests[i] follows the sorted order; three URL items give three requests in the order
        // ImageStrategy chose.
        for (int i = 0; i < urlItems.size(); i++) {
            requests[i] = ImageRequest.fromUri(urlItems.get(i).url);
        }
        return requests;
    }

    /**
     * 提供可以pass image width and height to resize image.
     */
    public static ImageRequest[] createImageRequests(Image image, int width, int height) {
        if (image == null) {
            return new ImageRequest[0];
        }

        if (image.url_list == null || image.url_list.isEmpty()) {
            // Same URL selection as the overload above, but every request skips the disk cache and
            // carries ResizeOptions(width, height) for resizing at decode.
            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(TextUtils.isEmpty(image.url) ? image.local_uri : image.url))
                    .disableDiskCache();
            builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height));
            return new ImageRequest[]{builder.build()};
        }
        ImageRequest[] requests = new ImageRequest[image.url_list.size()];
        List<Image.UrlItem> urlItems = new ArrayList<>();
        urlItems.addAll(image.url_list);
        ImageStrategy.getInstance().sortImageUrlList(urlItems);
        for (int i = 0; i < urlItems.size(); i++) {
            ImageRequestBuilder builder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(urlItems.get(i).url)).disableDiskCache();
            builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height));
            requests[i] = builder.build();
        }
        return requests;
    }

    /**
     * 如果ImageView是需要支持gif播放的话,请求SimpleDraweeView
     */
    public static void displayImage(SimpleDraweeView imageView, String url, int newWidth, int newHeight) {
        // Returns silently for a null view, an empty url or a non-positive size, leaving the
        // view's controller untouched.
        if (imageView == null || StringUtils.isEmpty(url) || newWidth <= 0 || newHeight <= 0) {
            return;
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).disableDiskCache();
        builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(newWidth, newHeight));
        ImageRequest request = builder.build();
        // Passing the current controller as the old one lets the builder reuse it for the new
        // request.
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController()).build());
    }

    /**
     * 图片是否在磁盘缓存中
     */
    public static boolean isInDiskCache(Uri uri) {
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        // The request is pinned to the DEFAULT cache choice, so the small-image cache is not
        // checked for requests built here.
        ImageRequest.CacheChoice cacheChoice = ImageRequest.CacheChoice.DEFAULT;
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        builder.setCacheChoice(cacheChoice);
        ImageRequest imageRequest = builder.build();
        // A synchronous check: the calling thread waits for the disk cache lookup.
        return imagePipeline.isInDiskCacheSync(imageRequest);
    }

    public static boolean isImageDownloaded(Uri uri) {
        if (uri == null) {
            return false;
        }

        // Builds the encoded cache key the default factory gives a plain request for this URI; the
        // image counts as downloaded if either the main or the small disk cache holds that key.
        com.facebook.cache.common.CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
        FileCache diskCache = imagePipelineFactory.getMainFileCache();
        FileCache smallCache = imagePipelineFactory.getSmallImageFileCache();
        // && binds tighter than ||, so each cache's null check guards only its own hasKey.
        return diskCache != null && diskCache.hasKey(key) || smallCache != null && smallCache.hasKey(key);
    }

    public static File getCachedImageOnDisk(Uri uri) {
        if (uri != null) {
            com.facebook.cache.common.CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
            FileCache diskCache = imagePipelineFactory.getMainFileCache();
            FileCache smallCache = imagePipelineFactory.getSmallImageFileCache();
            com.facebook.binaryresource.BinaryResource binaryResource = null;
            // The main cache is checked first; the small cache is read only when the main one
            // lacks the key.
            if (diskCache != null && diskCache.hasKey(key)) {
                binaryResource = diskCache.getResource(key);
            } else if (smallCache != null && smallCache.hasKey(key)) {
                binaryResource = smallCache.getResource(key);
            }
            // Only a file-backed resource yields a File; a missing key or any other resource type
            // ends in null.
            if (binaryResource instanceof com.facebook.binaryresource.FileBinaryResource) {
                return ((com.facebook.binaryresource.FileBinaryResource) binaryResource).getFile();
            }
        }
        return null;
    }

    /**
     * Gives the four pipeline executors new thread factories so that threads they create
     * afterwards carry recognisable names; a null config or executor supplier leaves everything as
     * is.
     */
    public static void assignThreadPoolName(ImagePipelineConfig imagePipelineConfig) {
        if (imagePipelineConfig == null) {
            return;
        }
        com.facebook.imagepipeline.core.ExecutorSupplier executorSupplier = imagePipelineConfig.getExecutorSupplier();
        if (executorSupplier == null) {
            return;
        }
        PriorityThreadFactory defaultFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND) {
            // The counter belongs to the one factory instance shared by all four pools, so
            // numbering runs across them: Fresco-Background-1, -2, and so on, whichever pool asks.
            private AtomicInteger threadSeq = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = super.newThread(r);
                thread.setName("Fresco-Background-" + threadSeq.incrementAndGet());
                return thread;
            }
        };
        // Used for pools whose current factory is not a PriorityThreadFactory.
        SimpleThreadFactory fallbackFactory = new SimpleThreadFactory("Fresco");
        assignExecutorThreadFactory(executorSupplier.forLocalStorageRead(), defaultFactory, fallbackFactory);
        assignExecutorThreadFactory(executorSupplier.forDecode(), defaultFactory, fallbackFactory);
        assignExecutorThreadFactory(executorSupplier.forBackgroundTasks(), defaultFactory, fallbackFactory);
        assignExecutorThreadFactory(executorSupplier.forLightweightBackgroundTasks(), defaultFactory, fallbackFactory);
    }

    private static void assignExecutorThreadFactory(Executor executor, PriorityThreadFactory defaultFactory, SimpleThreadFactory fallbackFactory) {
        // Executors that are not ThreadPoolExecutors keep their factories.
        if (!ThreadPoolExecutor.class.isInstance(executor)) {
            return;
        }
        ThreadPoolExecutor le_executor = (ThreadPoolExecutor) executor;
        // A pool already using a PriorityThreadFactory gets the background-priority named factory;
        // any other pool gets the fallback.
        ThreadFactory factoryToSet = PriorityThreadFactory.class.isInstance(le_executor.getThreadFactory()) ? defaultFactory : fallbackFactory;
        if (factoryToSet == null) {
            return;
        }
        // ThreadPoolExecutor applies a new factory only to threads created after this call;
        // threads already running keep their names.
        le_executor.setThreadFactory(factoryToSet);
    }

    public static void clearMemoryCaches() {
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
    }

    public static void clearDiskCaches() {
        ImagePipelineFactory.getInstance().getImagePipeline().clearDiskCaches();
    }

    public static void clearCaches() {
        // Clears memory and disk caches together, unlike the two helpers above.
        ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
    }

    /**
     * Sets up and starts Fresco on the first call only. It installs the native library loader,
     * request listeners, memory and disk cache configuration, the given executors and thread
     * names, then releases waiters on sInitLock.
     */
    public static void initFrescoLib(final Context context, com.facebook.imagepipeline.core.ExecutorSupplier executorSupplier) {
        if (hasFrescoInit) {
            Logger.d("FrescoUtils", "Fresco already init");
            return;
        }
        // if context is Activity instance, will cause memory leak.
        sApplicationContext = context.getApplicationContext();
        final Context ctx = context;
        // SoLoader's system library loads go through SafelyLibraryLoader with the passed context,
        // and each outcome, success or failure, is reported by uploadSoLoadMonitor.
        SoLoader.setSystemLoadLibraryWrapper(new SystemLoadLibraryWrapper() {
            @Override
            public void loadLibrary(String soName) {
                boolean result = SafelyLibraryLoader.loadLibrary(ctx, soName);
                uploadSoLoadMonitor(soName, result);
            }
        });

        // Both listeners receive every pipeline request event.
        Set<com.facebook.imagepipeline.listener.RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new TTImageSystraceRequestListener());
        requestListeners.add(new com.facebook.imagepipeline.listener.RequestLoggingListener());

        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context);
        configBuilder.setNetworkFetcher(new com.facebook.b.c());
        // Bitmap memory cache limits: only the total byte size depends on the device, while the
        // entry count is fixed at 256 and the eviction queue and per-entry limits are
        // Integer.MAX_VALUE.
        configBuilder.setBitmapMemoryCacheParamsSupplier(Preconditions.checkNotNull(new com.facebook.common.internal.Supplier<MemoryCacheParams>() {
                    private final int MAX_CACHE_ENTRIES = 256;
                    private final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;
                    private final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;
                    private final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;
                    private ActivityManager mActivityManager;

                    @Override
                    public MemoryCacheParams get() {
                        // Example: a memory class of 256 gives maxMemory of 256 MB and a base of
                        // 64 MB; below Lollipop that doubles to 128 MB, and on Oreo or later
                        // anything above 64 MB is cut back to 64 MB.
                        int maxCacheSize = getMaxCacheSize();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            maxCacheSize = maxCacheSize * 2;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && maxCacheSize > 64 * 1024 * 1024) {
                            maxCacheSize = 64 * 1024 * 1024;
                        }
                        return new MemoryCacheParams(maxCacheSize,
                                MAX_CACHE_ENTRIES,
                                MAX_EVICTION_QUEUE_SIZE,
                                MAX_EVICTION_QUEUE_ENTRIES,
                                MAX_CACHE_ENTRY_SIZE);
                    }

                    private int getMaxCacheSize() {
                        // The ActivityManager is looked up once and kept for later get calls.
                        if (mActivityManager == null) {
                            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        }
                        final int maxMemory = Math.min(mActivityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
                        // Tiers: under 32 MB gives 4 MB, under 64 MB gives 6 MB; a memory class of
                        // 48 therefore yields 6 MB.
                        if (maxMemory < 32 * 1024 * 1024) {
                            return 4 * 1024 * 1024;
                        } else if (maxMemory < 64 * 1024 * 1024) {
                            return 6 * 1024 * 1024;
                        } else {
                            // At 64 MB or more, pre-Honeycomb gets a fixed 8 MB and later releases
                            // a quarter of the heap class.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                return 8 * 1024 * 1024;
                            } else {
                                return maxMemory / 4;
                            }
                        }
                    }
                }));
        // The passed supplier's executors are the ones assignThreadPoolName renames below.
        configBuilder.setExecutorSupplier(executorSupplier);
        DiskCacheConfig.Builder diskCacheConfigBuilder = DiskCacheConfig.newBuilder(context);
        // Disk cache events go to the TTCacheEventListener singleton.
        diskCacheConfigBuilder.setCacheEventListener(TTCacheEventListener.getInstance());
        configBuilder.setMainDiskCacheConfig(diskCacheConfigBuilder.build());
        // Downsampling lets decode honour the ResizeOptions set by createImageRequests and
        // displayImage.
        configBuilder.setDownsampleEnabled(true);
        configBuilder.setRequestListeners(requestListeners);
        ImagePipelineConfig config = configBuilder.build();
        // Thread factories are swapped on the built config before Fresco.initialize starts using
        // it.
        assignThreadPoolName(config);
        Fresco.initialize(context, config);
        // SimpleDraweeView gets Fresco's controller builder supplier, which displayImage's views
        // rely on.
        SimpleDraweeView.initialize(Fresco.getDraweeControllerBuilderSupplier());
        com.facebook.common.memory.NoOpMemoryTrimmableRegistry.getInstance();
        // the trim handler is created here but not registered with any registry
        new Object() {
            public void trim(MemoryTrimType trimType) {
                double ratio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == ratio ||
                        MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == ratio ||
                        MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == ratio) {
                    Logger.i("FrescoUtils clearMemoryCaches!");
                    clearMemoryCaches();
                }
            }
        };

        // The flag and the latch are set last, so waiters on sInitLock never see a half-built
        // pipeline.
        hasFrescoInit = true;
        sInitLock.countDown();
    }

    /**
     * Reports one "soload" status sample, 1 for success and 0 for failure, tagged with the library
     * name; any exception while building or sending it is swallowed.
     */
    private static void uploadSoLoadMonitor(String soName, boolean loadResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("soName", soName);
            if (loadResult) {
                MonitorToutiao.monitorStatusRate("soload", 1, jsonObject);
            } else {
                MonitorToutiao.monitorStatusRate("soload", 0, jsonObject);
            }
        } catch (Throwable throwable) {
            // don't send
        }
    }

    /**
     * Returns null until initFrescoLib has run.
     */
    public static Context getContext() {
        return sApplicationContext;
    }


    /**
     * Forwards every DataSubscriber event to the delegate, passing the stored sourceWrapper in
     * place of the source that fired, so the delegate reads results and progress from the wrapper.
     */
    static class TTInternalDataSubscriber<T> implements com.facebook.datasource.DataSubscriber<T> {

        private com.facebook.datasource.DataSubscriber<T> delegate;

        private DataSource<T> sourceWrapper;

        public TTInternalDataSubscriber(com.facebook.datasource.DataSubscriber<T> delegate, DataSource<T> sourceWrapper) {
            this.delegate = delegate;
            this.sourceWrapper = sourceWrapper;
        }

        @Override
        public void onNewResult(DataSource<T> dataSource) {
            delegate.onNewResult(sourceWrapper);
        }

        @Override
        public void onFailure(DataSource<T> dataSource) {
            delegate.onFailure(sourceWrapper);
        }

        @Override
        public void onCancellation(DataSource<T> dataSource) {
            delegate.onCancellation(sourceWrapper);
        }

        @Override
        public void onProgressUpdate(DataSource<T> dataSource) {
            delegate.onProgressUpdate(sourceWrapper);
        }
    }

    /**
     * No-op ImageCallback; subclasses override only the methods they need.
     */
    public static class SimpleImageCallback implements ImageCallback {
        @Override
        public void onCompleted(@Nullable Drawable drawable) {

        }

        @Override
        public void onProgress(float progress) {

        }
    }

    /**
     * onCompleted gets the drawable on success and null on failure; in this file both methods are
     * called from Runnables posted to the main looper.
     */
    public interface ImageCallback {
        void onCompleted(@Nullable Drawable drawable);

        void onProgress(float progress);
    }

}
