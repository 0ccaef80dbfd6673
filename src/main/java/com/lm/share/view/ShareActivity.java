/*
 * Shows a progress screen while a video for sharing is made, then hands the result to a share
 * target. initViews reads the pending ShareParams from the ShareRequest holder, starts the video
 * maker through ShareManager, and starts a main-looper TimedHandler whose ticks drive progressView
 * and contentText. The timer creeps toward a temporary cap while work runs; generatorListener and
 * resourceListener raise the cap to 100 once the video, and for some targets the share URL, is
 * ready. Reaching 100 opens the share dialog, whose choice copies the file if needed, sets the
 * activity result and launches the share before finishing. Close and back set the result and
 * finish; failures stop the timer and show an error in place.
 */
package com.lm.share.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.contants.Constants;
import com.lm.components.share.a.BaseShareActivity;
import com.lm.components.share.log.ShareLog;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils;
import com.lm.share.R;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareLauncher;
import com.lm.share.ShareManager;
import com.lm.share.ShareParams;
import com.lm.share.ShareSdk;
import com.lm.share.ShareRequest;
import com.lm.share.ShareResourceGenerator;
import com.lm.share.helper.FileUtil;
import com.lm.share.pojo.ShareAppType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ShareActivity extends BaseShareActivity {
    /**
     * Result record for a finished share; setShareResult fills one from this activity's fields on
     * success, with reportDisabled copied from shareParams.showResultPage.
     */
    public static final class ShareResult {
        public String videoPath;
        public String shareUrl;
        public String localVideoPath;

        public Bitmap coverBitmap;
        public boolean reportDisabled;
        public long mEffectId;
    }

    /**
     * True for a silent save (shareStatus.isSilent); it selects the save-only path in initViews,
     * the "saved" success text, and opening the other app instead of sharing.
     */
    boolean isDirectSave;
    private String localVideoPath;
    ImageView loadingStatusView;
    RelativeLayout progressContainer;
    ShareProgressView progressView;
    TextView contentText;
    ImageView closeButton;
    private ShareParams.ShareStatus videoParams;

    int progressStep;
    /**
     * Grows by progressStep on each tick until it reaches maxProgress; it is also what
     * setShareResult checks for 100.
     */
    int mProgress;
    /**
     * Created in initViews on the main looper, so ticks and the runnables posted below run on the
     * UI thread; it stays null if initViews finished early.
     */
    TimedHandler progressTimer;
    boolean hideStatusBar;
    ShareParams shareParams;
    private static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
    ShareResourceGenerator resourceGenerator;
    Bitmap mBitmap;
    ShareAppType shareType = ShareAppType.SYSTEM_DEFAULT;

    String videoPath;
    String shareUrl;
    Bitmap coverBitmap;

    /**
     * A cap of exactly 100 means "finish and show the dialog"; any lower cap is only a holding
     * point where the timer slows down.
     */
    int maxProgress = 100;

    TimedHandler.TimerListener timerCallback = new TimedHandler.TimerListener() {
        @Override
        public final void onTick() {
            // Example with a first cap of 67 and step 1: ticks go 1, 2, …, 67; that tick takes the
            // second branch, which holds at 67 and restarts with cap 90 and step 1 at the 1000
            // period, so progress climbs one point per tick to 90 and is then reset to 90 on every
            // tick until a listener raises the cap to 100.
            mProgress += progressStep;
            // Only a cap of 100 completes; overshoot such as 99 + 3 = 102 is clamped back to 100.
            if (mProgress >= maxProgress && maxProgress == 100) {
                mProgress = maxProgress;
                progressTimer.cancel();
                if (mProgress >= 100) {
                    final ShareActivity shareActivity = ShareActivity.this;
                    // Posted to the main looper, so when ticks run there it executes after this
                    // tick's own label update below, letting the success text replace the "100%"
                    // label.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            // The user may have closed the screen between the tick and this post.
                            if (shareActivity.isFinishing()) {
                                return;
                            }
                            if (shareActivity.contentText != null) {
                                if (shareActivity.isDirectSave) {
                                    shareActivity.contentText.setText(shareActivity.getString(R.string.str_video_save_succ));
                                } else {
                                    shareActivity.contentText.setText(shareActivity.getString(R.string.str_video_make_succ));
                                }

                                ShareDialogHelper.showShareDialog(shareActivity, shareActivity.shareType, new ShareDialogHelper.ShareDialogCallback() {
                                    @Override
                                    public final void onShare(ShareAppType type) {
                                        ShareActivity current = shareActivity;

                                        // The type picked in the dialog only decides whether the
                                        // file is copied into the public save folder; the share
                                        // below still uses current.shareType.
                                        boolean canShareAsync;
                                        if (type.getShareStrategy() == ShareStrategy.TOKEN ||
                                                type.getShareStrategy() == ShareStrategy.SYSTEM ||
                                                current.isDirectSave ||
                                                (type == ShareAppType.HOTSOON)) {
                                            canShareAsync = true;
                                        } else {
                                            canShareAsync = false;
                                        }

                                        if (canShareAsync && !TextUtils.isEmpty(current.videoPath)) {
                                            // 拷贝一份到保存目录下
                                            String savePath = FileStorage.getSavePath();
                                            DirUtils.ensureDirectory(savePath, false);
                                            // The copy keeps the source's base name, e.g. a
                                            // temporary .../abc.mp4 becomes savePath/abc.mp4.
                                            String targetPath = savePath + File.separator + FileUtils.getBaseName(current.videoPath);
                                            // When the video already sits in the save folder no
                                            // copy is made, and only FRIEND_CIRCLE has it scanned
                                            // into the media store again.
                                            if (!current.videoPath.equals(targetPath)) {
                                                File targetFile = new File(targetPath);
                                                if (!targetFile.exists() || targetFile.length() < 0L) {
                                                    String dest = copyFile(current.videoPath, targetPath);
                                                    // 调用MediaScanner
                                                    FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, dest);
                                                    // From here on videoPath points at the copy, so the
                                                    // share and the activity result use it.
                                                    current.videoPath = dest;
                                                }
                                            } else if (type == ShareAppType.FRIEND_CIRCLE) {
                                                FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, targetPath);
                                            }
                                        }
                                        // The URL built in resourceListener, or null if none was
                                        // built, travels to the share target as extraData.
                                        String shareUrl = current.shareUrl;
                                        // mProgress is 100 whenever this dialog is showing, so
                                        // success here depends only on the share type.
                                        current.setShareResult();
                                        current.shareParams.extraData = shareUrl;
                                        // Silent save shares nothing; it just opens the other app
                                        // and closes this screen.
                                        if (current.isDirectSave) {
                                            launchWeixin(current, current.shareType);
                                            current.finish();
                                        } else {
                                            // Both branches fill the same params and call
                                            // shareDirect; only the non-SINA_WEIBO branch reports
                                            // the click.
                                            if (current.shareType == ShareAppType.SINA_WEIBO) {
                                                current.shareParams.imagePath = current.videoPath;
                                                current.shareParams.mTargetUrl = current.shareUrl;
                                                current.shareParams.setActivity(current);
                                                current.shareParams.thumbnail = current.coverBitmap;
                                                ShareLauncher.shareDirect(current.shareParams);
                                                current.finish();
                                            } else {
                                                current.shareParams.imagePath = current.videoPath;
                                                current.shareParams.mTargetUrl = current.shareUrl;
                                                current.shareParams.setActivity(current);
                                                current.shareParams.thumbnail = current.coverBitmap;
                                                ShareLauncher.shareDirect(current.shareParams);
                                                reportClick(current.shareType.getShareWhere(), "share", current.shareParams.showResultPage);
                                                current.finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public final void onCancel() {
                                        // Dismissing the dialog ends the screen without calling
                                        // setShareResult.
                                        shareActivity.finish();
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (mProgress >= maxProgress && maxProgress < 100) {
                // Temporary cap reached: hold there and switch to one point per tick at the 1000
                // period toward 90; once at 90, each tick pushes to 91 and lands back here, so
                // progress waits at 90.
                progressTimer.cancel();
                mProgress = maxProgress;
                maxProgress = 90;
                progressStep = 1;
                progressTimer.startRepeating(0, 1000);
            }
            // Runs on every tick, including the one that reaches 100 and the holding ticks at 90.
            String progressValue = String.valueOf(mProgress) + "%";
            progressView.setUpProgress(mProgress);

            contentText.setText(getString(R.string.str_video_recording) + progressValue);
        }
    };

    public ShareActivity() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final int getContentLayout() {
        return R.layout.activity_lm_share;
    }

    @Override
    protected void onDestroy() {
        // Only the reference is dropped; the listeners check isFinishing themselves when late
        // callbacks arrive.
        if (resourceGenerator != null) {
            ShareLog.i("ShareResourceGenerator", "cancel generate");
            resourceGenerator = null;
        }
        // 参数缺失时页面在创建计时器前就已结束
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private static int randomStartProgress() {
        // Cap for the slow first phase: nextInt(15) yields 0 to 14, so the cap is 60 to 74
        // inclusive.
        return (new Random()).nextInt(15) + 60;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns dest after copying src there, or null when the copy throws IOException.
     */
    static String copyFile(String src, String dest) {
        try {
            FileUtils.copyFile(new File(src), new File(dest));
            return dest;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends one reporter event carrying the given action word, such as "back", "cancel" or the one
     * used when opening the other app.
     */
    static void reportWechatAction(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        ShareSdk.provider.getReporter().reportEvent("share_video_to_wechat", params);
    }

    /**
     * Nothing is reported when report is true; most callers pass shareParams.showResultPage, while
     * launchWeixin passes false and so always reports.
     */
    static void reportClick(String enterFrom, String click, boolean report) {
        if (report) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("click", click);
        params.put("enter_from", enterFrom);
        ShareSdk.provider.getReporter().reportEvent("click_video_share_popup_page", params);
    }

    /**
     * Builds a generator config from the finished videoPath and re-applies the SDK strategy for
     * shareType; the new generator reports through resourceListener, which builds shareUrl and
     * releases the timer.
     */
    final void startResourceGenerate() {
        ShareResourceGenerator.Builder builder = new ShareResourceGenerator.Builder();
        builder.reset();
        builder.setVideoPath(videoPath);
        builder.prepare();
        ShareManager.setSdkStrategy(shareType);
        resourceGenerator = new ShareResourceGenerator(builder.config);
        resourceGenerator.setCallback(resourceListener);
    }

    /**
     * Success needs progress to have reached 100 and a type other than HOTSOON; the result code is
     * 1 either way, and only success attaches an Intent.
     */
    final void setShareResult() {
        boolean succ = true;
        if (mProgress < 100 || (shareType == ShareAppType.HOTSOON)) {
            succ = false;
        }
        if (succ) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ShareResult result = new ShareResult();
            result.coverBitmap = coverBitmap;
            result.videoPath = videoPath;
            result.shareUrl = shareUrl;
            result.localVideoPath = localVideoPath;
            result.reportDisabled = shareParams.showResultPage;
            result.mEffectId = shareParams.mEffectId;
            intent.putExtras(bundle);
            setResult(1, intent);
        } else {
            setResult(1, null);
        }
    }

    final void showMakeFailed() {
        // Posted to the main looper so the timer and views are touched on the UI thread, whichever
        // thread reports the failure; the ring turns red and the failure text replaces the
        // progress label.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                progressTimer.cancel();
                contentText.setText(getString(R.string.str_video_make_fail));
                progressView.setProgressCircleColor(Color.parseColor("#FF5A5A"));
            }
        });
    }

    /**
     * Opens the app whose package is WEIXIN_PACKAGE_NAME when the package manager has a launch
     * intent for it; if it has none, nothing starts, but both events are still reported.
     */
    public static void launchWeixin(Activity activity, ShareAppType shareType) {
        reportWechatAction("go_to_wechat");
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE_NAME);
        if (intent != null) {
            activity.startActivity(intent);
        }
        reportClick(shareType.getShareWhere(), "gotoweixin", false);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // Back is consumed and handled like the close button.
        if (i == KeyEvent.KEYCODE_BACK) {
            // The result is set before finish so the caller receives it; the back event is
            // consumed and not passed on.
            setShareResult();
            finish();
            if (isDirectSave) {
                reportWechatAction("back");
            }
            reportClick(shareType.getShareWhere(), "cancel", shareParams.showResultPage);
            return true;
        } else {
            return super.onKeyDown(i, event);
        }
    }

    @Override
    protected void onPause() {
        // Turns off the transition animation whenever the screen is paused or leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * Receives the share resources made by the generator from startResourceGenerate and turns them
     * into shareUrl.
     */
    ShareResourceGenerator.GeneratorCallback resourceListener = new ShareResourceGenerator.GeneratorCallback() {
        @Override
        public final void onGenerated(Bitmap bitmap, String videoUrl, String coverUrl, int width, int height) {
            // Callbacks that arrive after the screen is closing, or before the views exist, are
            // dropped.
            if (isFinishing() || progressView == null) {
                return;
            }
            coverBitmap = bitmap;
            String appId = shareParams.shareSource;
            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(coverUrl)) {
                // Keeps only what follows the marker: ".../v/abc" gives "abc". Without the marker
                // indexOf returns -1, so the substring starts at index 2.
                String strippedVideo = videoUrl.substring(videoUrl.indexOf("/v/") + 3, videoUrl.length());
                String strippedCover = coverUrl.substring(coverUrl.indexOf("/p/") + 3, coverUrl.length());
                StringBuilder url = new StringBuilder();
                // Example: shareSource "S", video "abc", cover "def" at 720x1280 gives
                // S?url=abc&cover=def&w=720&h=1280, plus &n= and the encoded tag when a tag is
                // set.
                url.append(appId);
                url.append("?url=");
                url.append(strippedVideo);
                url.append("&cover=");
                url.append(strippedCover);
                url.append("&w=");
                url.append(String.valueOf(width));
                url.append("&h=");
                url.append(String.valueOf(height));
                String tag = shareParams.shareTag;
                if (!TextUtils.isEmpty(tag)) {
                    url.append("&n=");
                    url.append(StringUtils.encode(tag));
                }
                shareUrl = url.toString();
            } else {
                ShareLog.d("ShareActivity", "videoUrl or coverUrl is null");
            }
            // Only a built URL releases the timer toward 100; otherwise progress keeps waiting
            // below 100.
            if (!TextUtils.isEmpty(shareUrl)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Fast finish: 5 points per tick up to 100, e.g. 90, 95, 100, which then
                        // opens the share dialog.
                        progressTimer.cancel();
                        maxProgress = 100;
                        progressStep = 5;
                        progressTimer.startRepeating(0, 30);
                    }
                });
            }
        }

        @Override
        public final void onGenerateFailed() {
            ShareLog.i("ShareActivity", "get share video url failed");
            showMakeFailed();
        }
    };
    /**
     * Receives the result of the video maker started by startGenerator.
     */
    VideoMakeListener generatorListener = new VideoMakeListener() {
        @Override
        public final void onVideoMade(final String finishedPath) {
            if (isFinishing()) {
                return;
            }
            // Posted so videoPath and the timer change on the UI thread, where the ticks also run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    videoPath = finishedPath;
                    // A share URL is generated first for FRIEND_CIRCLE with the SDK strategy
                    // (outside silent save), or for any type ShareManager can share in app; other
                    // types hide the progress ring and jump straight to 100.
                    boolean isSDK = shareType == ShareAppType.FRIEND_CIRCLE
                            && !isDirectSave
                            && shareType.getShareStrategy() == ShareStrategy.SDK;

                    if (isSDK) {
                        startResourceGenerate();
                    } else if (!ShareManager.Holder.INSTANCE.canShareInApp(shareType)) {
                        progressContainer.setVisibility(View.INVISIBLE);
                        progressTimer.cancel();
                        maxProgress = 100;
                        progressStep = 5;
                        progressTimer.startRepeating(0, 30);
                    } else {
                        ShareLog.i("ShareActivity", "Composerlsn, mShareVideoFilePath:" + videoPath);
                        startResourceGenerate();
                    }
                }
            });
        }

        @Override
        public final void onMakeFailed() {
            showMakeFailed();
        }
    };

    @Override
    public final void initViews(Bundle bundle) {
        // Params come from the shared ShareRequest holder rather than the Intent; without them the
        // screen finishes at once and no timer is created.
        shareParams = ShareRequest.ShareRequestHolder.instance.shareParams;
        if (shareParams != null) {
            shareType = shareParams.appType;
            ShareManager.setSdkStrategy(shareType);
            videoParams = shareParams.shareStatus;
            if (videoParams != null) {
                isDirectSave = videoParams.isSilent;
            }
        }

        if (shareParams == null) {
            finish();
        } else {
            progressContainer = findViewById(R.id.share_progress_container);
            closeButton = findViewById(R.id.iv_share_generator_close);
            loadingStatusView = findViewById(R.id.iv_share_generator_loading_status);
            progressView = findViewById(R.id.pb_share_generator_progress);
            contentText = findViewById(R.id.tv_share_generator_content);
            closeButton.setOnClickListener(closeClickListener);

            // Saved state takes priority over the launching Intent's extras for hide_status_bar.
            if (bundle != null) {
                hideStatusBar = bundle.getBoolean("hide_status_bar", false);
            } else if (getIntent().getExtras() != null) {
                hideStatusBar = getIntent().getExtras().getBoolean("hide_status_bar", false);
            }

            mBitmap = ShareSdk.provider.getShareBitmap();
            progressTimer = new TimedHandler(Looper.getMainLooper(), timerCallback);

            // Both silent-save branches return early, so the fullscreen flags at the end are
            // applied only on the normal share path.
            if (isDirectSave) {
                localVideoPath = videoParams.targetName;
                // A new file is made when the video is internal with no target name, or is long;
                // otherwise the existing targetName file is treated as already saved.
                if ((!shareParams.shareStatus.isExternal && TextUtils.isEmpty(localVideoPath)) || shareParams.shareStatus.isLongVideo) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.US).format(new Date(System.currentTimeMillis()));
                    // Timestamp is local time down to the second, 14 digits, so two saves within
                    // one second get the same name.
                    String videoName = "faceu_" + timeStamp;
                    ShareRequest instance = ShareRequest.ShareRequestHolder.instance;
                    String path;
                    if (instance.shareParams != null) {
                        // The output directory is the request's pageName, or an empty path when
                        // the holder has no params.
                        path = instance.shareParams.pageName;
                    } else {
                        path = "";
                    }
                    DirUtils.ensureDirectory(path, false);
                    String targetPath = path + "/" + videoName + ".mp4";
                    File file = new File(targetPath);
                    startGenerator(file);
                    progressTimer.cancel();
                    // The video maker is still running, so progress creeps one point per tick
                    // toward a random cap of 60 to 74.
                    maxProgress = randomStartProgress();
                    progressStep = 1;
                    progressTimer.startRepeating(0, 90);
                    return;
                } else {
                    videoPath = localVideoPath;
                    progressTimer.cancel();
                    maxProgress = 100;
                    // Nothing to generate: step 3 at the 20 period reaches 100 in 34 ticks (33 × 3
                    // = 99, then 102 clamped).
                    progressStep = 3;
                    progressTimer.startRepeating(0, 20);
                    return;
                }
            } else if (TextUtils.isEmpty(videoPath)) {
                File videoFile = FileUtil.createTempFile(Constants.VOLATILE_CACHE_DIR, ".mp4");
                startGenerator(videoFile);
                progressTimer.cancel();
                maxProgress = randomStartProgress();
                progressStep = 1;
                progressTimer.startRepeating(0, 90);
            }
            if (hideStatusBar) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Hands the target file, the share bitmap and the shareStatus fields to ShareManager; results
     * come back through generatorListener.
     */
    private void startGenerator(File targetFile) {
        ShareManager.Holder.INSTANCE.dispatchShareResult(generatorListener, videoParams.targetName, targetFile, mBitmap, videoParams.targetPackage, videoParams.isLocalShare, videoParams.attemptCount, videoParams.sourceType, videoParams.isCompleted);
    }

    /**
     * Same outcome as the back key: result set, cancel reported, screen finished.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (isDirectSave) {
                reportWechatAction("cancel");
            }
            setShareResult();
            reportClick(shareType.getShareWhere(), "cancel", shareParams.showResultPage);
            finish();
        }
    };

    /**
     * Callbacks from the video maker; onVideoMade receives the finished file's path.
     */
    public interface VideoMakeListener {
        void onMakeFailed();

        void onVideoMade(String str);
    }

    /** What the app's video maker reports: finished, or failed with a message. */
    public interface VideoCallback {
        void onFinished();

        void onError(String message);
    }

}
