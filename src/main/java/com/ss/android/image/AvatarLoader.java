/*
 * Loads avatar bitmaps and binds them to ImageViews, either as the image or as the background.
 * bindAvatar first checks an in-memory cache keyed by URL. On a miss it shows a default and queues
 * the URL on a MultiAsyncLoader, whose proxy runs loadAvatar on a worker to find or download the
 * file, decode it and shape it with an AvatarMaker, then passes the bitmap to onAvatarLoaded. Each
 * view's tag holds the URL it still waits for and is cleared once the view is filled, so a late
 * result only lands on views still waiting for that URL. resume, pause and stop drive the loader's
 * lifecycle.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bytedance.common.util.JellyBeanV16Compat;
import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.LRUWeakCache;
import com.ss.android.common.load.MultiAsyncLoader;
import com.ss.android.image.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class AvatarLoader {

    static final String TAG = "AvatarLoader";
    /**
     * 512000 bytes (500 × 1024), passed as the size argument of every downloadImage call.
     */
    public static final int MAX_SIZE = 500 * 1024;
    protected MultiAsyncLoader<String, ImageInfo, Void, ImageView, Bitmap> mAvatarLoader;
    protected MultiAsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap> mAvatarProxy;
    /**
     * Created with 32 and shrunk with 8 on pause; only onAvatarLoaded puts bitmaps into it.
     */
    protected LRUWeakCache<String, Bitmap> mAvatarCache;
    private final BaseImageManager mImageMgr;
    private final int mDefaultAvatar;
    private final int mMaxDimen;
    private final boolean mSetOnBg;
    private final TaskInfo mTaskInfo;
    private final AvatarMaker mAvatarMaker;
    Callback mCallback;
    private Drawable mDefaultDrawable;
    /**
     * Taken from the view on each bindAvatar call and shared by the whole loader. It therefore
     * holds the background of the most recently bound view, not necessarily that of the view later
     * given a default.
     */
    private Drawable mOriginBgDrawable;
    /**
     * Cleared by stop and set again by resume; while false, finished loads are dropped without
     * being cached or shown.
     */
    boolean mAlive;
    boolean mActive;
    /**
     * Read on the worker thread in loadAvatar, hence volatile; when false, missing files are not
     * downloaded.
     */
    volatile boolean mNetworkUp;
    private boolean mIsNight;

    /**
     * Resolves to the AvatarMaker overload with a null maker, so decoded bitmaps are used without
     * rounding.
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, final int maxDimen) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimen, false, null);
    }

    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, final int maxDimen,
                        final int roundRadius) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimen, false, roundRadius, false);
    }

    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, final int maxDimen,
                        final boolean setOnBg, final int roundRadius) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimen, setOnBg, roundRadius, false);
    }

    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, final int maxDimen,
                        final boolean setOnBg, final int roundRadius, final boolean circleAvatar) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimen, setOnBg, new RoundedAvatarMaker(roundRadius, circleAvatar));
    }

    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, final int maxDimen,
                        final boolean setOnBg, final int roundRadius, final boolean circleAvatar,
                        final int threadCount, final int remainTaskCount) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimen, setOnBg, new RoundedAvatarMaker(roundRadius, circleAvatar),
                threadCount, remainTaskCount);
    }

    /**
     * Supplies the loader defaults of 16 threads and a remainTaskCount of 2.
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, final int maxDimen,
                        final boolean setOnBg, final AvatarMaker avatarMaker) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimen, setOnBg, avatarMaker, 16, 2);
    }

    public AvatarLoader(int defaultAvatar, final TaskInfo taskInfo, final BaseImageManager imageMgr, int maxDimen,
                        boolean setOnBg, final AvatarMaker avatarMaker, int threadCount, int remainTaskCount) {
        mDefaultAvatar = defaultAvatar;
        mMaxDimen = maxDimen;
        mTaskInfo = taskInfo;
        mImageMgr = imageMgr;
        mSetOnBg = setOnBg;
        mAvatarMaker = avatarMaker;
        mAvatarCache = new LRUWeakCache<>(32);
        // Bridges the loader to this class. doInBackground runs the load off the calling thread,
        // and onLoaded receives every view queued for the same URL.
        mAvatarProxy = new MultiAsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap>() {
            @Override
            public Bitmap doInBackground(String url, ImageInfo info, Void group) {
                return loadAvatar(url, info);
            }

            @Override
            public void onLoaded(String url, ImageInfo imageInfo, Void aVoid, Collection<ImageView> objects, Bitmap bitmap) {
                onAvatarLoaded(url, imageInfo, objects, bitmap);
            }
        };
        mAvatarLoader = new MultiAsyncLoader<>(threadCount, remainTaskCount, mAvatarProxy);
        mNetworkUp = true;
        mAlive = true;
        mActive = true;
    }

    public void setDefaultDrawable(Drawable defaultDrawable) {
        mDefaultDrawable = defaultDrawable;
    }

    public void setNetworkUp(boolean networkUp) {
        mNetworkUp = networkUp;
    }

    /**
     * Shows a fallback in priority order: first a resource id above zero, resolved through
     * ImageDependManager with the night flag, then the default drawable, then the saved original
     * background. With none of them set, the view is left unchanged.
     */
    @SuppressWarnings("deprecation")
    void bindDefault(ImageView image) {
        if (mDefaultAvatar > 0) {
            if (mSetOnBg) {
                image.setBackgroundDrawable(image.getContext().getResources().getDrawable(ImageDependManager.inst().getId(mDefaultAvatar, mIsNight)));
            } else {
                image.setImageDrawable(image.getContext().getResources().getDrawable(ImageDependManager.inst().getId(mDefaultAvatar, mIsNight)));
            }
        } else if (mDefaultDrawable != null) {
            if (mSetOnBg) {
                JellyBeanV16Compat.setViewBackground(image, mDefaultDrawable);
            } else {
                image.setImageDrawable(mDefaultDrawable);
            }
        } else if (mOriginBgDrawable != null) {
            image.setBackgroundDrawable(mOriginBgDrawable);
        }
    }

    /**
     * Cancels only a pending load, detected by a non-empty String tag. It then clears the tag and
     * the image or background, so a later result cannot land on this view.
     */
    @SuppressWarnings("deprecation")
    public void unbindAvatar(final ImageView image) {
        if (image != null) {
            if (isImageWithTask(image)) {
                String url = (String) image.getTag();
                mAvatarLoader.cancelTask(url, image);
            }
            image.setTag(null);
            if (mSetOnBg) {
                JellyBeanV16Compat.setViewBackground(image, null);
            } else {
                image.setImageDrawable(null);
            }
        }
    }

    public void bindAvatar(final ImageView image, final String url) {
        bindAvatar(image, url, false);
    }

    /**
     * force skips a cache hit and reloads the bitmap from file or network.
     */
    public void bindAvatar(final ImageView image, final String url, boolean force) {
        bindAvatar(image, new ImageInfo(url, null), force);
    }

    public void bindAvatar(final ImageView image, final ImageInfo info) {
        bindAvatar(image, info, false);
    }

    /**
     * The tag is set to the URL before anything else, so a null URL leaves a null tag and only the
     * default is shown.
     */
    @SuppressWarnings("deprecation")
    private void bindAvatar(final ImageView image, final ImageInfo info, boolean force) {
        if (image == null) {
            return;
        }
        final String url = info != null ? info.mKey : null;
        mOriginBgDrawable = image.getBackground();
        image.setTag(url);
        if (url == null) {
            bindDefault(image);
            return;
        }
        Bitmap avatar = mAvatarCache.get(url);
        if (avatar != null && !force) {
            if (mSetOnBg) {
                JellyBeanV16Compat.setViewBackground(image,
                        new BitmapDrawable(image.getResources(), avatar));
            } else {
                image.setImageBitmap(avatar);
                image.setBackgroundDrawable(null);
            }
            ArrayList<ImageView> targets = new ArrayList<>();
            targets.add(image);
            if (mCallback != null) {
                mCallback.onAvatarLoaded(url, info, targets, avatar);
            }
            // Clearing the tag marks the view as filled, so an earlier load still running for it
            // will not overwrite this bitmap.
            image.setTag(null);
        } else {
            // The default stays visible until onAvatarLoaded finds this URL still in the tag.
            bindDefault(image);
            mAvatarLoader.loadData(url, info, null, image);
        }
    }

    /**
     * Looks for the file on the external path, then on the internal one. Only if both are missing
     * and the network flag is up does it call downloadImage with both directories. The decode
     * prefers the external file when it exists and bounds both dimensions by mMaxDimen. A download
     * that reports false or a null decode returns null; exceptions are logged and other throwables
     * are swallowed.
     */
    Bitmap loadAvatar(final String url, final ImageInfo info) {
        try {
            final String imageUrl = mImageMgr.getImagePath(url);
            final String interImageUrl = mImageMgr.getInternalImagePath(url);
            final File imageFile = new File(imageUrl);
            final File interImageFile = new File(interImageUrl);
            boolean fileExists = imageFile.isFile() || interImageFile.isFile();
            if (!fileExists && mNetworkUp) {
                final String imageDir = mImageMgr.getImageDir(url);
                final String imageName = mImageMgr.getImageName(url);
                final String interImageDir = mImageMgr.getInternalImageDir(url);
                fileExists = ImageDependManager.inst().downloadImage(
                        null, MAX_SIZE, info.mUri, info.mUrlList, imageDir, interImageDir, imageName, null, mTaskInfo);
            }
            if (fileExists) {
                // A fresh check is needed because the download may have just created the external
                // file.
                final File imageFile2 = new File(imageUrl);
                Bitmap orig = BitmapUtils.getBitmapFromSD(imageFile2.isFile() ? imageUrl : interImageUrl, mMaxDimen, mMaxDimen);
                if (orig != null) {
                    if (mAvatarMaker != null) {
                        return mAvatarMaker.makeAvatar(orig);
                    }
                    return orig;
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "loadAvatar exception " + e);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The callback hears every result, including a null bitmap from a failed load, before the null
     * checks return.
     */
    void onAvatarLoaded(final String url, final ImageInfo info, final Collection<ImageView> targets, final Bitmap avatar) {
        if (!mAlive) {
            return;
        }
        if (mCallback != null) {
            mCallback.onAvatarLoaded(url, info, targets, avatar);
        }
        if (url == null || targets == null || avatar == null) {
            return;
        }
        if (avatar != null) {
            mAvatarCache.put(url, avatar);
        }
        // Only views whose tag still equals this URL are filled; a view rebound to another URL or
        // already filled keeps its content.
        for (ImageView image : targets) {
            if (url.equals(image.getTag())) {
                if (mSetOnBg) {
                    image.setBackgroundDrawable(new BitmapDrawable(image.getResources(), avatar));
                } else {
                    image.setImageBitmap(avatar);
                    if (avatar != null) {
                        image.setBackgroundDrawable(null);
                    }
                }
                image.setTag(null);
            }
        }
    }

    /**
     * True only for a non-empty String tag, the mark bindAvatar leaves on a view that still waits
     * for a load.
     */
    public static boolean isImageWithTask(ImageView view) {
        if (view == null)
            return false;
        final Object tag = view.getTag();
        if (!(tag instanceof String))
            return false;
        return !StringUtils.isEmpty((String) tag);
    }

    public static class RoundedAvatarMaker implements AvatarMaker {

        private final int mRadius;
        private final boolean mCircular;

        public RoundedAvatarMaker(final int radius) {
            this(radius, false);
        }

        public RoundedAvatarMaker(final int radius, boolean circular) {
            mRadius = radius;
            mCircular = circular;
        }

        /**
         * A radius of zero or less returns the bitmap unchanged. Otherwise the circular flag picks
         * makeCircularBitmap or makeRoundedBitmap with that radius.
         */
        @Override
        public Bitmap makeAvatar(Bitmap orig) {
            if (mRadius > 0) {
                if (mCircular) {
                    return BaseImageManager.makeCircularBitmap(orig, mRadius);
                }
                return BaseImageManager.makeRoundedBitmap(orig, mRadius);
            }
            return orig;
        }

    }

    public interface AvatarMaker {
        Bitmap makeAvatar(Bitmap orig);
    }

    public void setNight(boolean isNight) {
        mIsNight = isNight;
    }

    public void resume() {
        mAlive = true;
        mActive = true;
        mAvatarLoader.resume();
    }

    public void pause() {
        mActive = false;
        mAvatarLoader.pause();
        mAvatarCache.shrink(8);
    }

    /**
     * Marks the loader as not alive so results are dropped, stops the loader and marks the shared
     * TaskInfo canceled; resume makes it alive again.
     */
    public void stop() {
        mAlive = false;
        mAvatarLoader.stop();
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }

    public void invalitdate() {
        if (mAvatarLoader != null) {
            mAvatarLoader.invalidate();
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onAvatarLoaded(String url, ImageInfo info, Collection<ImageView> targets, Bitmap avatar);
    }

}
