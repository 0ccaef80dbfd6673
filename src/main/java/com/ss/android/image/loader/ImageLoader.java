/*
 * Binds remote images to ImageViews by key, using an in-memory LRU cache, an optional extra cache,
 * and a MultiAsyncLoader that reads or downloads files off the caller's path. A bind first tries
 * both caches. On a miss it shows an optional clip progress drawable, records the view in a weak
 * set and queues the key. The proxy's doInBackground calls loadImage to produce a ResultData, and
 * onLoaded hands that to onImageLoaded. Each view's tag holds the key it currently wants, so a
 * result is applied only to views still tagged with that key. Download progress reaches views
 * through a main-looper handler. stop() makes later binds and callbacks no-ops until resume().
 */
package com.ss.android.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.ICache;
import com.ss.android.common.load.LRUWeakCache;
import com.ss.android.common.load.MultiAsyncLoader;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.ImageDependManager;
import com.ss.android.image.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class ImageLoader implements WeakHandler.IHandler {

    static final Bitmap STUB_BM = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    /**
     * These values are set as the level of the view's background drawable, so a level-aware
     * background can show the loading, failed or loaded state.
     */
    public static final int LEVEL_LOADING = 0;
    public static final int LEVEL_FAILED = 1;
    public static final int LEVEL_LOADED = 2;

    /**
     * Message code posted by mPublisher; arg1 carries the progress and obj carries the key.
     */
    static final int MSG_PROGRESS = 100;

    static final String TAG = "ImageLoader";
    final Context mContext;
    final Resources mRes;
    protected final int mMaxWidth;
    final int mMaxHeight;
    final TaskInfo mTaskInfo;
    final BaseImageManager mImageMgr;
    LoadImagePolicy mPolicy;

    final int mClipProgressRes;
    final boolean mFitWidth;
    final IDownloadPublisher<String> mPublisher;
    /**
     * Shared placeholder value for mMap, which is used only as a weak set of views.
     */
    final Object mDummyObj = new Object();
    /**
     * Progress drawables taken off views by recycleDrawable, kept for reuse by bindImage instead
     * of inflating mClipProgressRes again.
     */
    final LinkedList<SimpleClipDrawable> mScrapList = new LinkedList<SimpleClipDrawable>();
    /**
     * Views with a load in flight. Weak keys let a discarded view drop out without an explicit
     * remove. handleMsg walks this set to update progress.
     */
    final WeakHashMap<ImageView, Object> mMap = new WeakHashMap<ImageView, Object>();
    /**
     * Both caches are keyed by the same key as the view tag. The extra cache is consulted only
     * after a miss in mCache.
     */
    LRUWeakCache<String, Bitmap> mCache;
    ICache<String, Bitmap> mExtraCache = null;
    MultiAsyncLoader.LoaderProxy<String, ImageInfo, Boolean, ImageView, ResultData> mProxy;
    MultiAsyncLoader<String, ImageInfo, Boolean, ImageView, ResultData> mLoader;
    /**
     * Bound to the main looper, so handleMsg always runs on the main thread, whichever thread the
     * publisher reports from.
     */
    final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * While false, binds, progress messages and load results are all ignored. stop() clears it and
     * resume() sets it.
     */
    boolean mAlive;
    boolean mActive;

    public ImageLoader(Context context, TaskInfo taskInfo, int cacheSize,
            int loaderCoreSize, int loaderMaxSize, BaseImageManager imageMgr,
            int maxWidth, int maxHeight) {
        this(context, taskInfo, cacheSize, loaderCoreSize, loaderMaxSize,
                imageMgr, maxWidth, maxHeight, 0);
    }

    public ImageLoader(Context context, TaskInfo taskInfo, int cacheSize,
            int loaderCoreSize, int loaderMaxSize, BaseImageManager imageMgr,
            int maxWidth, int maxHeight, int clipProgressRes) {
        this(context, taskInfo, cacheSize, loaderCoreSize, loaderMaxSize,
                imageMgr, maxWidth, maxHeight, clipProgressRes, true);
    }

    /**
     * Uses the application context, so the loader does not hold an Activity. The loader starts
     * alive and active with policy ALWAYS.
     */
    public ImageLoader(Context context, TaskInfo taskInfo, int cacheSize, int loaderCoreSize,
            int loaderMaxSize, BaseImageManager imageMgr, int maxWidth, int maxHeight,
            int clipProgressRes, boolean fitWidth) {
        mContext = context.getApplicationContext();
        mRes = mContext.getResources();
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mTaskInfo = taskInfo;
        mImageMgr = imageMgr;
        mPolicy = LoadImagePolicy.ALWAYS;
        mClipProgressRes = clipProgressRes;
        mFitWidth = fitWidth;

        // The fit dimension must be positive: width when fitting width, otherwise height. For
        // example, fitWidth with maxWidth 0 throws.
        if (fitWidth && mMaxWidth <= 0) {
            throw new IllegalArgumentException("fitWidth but maxWidth is not positive");
        }
        if (!fitWidth && mMaxHeight <= 0) {
            throw new IllegalArgumentException("fitHeight but maxHeight is not positive");
        }

        // Turns download progress callbacks into MSG_PROGRESS messages on mHandler. Calls with a
        // null key are dropped.
        mPublisher = new IDownloadPublisher<String>() {

            @Override
            public void publishProgress(int progress, String key) {
                if (key == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage(MSG_PROGRESS);
                msg.arg1 = progress;
                msg.obj = key;
                mHandler.sendMessage(msg);
            }
        };

        mCache = new LRUWeakCache<String, Bitmap>(cacheSize);
        // Connects MultiAsyncLoader to this class: work runs in loadImage, and completion is
        // delivered to onImageLoaded with every view that requested the key.
        mProxy = new MultiAsyncLoader.LoaderProxy<String, ImageInfo, Boolean, ImageView, ResultData>() {

            @Override
            public ResultData doInBackground(String key, ImageInfo info, Boolean arg) {
                return loadImage(key, info, arg);
            }

            @Override
            public void onLoaded(String key, ImageInfo info, Boolean arg,
                    Collection<ImageView> collection, ResultData data) {
                onImageLoaded(key, info, collection, data);
            }
        };

        mLoader = new MultiAsyncLoader<String, ImageInfo, Boolean, ImageView, ResultData>(
                loaderCoreSize, loaderMaxSize, mProxy);
        mAlive = true;
        mActive = true;
    }

    public void setPolicy(LoadImagePolicy policy) {
        // A null policy resets the loader to ALWAYS.
        mPolicy = policy != null ? policy : LoadImagePolicy.ALWAYS;
    }

    public void setExtraCache(ICache<String, Bitmap> cache) {
        mExtraCache = cache;
    }

    /**
     * Looks up the cache entry under the MD5 hex of url. It finds a bitmap only when binds used
     * that digest as their key. It never triggers a load.
     */
    public Bitmap getCachedBitmap(String url){
        Bitmap bm = null;
        String key = DigestUtils.md5Hex(url);
        if(key != null){
            bm = mCache.get(key);
            if(bm == null && mExtraCache != null){
                bm = mExtraCache.get(key);
            }
        }

        return bm;
    }

    /**
     * Shortcut to load cached bitmap instead of bindImage method.
     * @return true if a cached bitmap was bound, else false
     */
    public boolean tryBindImage(ImageView imgView, String key) {
        // Recycles the old drawable and retags the view even on a miss. A miss starts no load and
        // leaves the background level untouched.
        recycleDrawable(imgView);
        imgView.setTag(key);
        Drawable background = imgView.getBackground();
        if (key == null) {
            if (background != null) {
                background.setLevel(LEVEL_FAILED);
            }
            return false;
        }
        Bitmap bmp = mCache.get(key);
        if(bmp == null && mExtraCache != null)
            bmp = mExtraCache.get(key);
        if (bmp != null) {
            imgView.setImageBitmap(bmp);
            if (background != null) {
                background.setLevel(LEVEL_LOADED);
            }
            return true;
        }
        return false;
    }

    /**
     * The view's tag is taken as its pending key. A view with a non-String tag has nothing
     * cancelled.
     */
    public void tryCancelLoad(ImageView imgView) {
        if (imgView == null) {
            return;
        }
        Object tag = imgView.getTag();
        String key = null;
        if (tag instanceof String) {
            key = (String) tag;
        }
        if (key != null) {
            mLoader.cancelTask(key, imgView);
        }
    }

    /**
     * A null key goes straight to onGifLoaded with a null path. Otherwise the load is forced
     * (downloadForce is true). With updateTag false the old tag stays, and onImageLoaded delivers
     * only if that tag already equals the key.
     */
    public void bindGif(ImageView imgView, ImageInfo info, boolean updateTag) {
        if (!mAlive || imgView == null) {
            return;
        }
        recycleDrawable(imgView);
        String key = info != null ? info.mKey : null;
        if (key == null) {
            onGifLoaded(key, imgView, null);
            return;
        }
        if (updateTag) {
            imgView.setTag(key);
        }
        mMap.put(imgView, mDummyObj);
        mLoader.loadData(key, info, true, imgView);
    }

    /**
     * Same flow as bindGif, but the null-key and result paths go to onVideoLoaded.
     */
    public void bindVideo(ImageView imgView, ImageInfo info, boolean updateTag) {
        if (!mAlive || imgView == null) {
            return;
        }
        recycleDrawable(imgView);
        String key = info != null ? info.mKey : null;
        if (key == null) {
            onVideoLoaded(key, imgView, null);
            return;
        }
        if (updateTag) {
            imgView.setTag(key);
        }
        mMap.put(imgView, mDummyObj);
        mLoader.loadData(key, info, true, imgView);
    }

    public void bindImage(ImageView imgView, String key, String url) {
        bindImage(imgView, new ImageInfo(key, url), false);
    }

    /**
     * The tag is set before any cache check, so an earlier in-flight load for this view no longer
     * matches and is not applied to it. A null key marks the background as failed and reports
     * failure through the hook.
     */
    public void bindImage(ImageView imgView, ImageInfo info, boolean downloadForce) {
        if (!mAlive || imgView == null) {
            return;
        }
        recycleDrawable(imgView);
        String key = info != null ? info.mKey : null;
        imgView.setTag(key);
        Drawable background = imgView.getBackground();
        if (key == null) {
            if (background != null) {
                background.setLevel(LEVEL_FAILED);
            }
            onImageLoadedHook(null, imgView, false);
            return;
        }
        // A cache hit is shown at once and reported as a success. The view is not added to mMap
        // and no load is queued.
        Bitmap bmp = mCache.get(key);
        if (bmp == null && mExtraCache != null) {
            bmp = mExtraCache.get(key);
        }
        if (bmp != null) {
            imgView.setImageBitmap(bmp);
            if (background != null) {
                background.setLevel(LEVEL_LOADED);
            }
            onImageLoadedHook(key, imgView, true);
            return;
        }
        
        if (background != null) {
            background.setLevel(LEVEL_LOADING);
        }
        // Only when a progress resource is configured: reuse the most recently scrapped clip
        // drawable, or wrap a new one.
        if (mClipProgressRes > 0) {
            SimpleClipDrawable drawable = null;
            if (!mScrapList.isEmpty()) {
                drawable = mScrapList.removeLast();
            }
            if (drawable == null) {
                drawable = new SimpleClipDrawable(mRes.getDrawable(mClipProgressRes));
            }
            imgView.setImageDrawable(drawable);
            // At level 0 SimpleClipDrawable draws nothing, so the indicator stays hidden until the
            // first progress message raises the level.
            drawable.setLevel(LEVEL_LOADING);
        }
        // Registered before loadData so progress messages for this load can find the view.
        mMap.put(imgView, mDummyObj);
        mLoader.loadData(key, info, downloadForce, imgView);
    }

    /**
     * Removes the view from the pending set. When a progress resource is configured, it also moves
     * a SimpleClipDrawable on the view into the scrap list and clears the image, so the drawable
     * is never on a view and in the scrap list at once.
     */
    public void recycleDrawable(ImageView imgView) {
        if (imgView == null) {
            return;
        }
        mMap.remove(imgView);
        if (mClipProgressRes <= 0) {
            return;
        }
        Drawable d = imgView.getDrawable();
        if (d instanceof SimpleClipDrawable) {
            SimpleClipDrawable drawable = (SimpleClipDrawable) d;
            mScrapList.add(drawable);
            imgView.setImageDrawable(null);
        }
    }

    /**
     * For MSG_PROGRESS, it calls the hook for every pending view. It changes the level of the clip
     * drawable only on views whose tag equals the message key.
     */
    @Override
    public void handleMsg(Message msg) {
    	if (!mAlive) {
            return;
    	}
		switch (msg.what) {
		case MSG_PROGRESS:
			String key = null;
			if (msg.obj instanceof String) {
				key = (String) msg.obj;
			}
			if (StringUtils.isEmpty(key)) {
				return;
			}
			int progress = msg.arg1;
			// Progress is clamped to 0..99 and scaled by 100, so the level stays within the
			// 0..10000 drawable range. For example, 150 becomes 99, giving level 9900, and -5
			// becomes level 0.
			if (progress < 0) {
				progress = 0;
			}
			if (progress > 99) {
				progress = 99;
			}
			int level = progress * 100;
			for (ImageView imageView : mMap.keySet()) {
				if (imageView != null) {
					onProgressChangedHook(imageView, key, progress);
					if (key.equals(imageView.getTag())) {
						Drawable d = imageView.getDrawable();
						if (d instanceof SimpleClipDrawable) {
							d.setLevel(level);
						}
					}
				}
			}
			break;
		}
    }

    /**
     * Runs inside the async loader. It ensures the file is on disk, downloading when allowed, then
     * returns either a path result (GIF or video) or a decoded bitmap. Any failure, including a
     * file that cannot be found or downloaded, gives null.
     */
    ResultData loadImage(String key, ImageInfo info, boolean downloadForce) {
        try {
            String path = mImageMgr.getImagePath(key);
            String path2 = mImageMgr.getInternalImagePath(key);

            boolean bOnDisk = new File(path).isFile() || new File(path2).isFile();
            NetworkUtils.NetworkType ntype = com.ss.android.common.util.NetworkUtils.getNetworkType(mContext);
            // A download happens only when the file is absent, the network is not NONE, and at
            // least one of these holds: the load is forced, the network is WIFI or 4G, or the
            // policy is ALWAYS. For example, a non-forced load on any other network type under a
            // non-ALWAYS policy is skipped and returns null.
            boolean bNeedDownload = (!bOnDisk) && (downloadForce
                    || ntype == NetworkUtils.NetworkType.WIFI || ntype == NetworkUtils.NetworkType.MOBILE_4G
                    || mPolicy == LoadImagePolicy.ALWAYS)
                    && ntype != NetworkUtils.NetworkType.NONE;

            if (!bOnDisk && bNeedDownload) {
                String dir = mImageMgr.getImageDir(key);
                String dir2 = mImageMgr.getInternalImageDir(key);
                String name = mImageMgr.getImageName(key);
                // Progress is published only when a progress drawable exists to display it.
                IDownloadPublisher<String> publisher = mClipProgressRes > 0 ? mPublisher : null;
                bOnDisk = ImageDependManager.inst().downloadImage(mContext, -1, info.mUri, info.mUrlList, dir, dir2, name, publisher, key, mTaskInfo);
            }
            if (!bOnDisk) {
                return null;
            }

            // Prefers the primary path and falls back to the internal path. path is updated so the
            // decode reads the file that exists.
            File f = new File(path);
            if (!f.isFile()) {
                f = new File(path2);
                path = path2;
            }
            if (!f.isFile()) {
                return null;
            }
            // Subclasses that enable GIF or video handling get the file path back instead of a
            // decoded bitmap.
            if (checkGif() && info.mIsGif) {
                return new ResultData(path);
            } else if (checkVideo() && info.mIsVideo) {
                return new ResultData(path);
            }

            int w = mMaxWidth;
            int h = mMaxHeight;
            // A fixed display size on the info replaces the loader's maximum bounds for this
            // decode.
            if (info != null && info.isFixedDisplaySize()) {
                w = info.mWidth;
                h = info.mHeight;
            }

            Bitmap bm = loadBitmap(mFitWidth, w, h, path, info.mNeedAlpha);

            // Re-encode and decode as a purgeable bitmap
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Alpha images go through PNG and others through JPEG at quality 80. The first bitmap
            // is recycled once its bytes are captured, and the result is decoded from those bytes
            // in 8888 or 565 format to match.
            bm.compress(info.mNeedAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
            bm.recycle();
            byte[] data = out.toByteArray();
            out.close();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inPreferredConfig = info.mNeedAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

            bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            return new ResultData(bm);
        } catch (Throwable e) {
            Logger.d(TAG, "loadImage exception " + e);
        }
        return null;
    }

    /**
     * Loads a bitmap from a local image file and crops it to the given bounds.
     *
     * @param isFitWidth fit to width (crop height) or fit to height (crop width, centered)
     * @param width      target width
     * @param height     target height
     * @param imagePath  local path of the image file
     */
    public Bitmap loadBitmap(boolean isFitWidth, int width, int height, String imagePath) {
        return loadBitmap(isFitWidth, width, height, imagePath, false);
    }

    /**
     * needAlpha is passed on to the decode so transparency can be kept. Any exception is
     * swallowed, and the method returns whatever bitmap was assigned before it.
     */
    public Bitmap loadBitmap(boolean isFitWidth, int width, int height, String imagePath, boolean needAlpha) {
        Bitmap bitmap = null;
        try {
            if (isFitWidth) {
                    //限制width
                    if (height <= 0) {
                        // A non-positive height means no height limit: only the width constraint
                        // is applied.
                        bitmap = BitmapUtils.loadBitmap(width,imagePath, needAlpha);
                    } else {
                        bitmap = BitmapUtils.getBitmapFromSD(imagePath, width, needAlpha);
                        if (bitmap == null) {
                            return null;
                        }
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int maxHeight = height;
                        int nw = w;
                        // nh is the height the image would have at the target width. For example,
                        // w=500, h=1000 and width=250 give nh=500. With height 300 that exceeds
                        // the limit, so the bitmap is cropped from its top-left corner.
                        int nh = (int)(1.0f * width * h / w);
                        if (nh > maxHeight) {
                            nh = maxHeight;
                            nw = (int)(1.0f * w * nh / width);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, nw);
                        }
                    }
            } else {
                // Fit-height path. A non-positive width or a failed decode gives null.
                bitmap = BitmapUtils.getBitmapFromSD(imagePath, 1000, height, needAlpha ? Bitmap.Config.ARGB_8888 : null);
                if (width <= 0 || bitmap == null) {
                    return null;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // nw is the width at the target height. For example, w=800, h=400 and height=200
                // give nw=400. If width is 300, that exceeds the limit and the bitmap is cropped
                // horizontally.
                int nw = (int)(1.0f * height * w / h);
                int nh = h;
                if (nw > width) {
                    nw = width;
                    nh = (int)(1.0f * h * nw / height);
                    bitmap = Bitmap.createBitmap(bitmap, (w - nh) / 2, 0, nh, h);
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    protected boolean onProgressChangedHook() {
        return false;
    }
    /**
     * Called for every pending view on each progress message, with the clamped 0..99 progress,
     * whether or not the view's tag matches.
     */
    protected void onProgressChangedHook(ImageView imgView, String key, int level) {
    }
    protected void onImageLoadedHook(String key, ImageView view, boolean success) {
    }
    /**
     * Both return false here. When a subclass returns true and the info carries the matching flag,
     * loadImage and onImageLoaded treat the result as a file path routed to onGifLoaded or
     * onVideoLoaded.
     */
    protected boolean checkGif() {
        return false;
    }
    protected boolean checkVideo() {
        return  false;
    }

    protected void onVideoLoaded(String key, ImageView view, String resultData) {
    }

    protected void onGifLoaded(String key, ImageView view, String resultData) {
    }

    /**
     * Runs on completion with every view that requested the key. A null data is treated as a
     * failure and clears those views to the failed state.
     */
    void onImageLoaded(String key, ImageInfo info, Collection<ImageView> collection, ResultData data) {
        if (!mAlive) {
            return;
        }
        if (key == null || collection == null) {
            return;
        }

        boolean downloadDone = false;
        Bitmap bm = null;
        String path = null;

        if(data != null){
            bm = data.bm;
            path = data.path;
        }

        boolean is_gif = checkGif() && info.mIsGif;
        boolean is_video = checkVideo() && info.mIsVideo;

        for (ImageView imgView : collection) {
            // Views that were rebound to another key since the request are skipped.
            if (key.equals(imgView.getTag())) {
                if (is_gif) {
                    onGifLoaded(key, imgView, path);
                    continue;
                } else if (is_video) {
                    onVideoLoaded(key, imgView, path);
                    continue;
                }
                Drawable background = imgView.getBackground();
                // Recycles any progress drawable before the result replaces it, so the drawable
                // returns to the scrap list.
                recycleDrawable(imgView);
                if (bm != null) {
                    imgView.setImageBitmap(bm);
                    if (background != null) {
                        background.setLevel(LEVEL_LOADED);
                    }
                } else {
                    imgView.setImageDrawable(null);
                    if (background != null) {
                        background.setLevel(LEVEL_FAILED);
                    }
                }
                onImageLoadedHook(key, imgView, bm != null);
                mMap.remove(imgView);
                downloadDone = true;
            }
        }
        // GIF results are path-only, so nothing is cached.
        if (is_gif) {
            return;
        }
        // The bitmap is cached only if at least one view still wanted it. A result that arrives
        // after every view moved on is dropped.
        if (downloadDone && bm != null) {
            mCache.put(key, bm);
            if (mExtraCache != null) {
            	mExtraCache.put(key, bm);
            }
        }
    }

    /**
     * Also sets mAlive again, so a stopped loader becomes usable after resume.
     */
    public void resume() {
        mAlive = true;
    	mActive = true;
        mLoader.resume();
    }

    /**
     * Pauses queued work and trims the memory cache. The loader stays alive, so results that
     * arrive are still applied.
     */
    public void pause() {
    	mActive = false;
        mLoader.pause();
        mCache.shrink(8);
    }

    /**
     * Ends all delivery: pending views are forgotten, the loader is stopped, the cache is emptied,
     * and the shared task info is marked cancelled.
     */
    public void stop() {
        mAlive = false;
        mMap.clear();
        mLoader.stop();
        mCache.clear();
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }

    public void invalidate() {
        if(mLoader != null){
            mLoader.invalidate();
        }
    }

    /**
     * Carries either a decoded bitmap (is_bm true) or a file path for GIF or video results. The
     * other field is null.
     */
    static class ResultData {

        public final boolean is_bm;
        public final Bitmap bm;
        public final String path;

        public ResultData(Bitmap bm){
            is_bm = true;
            this.bm = bm;
            path = null;
        }

        public ResultData(String path){
            is_bm = false;
            bm = null;
            this.path = path;
        }
    }

    /**
     * Wraps the progress resource. It forwards its level to the wrapped drawable and draws that
     * drawable centered at its intrinsic size.
     */
    static class SimpleClipDrawable extends Drawable {

        final Drawable mDrawable;

        public SimpleClipDrawable(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable != null ? mDrawable.getIntrinsicWidth() : 0;
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable != null ? mDrawable.getIntrinsicHeight() : 0;
        }

        @Override
        protected boolean onLevelChange(int level) {
            // Setting the level redraws this drawable, so handleMsg only has to set levels.
            if (mDrawable == null) {
                return false;
            }
            mDrawable.setLevel(level);
            invalidateSelf();
            return true;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            if (mDrawable == null) {
                return;
            }
            int contentWidth = mDrawable.getIntrinsicWidth();
            int contentHeight = mDrawable.getIntrinsicHeight();
            int viewWidth = bounds.width();
            int viewHeight = bounds.height();
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            if (contentWidth <= 0 || contentHeight <= 0) {
                return;
            }
            // Centers the content in the bounds. For example, a 200x100 view with 40x40 content
            // gives left = bounds.left + 80 and top = bounds.top + 30. Empty bounds or content
            // with no intrinsic size leave the inner bounds unchanged.
            int left = bounds.left + (viewWidth - contentWidth) / 2;
            int top = bounds.top + (viewHeight - contentHeight) / 2;
            mDrawable.setBounds(left, top, left + contentWidth, top + contentHeight);
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable == null) {
                return;
            }
            // Level 0 (LEVEL_LOADING) hides the indicator. It draws only once progress has
            // arrived.
            int level = mDrawable.getLevel();
            if (level > 0) {
                mDrawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
