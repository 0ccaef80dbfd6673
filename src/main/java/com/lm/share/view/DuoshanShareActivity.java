/*
 * Makes a share video from a source file, shows a simulated percentage while it works, then opens
 * a share dialog that hands the video to another app or only saves it. onCreate reads channel,
 * type and file path extras; for friend-circle SDK shares, when the com.tencent.mm version code is
 * at least 980, it first shows a ShareDialogFragment whose choice calls startGeneration, and
 * otherwise generation starts at once. shareListener receives the made file and either builds a
 * ShareResourceGenerator, whose generatorListener composes shareUrl, or jumps to completion. One
 * TimedHandler drives progressListener in phases set through mProgress, progressTarget and
 * progressStep, and reaching 100 opens the share dialog.
 */
package com.lm.share.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.contants.Constants;
import com.lm.components.share.log.ShareLog;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.AppUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.FileUtils3;
import com.lm.components.utils.StringUtils;
import com.lm.share.R;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareFlags;
import com.lm.share.ShareLauncher;
import com.lm.share.ShareManager;
import com.lm.share.ShareParams;
import com.lm.share.ShareSdk;
import com.lm.share.ShareResourceGenerator;
import com.lm.share.pojo.ShareAppType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 多闪分享
 */

public class DuoshanShareActivity extends FragmentActivity {
    /**
     * 分享的形态
     */
    private int shareType;
    /**
     * 视频路径
     */
    String localVideoPath;
    /**
     * 封面
     */
    Bitmap coverBitmap;
    /**
     * Link composed in generatorListener.onGenerated; when sharing it is copied into
     * shareData.extraData and mTargetUrl.
     */
    String shareUrl;
    /**
     * A non-empty value lets save-only mode skip making the video in startGeneration; it is also
     * copied into ShareResult.
     */
    private String cachedPath;
    /**
     * 源视频文件路径
     */
    String sourceFilePath;

    /**
     * 分享形式
     */
    ShareAppType shareAppType = ShareAppType.SYSTEM_DEFAULT;

    /**
     * 分享的相关设定
     */
    ShareParams shareData;
    /**
     * 是否隐藏状态栏
     */
    boolean hideStatusBar;
    /**
     * Provider bitmap read in onCreate and passed to ShareManager as the cover input when the
     * video is made.
     */
    Bitmap mBitmap;

    ProgressBar progressBar;
    private RelativeLayout progressContainer;
    ImageView closeButton;
    TextView statusText;


    /**
     * 调起dialog
     */
    private ShareDialogFragment popupFragment;

    ShareResourceGenerator generator;
    /**
     * 为true时生成完成后直接打开微信
     */
    boolean saveOnly;

