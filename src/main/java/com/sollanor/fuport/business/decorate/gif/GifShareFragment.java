/*
 * Lets the user pick a platform from a ChooseShareLayout and shares the GIF whose path the parent
 * fragment's GifFactory emits. A click calls shareToPlatform, which subscribes to that observable.
 * For the video type it first turns a frame of videoPath into a thumbnail through thumbnailTask.
 * It then opens ShareDialogHelper with a GifShareCallback carrying the path and thumbnail.
 * gifFactory and videoPath must be set, by onViewReady or by the Activity overload, before
 * shareToPlatform(int) runs; onDestroy releases the cached thumbnail and the subscription, and
 * lastShareType goes back in the result.
 */
package com.sollanor.fuport.business.decorate.gif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Pair;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ReactiveTask;
import com.sollanor.fuport.common.ffmpeg.FFmpegTools;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.activity.DecorateFragment;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareLauncher;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;


import java.io.File;
import java.io.IOException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class GifShareFragment extends DecorateFragment {
    /**
     * Directory under which thumbnailTask writes the extracted frame as a PNG.
     */
    static final String sharePathPrefix = Constants.VOLATILE_CACHE_DIR + "/";
    /**
     * Platform code compared with the type passed to shareToPlatform to decide whether a thumbnail
     * is needed.
     */
    public static int TYPE_VIDEO = 1;
    ChooseShareLayout shareLayout;
    String effectName;
    GifFactory gifFactory;
    String videoPath;
    boolean speedType;
    ShareAppType[] shareTypes;
    Disposable shareDisposable;

    /**
     * Scaled frame, built once and reused by later shares; it goes into each GifShareCallback and
     * is recycled in onDestroy.
     */
    Bitmap thumbnail;

    /**
     * Code of the last clicked platform, or -1 when none was clicked; doFinish puts it in the
     * result.
     */
    int lastShareType = -1;


    // properties for checking installed state
    Boolean wechatInstalled;
    Boolean qqInstalled;
    Boolean weiboInstalled;

    /**
     * Set only by the Activity overload of shareToPlatform; GifShareCallback uses it when
     * getActivity() returns null.
     */
    Activity mActivity;

    /**
     * The platform list is held in a field rather than the Bundle; the name, video path and speed
     * flag are read back from the arguments in onViewReady.
     */
    public static GifShareFragment newInstance(String videoPath, String name, boolean speedType, ShareAppType... appTypes) {
        GifShareFragment fragment = new GifShareFragment();
        fragment.shareTypes = appTypes;
        Bundle args = new Bundle();
        args.putString("key_effect_name", name);
        args.putString("video_path", videoPath);
        args.putBoolean("key_speed_type", speedType);
        args.putInt("fufragment:reqcode", 1001);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_gif_share;
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        qqInstalled = AppUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq");
        wechatInstalled = AppUtils.isPackageInstalled(getActivity(), "com.tencent.mm");
        weiboInstalled = AppUtils.isPackageInstalled(getActivity(), "com.sina.weibo");
        if (getArguments() != null) {
            effectName = getArguments().getString("key_effect_name");
            videoPath = getArguments().getString("video_path");
            speedType = getArguments().getBoolean("key_speed_type");
        }
        // A parent that is not a GifFactory fails here at once with an IllegalStateException; a
        // null parent passes the cast and leaves gifFactory null.
        try {
            gifFactory = (GifFactory) getParentFragment();
        } catch (ClassCastException exception) {
            throw new IllegalStateException("FragmentGifShare parent must implements IGifFactory interface");
        }
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(R.color.transparent);
        }
        // A tap that reaches the root view closes the fragment.
        rootView.setOnClickListener(closeClickListener);

        shareLayout = rootView.findViewById(R.id.choose_share_layout);
        // The offered platforms are fixed here; the appTypes given to newInstance do not affect
        // this list.
        shareLayout.setShareAppTypes(new ShareAppType[]{ShareAppType.INSTAGRAM, ShareAppType.FACEBOOK, ShareAppType.TWITTER, ShareAppType.LINE, ShareAppType.WHATS_APP, ShareAppType.SYSTEM_DEFAULT});
        shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.OnShareItemClickListener() {
            @Override
            public void onItemClick(ShareAppType type) {
                // Each click starts a new share, stores the code in the camera prefs under
                // decorate_share_icon_type and records it for the result.
                shareDisposable = shareToPlatform(type.getType());
                SettingsStore.CameraPrefs.INSTANCE.setInt("decorate_share_icon_type", type.getType());
                lastShareType = type.getType();
                shareLayout.onResume();
            }
        });

        shareLayout.setShowStateChangeLsn(new ChooseShareLayout.ShowStateListener() {
            @Override
            public void onShowStateChanged(boolean show) {
                // Hiding the panel, by any means, finishes the fragment.
                if (!show) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the latest subscription keeps the consumers from opening a dialog after the
        // fragment is gone.
        if (shareDisposable != null) {
            shareDisposable.dispose();
        }
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    /**
     * Copies filepath to a new .gif in FileStorage's save path, with a name generated from
     * GlobalConfig.delayTime. Returns the new path, or null when the copy throws IOException.
     */
    static String copyToGifFile(String filepath) {
        String target = null;
        if (TextUtils.isEmpty(target)) {
            String gifFileName = FileStorage.generateFileNameWithId(GlobalConfig.delayTime);
            String targetDirPath = FileStorage.getSavePath();
            DirUtils.ensureDirectory(targetDirPath, false);
            target = targetDirPath + "/" + gifFileName + ".gif";
        }
        try {
            FileUtils.copyFile(new File(filepath), new File(target));
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shares straight from the decorate page, without this fragment being shown: the caller gives
     * what onViewReady would read, and the activity GifShareCallback falls back to.
     */
    public Disposable shareToPlatform(Activity activity, String videoPath, String effectName, boolean speedType, GifFactory factory, int type) {
        mActivity = activity;
        this.videoPath = videoPath;
        this.effectName = effectName;
        this.speedType = speedType;
        gifFactory = factory;
        return shareToPlatform(type);
    }

    /**
     * Returns the subscription for one share; disposing it drops the pending result. Both branches
     * deliver on the main thread and cancel the timer handler on success, error or disposal.
     */
    public Disposable shareToPlatform(final int type) {
        final TimedHandler handler = new TimedHandler(Looper.getMainLooper(), new TimedHandler.TimerListener() {
            @Override
            public void onTick() {
            }
        });
        // One-shot timer with an empty tick, cancelled by every outcome below.
        handler.startOnce(1000L);
        Action onFinish = new Action() {
            @Override
            public void run() {
                handler.cancel();
            }
        };
        Consumer errCon = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handler.cancel();
                // Any error in the GIF or thumbnail stream ends in this failure message, and no
                // dialog opens.
                showMessage("分享失败", -34182, 2000, 0);
            }
        };
        Consumer sharePathCon = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                String spath = (String) o;
                handler.cancel();
                // Chained comparisons map the code to its ShareAppType; a code matching none of
                // them yields SYSTEM_DEFAULT.
                ShareAppType appType = type == ShareAppType.QQ_ZONE.getType() ? ShareAppType.QQ_ZONE :
                        type == ShareAppType.MEIPA.getType() ? ShareAppType.MEIPA :
                                type == ShareAppType.SINA_WEIBO.getType() ? ShareAppType.SINA_WEIBO :
                                        type == ShareAppType.HOTSOON.getType() ? ShareAppType.HOTSOON :
                                                type == ShareAppType.WE_CHAT.getType() ? ShareAppType.WE_CHAT :
                                                        type == ShareAppType.FRIEND_CIRCLE.getType() ? ShareAppType.FRIEND_CIRCLE :
                                                                type == ShareAppType.QQ.getType() ? ShareAppType.QQ :
                                                                        type == ShareAppType.FACEBOOK.getType() ? ShareAppType.FACEBOOK :
                                                                                type == ShareAppType.TWITTER.getType() ? ShareAppType.TWITTER :
                                                                                        type == ShareAppType.INSTAGRAM.getType() ? ShareAppType.INSTAGRAM :
                                                                                                type == ShareAppType.LINE.getType() ? ShareAppType.LINE :
                                                                                                        type == ShareAppType.WHATS_APP.getType() ? ShareAppType.WHATS_APP :
                                                                                                                type == ShareAppType.DOUYIN.getType() ? ShareAppType.DOUYIN : ShareAppType.SYSTEM_DEFAULT;
                // The dialog opens only if ShareLauncher deems the platform available; otherwise
                // the emission is dropped silently. thumbnail may still be null here if no video
                // share built one.
                if (!ShareLauncher.isShareUnavailable(appType, getActivity())) {
                    ShareDialogHelper.show(getActivity(), appType, new GifShareCallback(GifShareFragment.this, spath, appType, thumbnail));
                }
            }
        };
        Consumer thumbCon = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // pair.first is the GIF path to share, pair.second the PNG frame written by
                // thumbnailTask.
                Pair<String, String> pair = (Pair<String, String>) o;
                handler.cancel();
                String path = pair.second;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds only the size is read and the call returns null; if the
                // file cannot be decoded the sizes are -1, and the small-image branch runs.
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                final int destWidth = 240;
                final int destHeight = 240;
                int actWidth = options.outWidth;
                int actHeight = options.outHeight;
                if (actWidth > destWidth || actHeight > destHeight) {
                    // The longer side sets the sample size: a 1920x1080 frame gives 1920/240 = 8
                    // and decodes at about 240x135; a 1080x1920 frame also gives 8, about 135x240.
                    float dimenScale = actWidth >= actHeight ? (actWidth / (float) destWidth) : (actHeight / (float) destHeight);
                    if (dimenScale <= 0) {
                        dimenScale = 1f;
                    }
                    options.inJustDecodeBounds = false;
                    // The float is truncated, so 5.33 becomes 5, and the decoder may lower it
                    // further to a power of two, so the decoded bitmap can still exceed 240.
                    options.inSampleSize = (int) dimenScale;
                    bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap != null) {
                        actWidth = bitmap.getWidth();
                        actHeight = bitmap.getHeight();
                        // Rescales the decoded size so the longer side is exactly 240 and the
                        // other keeps the ratio, e.g. 320x180 gives 240x135, then passes that size
                        // to cropBitmap.
                        if (actWidth >= actHeight) {
                            actHeight = (int) (actHeight / (actWidth / (float) destWidth));
                            actWidth = destWidth;
                        } else {
                            actWidth = (int) (actWidth / (actHeight / (float) destHeight));
                            actHeight = destHeight;
                        }
                        bitmap = BitmapUtil.cropBitmap(bitmap, true, actWidth, actHeight);
                    }
                } else {
                    // Frames already within 240x240 are decoded at full size.
                    bitmap = BitmapFactory.decodeFile(path);
                }
                // Cached so later video shares skip this work.
                thumbnail = bitmap;
                ShareAppType appType = type == ShareAppType.QQ_ZONE.getType() ? ShareAppType.QQ_ZONE :
                        type == ShareAppType.MEIPA.getType() ? ShareAppType.MEIPA :
                                type == ShareAppType.SINA_WEIBO.getType() ? ShareAppType.SINA_WEIBO :
                                        type == ShareAppType.HOTSOON.getType() ? ShareAppType.HOTSOON :
                                                type == ShareAppType.WE_CHAT.getType() ? ShareAppType.WE_CHAT :
                                                        type == ShareAppType.FRIEND_CIRCLE.getType() ? ShareAppType.FRIEND_CIRCLE :
                                                                type == ShareAppType.QQ.getType() ? ShareAppType.QQ :
                                                                        type == ShareAppType.FACEBOOK.getType() ? ShareAppType.FACEBOOK :
                                                                                type == ShareAppType.TWITTER.getType() ? ShareAppType.TWITTER :
                                                                                        type == ShareAppType.INSTAGRAM.getType() ? ShareAppType.INSTAGRAM :
                                                                                                type == ShareAppType.LINE.getType() ? ShareAppType.LINE :
                                                                                                        type == ShareAppType.WHATS_APP.getType() ? ShareAppType.WHATS_APP :
                                                                                                                type == ShareAppType.DOUYIN.getType() ? ShareAppType.DOUYIN : ShareAppType.SYSTEM_DEFAULT;

                if (!ShareLauncher.isShareUnavailable(appType, getActivity())) {
                    ShareDialogHelper.show(getActivity(), appType, new GifShareCallback(GifShareFragment.this, pair.first, appType, thumbnail));
                }
            }
        };


        // Non-video shares, and video shares once a thumbnail exists, share the emitted path
        // directly; otherwise each path goes through thumbnailTask first.
        if (type != TYPE_VIDEO || thumbnail != null) {
            return gifFactory.getGifObservable()
                    .doFinally(onFinish)
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sharePathCon, errCon);
        }

        // flatMap with delayErrors false ends the stream on the first inner error, which then
        // reaches errCon.
        return gifFactory.getGifObservable()
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object sshare) throws Exception {
                        // The one thumbnailTask field is reused, so its payload is overwritten
                        // with each emitted GIF path before it is turned into an observable.
                        ReactiveTask<Pair<String, String>> task = thumbnailTask;
                        task.payload = (String) sshare;
                        return ReactiveTask.toObservable(task);
                    }
                }, false)
                .doFinally(onFinish)
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(thumbCon, errCon);
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishOnMainThread(true);
        }
    };

    /**
     * Grabs a full-screen frame of videoPath, saves it as a PNG under sharePathPrefix with a
     * generated name, and emits the GIF path from payload paired with that PNG path.
     */
    ReactiveTask<Pair<String, String>> thumbnailTask = new ReactiveTask<Pair<String, String>>() {
        private String thumbnailPath;

        @Override
        public void load() {
            FFmpegTools.getInstance();
            String sharePath = sharePathPrefix + FileStorage.generateFileName() + ".png";
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            BitmapUtil.saveBitmapAs(bitmap, new File(sharePath), Bitmap.CompressFormat.PNG);
            onNext(new Pair<String, String>((String) payload, sharePath));
        }

        @Override
        public void onFinish() {
            FFmpegTools.getInstance();
            FFmpegTools.cancelTask(thumbnailPath);
        }
    };

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public boolean keepsContentWhenHidden() {
        return true;
    }

    /**
     * Keeps any result data already set, adds key_last_share_type, and sets it again with the
     * current result code before the base finish.
     */
    @Override
    public void doFinish() {
        Bundle bundle = getResultData();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("key_last_share_type", lastShareType);
        setResultWithData(getResultCode(), bundle);
        super.doFinish();
    }
}