    /**
     * 当前进度（百分比）
     */
    int mProgress;
    /**
     * End of the current progress phase: 100 is the final phase that opens the share dialog, and
     * any lower value is the slow simulated phase that then hands over to a one-per-second crawl
     * capped at 90.
     */
    int progressTarget = 100;
    /**
     * Amount added to mProgress on each tick; 1 in slow phases, 3 or 5 in finishing runs.
     */
    int progressStep;
    /**
     * Created in onCreate on the main looper, so every tick runs on the UI thread and may touch
     * views directly.
     */
    TimedHandler progressTimer;
    /**
     * Each tick adds progressStep, handles reaching progressTarget, then writes the percentage
     * into statusText; phases are switched by cancelling the timer, resetting target and step, and
     * restarting it.
     */
    TimedHandler.TimerListener progressListener = new TimedHandler.TimerListener() {
        @Override
        public void onTick() {
            mProgress += progressStep;
            if (mProgress >= progressTarget) {
                // Final phase: clamp to exactly 100, e.g. 97 plus step 5 gives 102, which is
                // stored as 100.
                if (progressTarget == 100) {
                    mProgress = progressTarget;
                    progressTimer.cancel();
                    if (mProgress >= 100) {
                        final DuoshanShareActivity activity = DuoshanShareActivity.this;
                        // The posted runnable runs after this tick returns, so its success text
                        // replaces the saving 100% text written at the end of this tick.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The user may have closed or backed out while the post was
                                // queued.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                if (statusText != null) {
                                    if (saveOnly) {
                                        statusText.setText(getString(R.string.str_video_save_succ));
                                    } else {
                                        statusText.setText(getString(R.string.str_video_make_succ));
                                    }
                                    ShareDialogHelper.show(activity, shareAppType, new ShareDialogHelper.ShareDialogCallback() {
                                        @Override
                                        public void onShare(final ShareAppType shareType) {
                                            // Copies the made video into the public save directory
                                            // and scans it so it appears in the media store;
                                            // localVideoPath then points at the copy, or is null
                                            // if the copy failed.
                                            String videoPath = copyToPublicDir(localVideoPath);
                                            FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, videoPath);
                                            localVideoPath = videoPath;
                                            // mProgress is 100 here, so setShareResult sets an
                                            // Intent rather than the bare result code.
                                            DuoshanShareActivity.this.setShareResult();
                                            // shareData is null when onCreate did not get all
                                            // required extras, so a default one is built before
                                            // its fields are set.
                                            if (shareData == null) {
                                                ShareParams.Builder builder = new ShareParams.Builder();
                                                shareData = builder.setShareStatus(ShareFlags.applyTo(builder.params.shareStatus)).params;
                                            }
                                            shareData.extraData = shareUrl;
                                            if (shareData.shareStatus == null) {
                                                shareData.shareStatus = new ShareParams.ShareStatus();
                                            }
                                            shareData.shareStatus.isExternal = true;
                                            shareData.shareStatus.isVideoShare = true;
                                            // Save-only mode opens the com.tencent.mm app instead
                                            // of sharing; getLaunchIntentForPackage returns null
                                            // when that package has no launch activity, and then
                                            // nothing is started but the event is still reported
                                            // and the activity finishes.
                                            if (saveOnly) {
                                                reportWechatEvent("go_to_wechat");
                                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                                                if (intent != null) {
                                                    startActivity(intent);
                                                }
                                                // Passing false means this click is reported in
                                                // every case.
                                                reportSharePopupClick(shareAppType.getShareWhere(), "gotoweixin", false);
                                                DuoshanShareActivity.this.finish();
                                                return;
                                            }
                                            // Weibo and other targets fill the same shareData
                                            // fields; only the non-Weibo branch reports the click.
                                            if (DuoshanShareActivity.this.shareAppType == ShareAppType.SINA_WEIBO) {
                                                shareData.imagePath = localVideoPath;
                                                shareData.mTargetUrl = shareUrl;
                                                shareData.setActivity(DuoshanShareActivity.this);
                                                shareData.thumbnail = coverBitmap;
                                                ShareLauncher.shareDirect(shareData);
                                                finish();
                                            } else {
                                                shareData.imagePath = localVideoPath;
                                                shareData.mTargetUrl = shareUrl;
                                                shareData.setActivity(DuoshanShareActivity.this);
                                                shareData.thumbnail = coverBitmap;
                                                ShareLauncher.shareDirect(shareData);
                                                reportSharePopupClick(shareAppType.getShareWhere(), "share", shareData.showResultPage);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            DuoshanShareActivity.this.finish();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // Runs right after the final phase is reached.
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // 目标进度小于100时，到达后改为每秒加1，推进到90
                else if (progressTarget < 100) {
                    // Example: with a target of 70, the tick reaching 70 sets the target to 90 at
                    // one per second; at 90 the next tick makes 91, which is clamped back to 90
                    // and restarted, so the display holds at 90% until generation ends and sets
                    // the target to 100.
                    progressTimer.cancel();
                    mProgress = progressTarget;
                    progressTarget = 90;
                    progressStep = 1;
                    progressTimer.startRepeating(0, 1000);
                }
            }
            // Reached on every tick, including the one that just finished a phase.
            String progress = String.valueOf(mProgress);
            progress += "%";
            if (!progressBar.isShown()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            statusText.setText(getString(R.string.str_video_saving) + progress);
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds shareData, the views and the timer, then either shows the choice fragment or
        // starts generation immediately.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duoshan_share);
        Intent intent = getIntent();
        // Channel, type and a non-empty file path are all required; if any is missing, shareData
        // stays null and shareAppType stays SYSTEM_DEFAULT.
        if (intent != null) {
            int channel = intent.getIntExtra("share_duoshan_channel", -1);
            if (channel != -1) {
                int type = intent.getIntExtra("share_duoshan_type", -1);
                if (type != -1) {
                    sourceFilePath = intent.getStringExtra("share_duoshan_filepath");
                    if (!TextUtils.isEmpty(sourceFilePath)) {
                        String shareChannel = intent.getStringExtra("share_file_type");
                        // The integer channel extra selects the app type; the string
                        // share_file_type becomes sharePlatform.
                        shareAppType = ShareAppType.getShareAppTypeByShareChannel(channel);
                        ShareManager.setSdkStrategy(shareAppType);
                        shareType = type;
                        ShareParams.Builder builder = new ShareParams.Builder();
                        ShareParams.Builder typedBuilder = builder.setAppType(shareAppType);
                        typedBuilder.params.sharePlatform = shareChannel;
                        shareData = typedBuilder.setShareStatus(ShareFlags.applyTo(builder.params.shareStatus)).params;
                    }
                }
            }
        }
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);
        closeButton = (ImageView) findViewById(R.id.iv_share_generator_close);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_share_generator_content);

        closeButton.setOnClickListener(closeListener);
        // A saved instance state takes precedence over the launching intent's extra.
        if (savedInstanceState != null) {
            hideStatusBar = savedInstanceState.getBoolean("hide_status_bar", false);
        } else {
            if (getIntent().getExtras() != null) {
                hideStatusBar = getIntent().getExtras().getBoolean("hide_status_bar", false);
            }
        }
        mBitmap = ShareSdk.provider.getShareBitmap();
        progressTimer = new TimedHandler(Looper.getMainLooper(), progressListener);
        //微信版本号不低于980时调起选框（保存/保存且分享）
        boolean showDialog = false;
        // The progress container is hidden so only the choice fragment shows; startGeneration
        // makes it visible again.
        if (ShareManager.isFriendCircleSdk(shareAppType)) {
            progressContainer.setVisibility(View.GONE);
            int weixinVersionCode = AppUtils.getVersionCode("com.tencent.mm");
            if (popupFragment == null) {
                popupFragment = new ShareDialogFragment();
            }
            // Below version code 980, showDialog stays false and generation starts without asking.
            if (weixinVersionCode >= 980 && popupFragment != null) {
                popupFragment.shareTypeListener = new ShareDialogFragment.ShareTypeListener() {
                    @Override
                    public void onShareType(int type) {
                        // 1001 is save only: sets saveOnly and marks the share silent before
                        // generating.
                        if (type == 1001) {
                            ShareParams.ShareStatus status = shareData.shareStatus;
                            saveOnly = true;
                            if (status != null) {
                                status.isSilent = true;
                            }
                            startGeneration();
                        } else if (type == 1002) {
                            ShareParams.ShareStatus status = shareData.shareStatus;
                            if (status != null) {
                                saveOnly = false;
                                status.isSilent = false;
                            }
                            startGeneration();
                        }
                    }
                };
                popupFragment.dismissListener = new ShareDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        DuoshanShareActivity.this.finish();
                    }
                };
                // Replacing into rl_root with a back-stack entry puts the fragment over the
                // activity layout; its dismiss listener finishes the activity.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.rl_root, popupFragment, "duoshanshare");
                transaction.addToBackStack("duoshanshare");
                transaction.commit();

                showDialog = true;
            }
        } else {
            progressContainer.setVisibility(View.VISIBLE);
        }
        // Without the fragment nothing else would start generation.
        if (!showDialog) {
            startGeneration();
        }
    }

    /**
     * Returns 60 to 74 inclusive, the random point where the fast simulated climb ends.
     */
    static int randomStartProgress() {
        Random random = new Random();
        return 60 + random.nextInt(15);
    }

    /**
     * Chooses between making the video with a slow simulated climb and a quick run to 100, then
     * applies full-screen flags when requested.
     */
    final void startGeneration() {
        progressContainer.setVisibility(View.VISIBLE);
        if (saveOnly) {
            // For an external share or a non-empty cachedPath the video is not made again.
            boolean canSkip = shareData.shareStatus != null && (shareData.shareStatus.isExternal || !TextUtils.isEmpty(cachedPath));
            if (canSkip) {
                progressTimer.cancel();
                progressTarget = 100;
                progressStep = 3;
                // Step 3 every 20 ms: from 0 the 34th tick gives 102, clamped to 100, about 0.7 s.
                progressTimer.startRepeating(0, 20);
                return;
            } else {
                // The output file is built and any old file deleted before ShareManager starts
                // writing to it.
                startVideoGeneration(getVideoOutputFile());
                progressTimer.cancel();
                progressTarget = randomStartProgress();
                progressStep = 1;
                progressTimer.startRepeating(0, 90);
                return;
            }
        } else {
            // Outside save-only mode, a video is made only when no local path exists yet;
            // otherwise the timer is left as it is.
            if (TextUtils.isEmpty(localVideoPath)) {
                startVideoGeneration(getVideoOutputFile());
                progressTimer.cancel();
                progressTarget = randomStartProgress();
                progressStep = 1;
                progressTimer.startRepeating(0, 90);
            }
        }
        // Reached only outside save-only mode, since both save-only branches return earlier.
        if (hideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Posted to the main looper because failure callbacks may arrive on another thread; cancelling
     * the timer stops the percentage text from overwriting the failure message.
     */
    final void showMakeFailure() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressTimer.cancel();
                statusText.setText(getString(R.string.str_video_make_fail));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives the uploaded resources, builds shareUrl and starts the final run to 100.
     */
    ShareResourceGenerator.GeneratorCallback generatorListener = new ShareResourceGenerator.GeneratorCallback() {
        @Override
        public void onGenerated(Bitmap bitmap, String videoPath, String videoUrl, int width, int
                height) {
            // Ignores results that arrive after the activity began finishing.
            if (isFinishing() || progressBar == null) {
                return;
            }
            coverBitmap = bitmap;
            // 分享链接的基础地址
            String baseUrl = SettingsStore.CameraPrefs.INSTANCE.getString(20203);
            // A missing base URL becomes empty, so the link starts with the query string.
            if (TextUtils.isEmpty(baseUrl)) {
                baseUrl = "";
            }
            if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(videoUrl)) {
                ShareLog.d("ShareActivity", "videoUrl or coverUrl is null");
            } else {
                // Takes everything after /v/ and /p/; for example a path ending in /v/abc123
                // yields abc123. If the marker is absent, indexOf gives -1 and the substring
                // starts at index 2.
                String url = videoPath.substring(videoPath.indexOf("/v/") + 3, videoPath.length());
                String coverUrl = videoUrl.substring(videoUrl.indexOf("/p/") + 3, videoUrl.length());
                StringBuilder sb = new StringBuilder();
                sb.append(baseUrl);
                sb.append("?url=");
                sb.append(url);
                sb.append("&cover=");
                sb.append(coverUrl);
                sb.append("&w=");
                sb.append(String.valueOf(width));
                sb.append("&h=");
                sb.append(String.valueOf(height));
                // The logged-in user name is URL-encoded and appended only when present.
                String name = ShareLauncher.getLoginUserName();
                if (!TextUtils.isEmpty(name)) {
                    sb.append("&n=");
                    sb.append(StringUtils.urlEncode(name));
                }
                shareUrl = sb.toString();
            }
            // Final phase at step 5 every 30 ms, posted because this callback may not run on the
            // main thread.
            if (!TextUtils.isEmpty(shareUrl)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressTimer.cancel();
                        progressTarget = 100;
                        progressStep = 5;
                        progressTimer.startRepeating(0, 30);
                    }
                });
            }
        }

        @Override
        public void onGenerateFailed() {
            ShareLog.i("ShareActivity", "get share video url failed");
            showMakeFailure();
        }
    };
    /**
     * Reports the cancel, sets the activity result, then finishes.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (saveOnly) {
                reportWechatEvent("cancel");
            }
            DuoshanShareActivity.this.setShareResult();
            reportSharePopupClick(shareAppType.getShareWhere(), "cancel", shareData != null && shareData.showResultPage);
            DuoshanShareActivity.this.finish();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back itself and returns true, so the key does not reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setShareResult();
            finish();
            if (saveOnly) {
                reportWechatEvent("back");
            }
            reportSharePopupClick(shareAppType.getShareWhere(), "cancel", shareData != null && shareData
                    .showResultPage);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped; the timer is cancelled so no tick touches views after
        // destruction.
        if (generator != null) {
            ShareLog.i("ShareResourceGenerator", "cancel generate");
            generator = null;
        }
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Sends one share_video_to_wechat event whose action is the given label.
     */
    static void reportWechatEvent(String label) {
        Map<String, String> map = new HashMap<>();
        map.put("action", label);
        ShareSdk.provider.getReporter().reportEvent("share_video_to_wechat", map);
    }

    /**
     * Result code is always 1; below 100% or for HOTSOON there is no data Intent, otherwise an
     * Intent carrying a Bundle is set.
     */
    final void setShareResult() {
        if (mProgress < 100 || shareAppType == ShareAppType.HOTSOON) {
            setResult(1, null);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ShareResult result = new ShareResult();
        result.coverBitmap = coverBitmap;
        result.localVideoPath = localVideoPath;
        result.shareUrl = shareUrl;
        result.cachedPath = cachedPath;
        if (shareData != null) {
            result.reportDisabled = shareData.showResultPage;
            result.mEffectId = shareData.mEffectId;
        }
        intent.putExtras(bundle);
        setResult(1, intent);
    }

    /**
     * The event is sent only when the flag is false; callers pass showResultPage, so pages showing
     * a result page send no click event.
     */
    static void reportSharePopupClick(String shareWhere, String click, boolean shouldReport) {
        if (shouldReport) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("click", click);
        map.put("enter_from", shareWhere);
        ShareSdk.provider.getReporter().reportEvent("click_video_share_popup_page", map);
    }


    /**
     * Holder for the cover, paths, link, effect id and reporting flag.
     */
    public static final class ShareResult {

        public Bitmap coverBitmap;
        public String localVideoPath;
        public String shareUrl;
        public boolean reportDisabled;
        public String cachedPath;
        public long mEffectId;
    }

    @Override
    public void onPause() {
        // Passing 0, 0 turns off the transition animation as the activity leaves the foreground.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Copies the file into FileStorage's save directory under the name from FileUtils.getBaseName
     * and returns the new path.
     */
    static String copyToPublicDir(String path) {
        String dir = FileStorage.getSavePath();
        DirUtils.ensureDirectory(dir, false);
        String target = dir + File.separator + FileUtils.getBaseName(path);
        // A file already in the save directory is returned unchanged, avoiding a copy onto itself.
        if (path.equals(target)) {
            return path;
        }
        File file = new File(target);
        // An existing non-empty copy is reused; an empty one is overwritten.
        if (file.exists() && file.length() > 0) {
            return target;
        }
        try {
            FileUtils.copyFile(new File(path), new File(target));
        } catch (IOException e) {
            // A failed copy yields null, which the caller stores as localVideoPath.
            target = null;
        }
        return target;
    }

    private File getVideoOutputFile() {
        return buildOutputFile(Constants.DCIM_DIR, sourceFilePath, ".mp4");
    }

    /**
     * Joins root, the name without extension, _share and the format; a source named clip.mp4 gives
     * root/clip_share.mp4.
     */
    private static File buildOutputFile(String root, String path, String format) {
        DirUtils.ensureDirectory(root, false);
        String baseName = FileUtils3.getFileNameWithoutExtension(path);
        String fileName = baseName + "_share" + format;
        String filePath = root + "/" + fileName;
        File file = new File(filePath);
        // Deletes an old output so a stale video is never reused.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    private void startVideoGeneration(File output) {
        // ShareManager writes the video to output and reports back through shareListener.
        ShareManager.Holder.INSTANCE.dispatchShareResult(shareListener, sourceFilePath, output, mBitmap, null, false, 0, 0, true);
    }

    /**
     * Receives the made video; depending on the app type it either uploads resources for a link or
     * finishes progress at once.
     */
    ShareActivity.VideoMakeListener shareListener = new ShareActivity.VideoMakeListener() {
        @Override
        public void onVideoMade(final String localVideoPath) {
            // Checked before posting so no work is queued for a closing activity.
            if (isFinishing()) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DuoshanShareActivity.this.localVideoPath = localVideoPath;
                    boolean externalShare;
                    // 需要分享链接时才生成分享资源
                    externalShare = shareAppType == ShareAppType.FRIEND_CIRCLE && !saveOnly && shareAppType.getShareStrategy() == ShareStrategy.SDK;
                    // Resources are built for SDK friend-circle shares that are not save only, or
                    // when ShareManager says the app can share in-app; the slow climb restarts
                    // meanwhile.
                    if (externalShare || ShareManager.Holder.INSTANCE.canShareInApp(shareAppType)) {
                        progressTimer.cancel();
                        progressTarget = randomStartProgress();
                        progressStep = 1;
                        progressTimer.startRepeating(0, 90);
                        ShareResourceGenerator.Builder builder = new ShareResourceGenerator.Builder();
                        builder.reset();
                        builder.setVideoPath(DuoshanShareActivity.this.localVideoPath);
                        builder.prepare();
                        ShareManager.setSdkStrategy(shareAppType);
                        // The generator reports through generatorListener, which builds shareUrl
                        // and finishes progress.
                        generator = new ShareResourceGenerator(builder.config);
                        generator.setCallback(generatorListener);
                    } else {
                        // No link is needed, so the final run to 100 starts right away.
                        progressTimer.cancel();
                        progressTarget = 100;
                        progressStep = 5;
                        progressTimer.startRepeating(0, 30);
                    }
                }
            });
        }

        @Override
        public void onMakeFailed() {
            // Shares the failure path with resource generation, stopping progress and showing the
            // failure text.
            showMakeFailure();
        }
    };
}
