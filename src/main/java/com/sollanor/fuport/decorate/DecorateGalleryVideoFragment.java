package com.sollanor.fuport.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.sollanor.fuport.AppBridge;
import com.sollanor.fuport.online.MusicDownloadListenerHolder;
import com.sollanor.fuport.online.MusicDownloadListener;
import com.sollanor.fuport.online.MusicPanelFragment;
import com.sollanor.fuport.online.MusicSelectListener;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectItem;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.ffmpeg.FfmpegExporter;
import com.sollanor.fuport.common.ffmpeg.VideoInfoReader;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.FileStorage;
import com.sollanor.fuport.common.filter.AudioMixConfig;
import com.sollanor.fuport.common.utlis.AppConfig;
import com.sollanor.fuport.compatibility.SvrDeviceInfo;
import com.sollanor.fuport.contants.Constants;
import com.sollanor.fuport.contants.SavePaths;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.decorate.report.DecoratePageReportUtils;
import com.sollanor.fuport.decorate.report.ReportParams;
import com.sollanor.fuport.decorate.report.VideoReport;
import com.sollanor.fuport.decorate.mediaplayer.VideoComposer;
import com.sollanor.fuport.decorate.data.FaceuPublisherData;
import com.sollanor.fuport.editor.panel.cut.VideoSeekLayout;
import static com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager;
import com.sollanor.fuport.libdecorate.R;
import com.sollanor.fuport.uimodule.activity.UiFragment;
import com.sollanor.fuport.uimodule.view.EffectsButton;
import com.sollanor.fuport.uimodule.view.VideoCompileLayout;
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo;
import com.lemon.faceu.openglfilter.movie.FrameExporter;
import com.lemon.faceu.openglfilter.movie.IRecorder;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.download.DownloadListener;
import com.lm.components.download.DownloadService;
import com.lm.components.download.DownloadTask;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.threadpool.ThreadPools;
import com.lm.components.utils.BitmapUtils;
import com.lm.components.utils.DirUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.ScreenUtils;
import com.lm.components.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the player's progress and state callbacks and the seek bar's range and scrub
 * callbacks, so the player and the trim bar both call back into this page.
 */
public final class DecorateGalleryVideoFragment extends DecorateBaseFragment
        implements DecoratePlayerController.ProgressListener, VideoSeekLayout.VideoSeekListener {

    /**
     * Source clip path, read from the arguments or the saved state under "file_path" and written
     * back in onSaveInstanceState.
     */
    protected String videoPath;
    DecoratePlayerController decoratePlayer;
    /**
     * Composer for the current save; saveOrShare replaces it and stopExport stops it and clears
     * it.
     */
    protected VideoComposer videoComposer;
    /**
     * Second-stage exporter that lays the extra content and music over the composed file; only
     * startExport creates it.
     */
    protected IRecorder exportTask;
    /**
     * Composed file in the media directory, built in saveOrShare and read by the copy step and by
     * both exporters.
     */
    protected String outputPath;
    /**
     * True when the clip's own sound is off; it feeds the player, the composer, the exporters and
     * hasUnsavedChanges.
     */
    protected boolean muted;
    /**
     * Length of the trimmed range in milliseconds; initFragment and onRangeChanged overwrite this
     * starting value, and the composer and FrameExporter receive it times 1000, as microseconds.
     */
    protected float selectedMillis = 10 * 1.0f;
    /**
     * Start of the trimmed range in microseconds, e.g. a range starting at 2.5 s stores 2,500,000.
     */
    protected float startMicros = 0;
    private float videoDurationSeconds;
    /**
     * selectedSeconds and startSeconds hold the same range in seconds; MediaPathTask turns them
     * into the millisecond start and end that it publishes.
     */
    private float selectedSeconds = 10;
    private float startSeconds;
    MusicPanelFragment musicPanel;
    /**
     * Set while a save runs; saveOrShare ignores further taps and onEffectChanged leaves the
     * preview alone until a result callback or onFragmentVisible clears it.
     */
    boolean saving = false;
    boolean seekPending;
    /**
     * Set when the page is hidden, so onFragmentVisible restarts the player only after a matching
     * hide.
     */
    private boolean resumePending;
    VideoCompileLayout compileLayout;
    /**
     * The MediaPathTask last scheduled by showCompileResult, kept so a newer result can remove it
     * before it runs.
     */
    private Runnable finishAction;
    /**
     * Path reported by the exporter; cleared whenever the page is hidden.
     */
    String savedPath;
    /**
     * Last position passed to the seek bar; onProgress forwards only values that differ from it,
     * starting from -1.
     */
    private float currentPosition = -1;
    private FragmentManager mFragmentManager;
    private EffectsButton muteButton = null;
    /**
     * True between player state 3 and state 1 while seekPending is set; see onPlayerState.
     */
    boolean scrubbing = false;
    /**
     * Latest effect statuses from effectStatusListener, handed to the VideoComposer when saving.
     */
    List<EffectStatus> effectStatuses;
    /**
     * Music name used in reports and in the published data; it becomes "empty" when no name is set
     * or "无" is chosen.
     */
    private String sourceTag;
    public VideoInfoReader videoInfoReader;
    /**
     * Display width and height after rotation, so a clip turned 90 or 270 degrees has its stored
     * sizes swapped.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Local file of the chosen music; a non-empty value sends every save through the export stage
     * after composing.
     */
    String bgmPath;
    /**
     * Face detection flags joined from the enabled effect statuses, each one followed by "|".
     */
    String detectFlags;
    /** Flow flags that the opener of the page sets; all stay false when nothing sets them. */
    boolean isAlbumFlow;
    boolean isFromMoment;
    boolean isPreviewOnly;
    boolean isImitation;
    boolean isLongVideo;
    /** A gallery clip's camera is unknown, so it is not treated as a front-camera clip. */
    boolean frontCamera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mediaType = 0;
        //统计页面
        GlobalConfig.code = 1002;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //原声上报
        VideoReport.getInstance().isOriginalSound = "1";

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The music panel fills R.id.fl_frag_decorate_music through the child fragment manager;
        // its callbacks stop the preview while it shows and record the picked file in bgmPath.
        musicPanel = new MusicPanelFragment(getChildFragmentManager(), R.id.fl_frag_decorate_music,
                new MusicPanelFragment.MusicPanelCallback() {
                    @Override
                    public void onPanelVisibilityChanged(boolean isShow) {
                        // musicActive is set before resumePlayer runs, and resumePlayer will not
                        // restart playback while it is true.
                        decoratePlayer.musicActive = isShow;
                        if (isShow) {
                            releasePlayer();
                        } else {
                            resumePlayer();
                        }
                        // The chooser, a page with its own title bar (back, confirm), lies in the
                        // page's content, under the title bar, the touch-effect layer that takes
                        // every touch and the bottom panels: they are gone while it shows.
                        for (int id : new int[]{R.id.rl_decorate_gallery_title_bar, R.id.rl_touch_effect_gesture_empty, R.id.rl_gallery_decorate_bottom}) {
                            contentView.findViewById(id).setVisibility(isShow ? View.GONE : View.VISIBLE);
                        }
                    }
                }, new MusicSelectListener() {
            @Override
            public void onMusicItemSelected(int i, String filepath, String musicName) {
                // Only the path is kept here; the name is read from musicPanel.audioName at save
                // time.
                bgmPath = filepath;
            }
        });

        MusicDownloadListener l = downloadListener;
        // Registers the shared download listener; exitPage and finish clear this same instance.
        MusicDownloadListenerHolder.instance.setListener(l);
        // The mute and music the page was opened with (its edit_data) are reapplied after the
        // panel exists, because setMute touches the player and the mute button.
        if (editData != null) {
            setMute(editData.isMute);
            decoratePlayer.muteRequested = true;
            musicPanel.restore(editData.audioPath, editData.audioName, editData.audioId);
        }

        return v;
    }

    /**
     * Bridges music downloads to DownloadService; success passes on the URL and the absolute path
     * of the downloaded file, and failure passes on only the URL.
     */
    MusicDownloadListener downloadListener = (url, filepath, listener) ->
            DownloadService.Holder.INSTANCE.downloadSync(getContext(), url, filepath, new DownloadListener() {
                @Override
                public void onProgress(DownloadTask task, int progress) {
                    // Progress arrives as 0 to 100 and is passed on as a fraction, so 45 becomes
                    // 0.45.
                    listener.onProgress((float) (1.0 * progress / 100));

                }

                @Override
                public void onSuccess(DownloadTask task) {
                    listener.onSuccess(task.getUrl(), task.getFile().getAbsolutePath());
                }

                @Override
                public void onFailed(DownloadTask task, Exception e) {
                    listener.onFailed(task.getUrl());
                }
            });

    @Override
    protected void initFragment(Bundle params) {
        // The arguments take priority over saved state; both use the "file_path" key.
        if (getArguments() != null) {
            videoPath = getArguments().getString("file_path");
        } else if (params != null) {
            videoPath = params.getString("file_path");
        }
        if (videoPath != null) {
            videoInfoReader = new VideoInfoReader(videoPath);
            if (videoInfoReader != null) {
                try {
                    // A rotation of 90 or 270 swaps the sizes: a stored 1920x1080 clip turned 90
                    // degrees gives videoWidth 1080 and videoHeight 1920.
                    int degree = (int) videoInfoReader.getRotation();
                    if (degree == 90 || degree == 270) {
                        videoWidth = videoInfoReader.getOriginalHeight();
                        videoHeight = videoInfoReader.getOriginalWidth();
                    } else {
                        videoWidth = videoInfoReader.getOriginalWidth();
                        videoHeight = videoInfoReader.getOriginalHeight();
                    }
                } catch (Exception e) {
                    Logger.d("FragmentDecorateGallery", "getVideoWidthAndHeight error : " + e.getMessage());
                    // A read failure shows a message, leaves both sizes at 0 and lets setup
                    // continue.
                    showMessageResource(R.string.str_decorate_video_fail, -34182);
                }
            }
            // The duration is in microseconds, so 20,000,000 gives 20 s; the selection then caps
            // at 15 s and selectedMillis becomes 15000, while a 9.5 s clip keeps 9.5 s and 9500
            // ms.
            videoDurationSeconds = getVideoDuration() / 1000000f;
            selectedSeconds = videoDurationSeconds > 15 ? 15 : videoDurationSeconds;
            selectedMillis = selectedSeconds * 1000;
            selectedSeconds = selectedMillis/1000f;
        }

        mFragmentManager = getChildFragmentManager();
        // Status changes from the preview translator reach mStatusListener.
        effectTranslator.setEffectTranslatorStatusListener(mStatusListener);

        // The GL view is sized before the player is bound to it.
        RelativeLayout.LayoutParams layoutParams = computeLayoutParams();
        glView.setLayoutParams(layoutParams);

        decoratePlayer = new DecoratePlayerController(getContext(), glView, this);
        // The player gets the preview engine, both engine ids, the listeners and the duration in
        // whole seconds, because the integer division drops any fraction.
        decoratePlayer.setResource(engineWrapper, engineId, oldEngineId, faceModelHolder, effectTranslator, effectStatusListener,
                videoPath, getVideoDuration() / 1000000, videoWidth, videoHeight, frontCamera);
        // When a player exists, it plays from startPoint and its loop timer ticks every 50 ms, the
        // same restart steps that resumePlayer and onVideoCut use.
        if (decoratePlayer.player != null) {
            decoratePlayer.player.setPlaying(true);
            decoratePlayer.player.seek(decoratePlayer.startPoint);
            decoratePlayer.player.prepare();
            decoratePlayer.loopTimer.cancel();
            decoratePlayer.loopTimer.startRepeating(0L, 50L);
        }
        if (pageLayout.getVideoSeekLayout() != null) {
            VideoSeekLayout videoSeekLayout = pageLayout.getVideoSeekLayout();
            videoSeekLayout.ini(videoPath, 15, VideoSeekLayout.seekPadding);
            videoSeekLayout.setmOnVideoSeekBarSeekListener(this);
        }

        Context context = getContext();
        // When the status bar has a height, the title bar is pushed down by that height.
        int statusBarHeight = ScreenUtils.NotchHelper.getStatusBarHeight(context);
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            topBarParams.topMargin += statusBarHeight;
            titleBar.setLayoutParams(topBarParams);
        }
        // compileLayout shows save progress and the result; showCompileResult and the hide and
        // finish tasks check it before use.
        compileLayout = contentView.findViewById(R.id.rl_frag_decorate_compile);
        muteButton = contentView.findViewById(R.id.btn_music_control_sound);

        muteButton.setVisibility(View.VISIBLE);
        // Each tap flips the current mute state through setMute.
        muteButton.setOnClickEffectButtonListener(new EffectsButton.EffectButtonClickListener() {
            @Override
            public void onClick2() {
                setMute(!muted);
            }
        });
    }

    /**
     * Returns the length from the reader in microseconds, judging by how callers divide it, or 0
     * when there is no reader or the read throws; a 0 makes the whole selection 0 s.
     */
    private int getVideoDuration() {
        if (videoInfoReader != null) {
            try {
                return (int) videoInfoReader.getDuration();
            } catch (Exception e) {
                Logger.d("FragmentDecorateGallery", "getVideoDuration error : " + e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public void refreshEffectView() {
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) glView.getLayoutParams();
        // The sticker touch area matches the GL view: left edge 0, its top margin, width and
        // height.
        engineWrapper.setStickerRect(0, videoLayoutParams.topMargin, videoLayoutParams.width, videoLayoutParams.height);
        Logger.i("FragmentDecorateGallery",
                "updateTouchableStickerRect video lp.top、Margin:" + videoLayoutParams.topMargin + "lp.width:" +
                        videoLayoutParams.width + "lp.height:" + videoLayoutParams.height);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the path so that initFragment can read it from params after the fragment is
        // rebuilt.
        outState.putString("file_path", videoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * The cut tab was chosen: restarts from the start of the selection. seekPending enables the
     * scrub state tracking in onPlayerState.
     */
    @Override
    public void onVideoCut() {
        decoratePlayer.loopTimer.cancel();
        decoratePlayer.loopTimer.startRepeating(0L, 50L);
        decoratePlayer.player.seek(decoratePlayer.startPoint);
        seekPending = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            EventReporter.reportEvent("1206_album_import_import_video", "Home返回");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while the music panel shows, so the page stays; otherwise Home and
            // back are only reported before the base handling runs.
            if (musicPanel.isPanelVisible()) {
                return true;
            }
            EventReporter.reportEvent("1206_album_import_import_video", "返回");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRangeChanged(float start, float seconds) {
        if (decoratePlayer != null) {
            decoratePlayer.setRange(start, seconds);
            startSeconds = start;
            selectedSeconds = seconds;
            startMicros = startSeconds * 1000000;
            selectedMillis = selectedSeconds * 1000;
        }
    }

    @Override
    public void onSeekTouchDown() {
        if (decoratePlayer != null) {
            decoratePlayer.pause();
        }
    }

    @Override
    public void onSeekTo(float pos) {
        if (decoratePlayer != null) {
            // pos is in seconds and goes to the player in microseconds, e.g. 1.25 becomes
            // 1,250,000.
            decoratePlayer.seekTo((long) (pos * 1000000));
        }
    }

    @Override
    public void onEffectChanged(EffectItem effectItem) {
        super.onEffectChanged(effectItem);
        // After the base handling, the preview is not touched during a save or before the player
        // and its renderer exist.
        if (saving) {
            return;
        }
        if(decoratePlayer == null || decoratePlayer.effectRenderer == null){
            return;
        }
        // A cleared item sends a command only when the current id is the default one, and an item
        // of type 1 restarts playback before it is set; in every case the player ends up with the
        // current id.
        if (effectItem == null) {
            if(mEffectId == EffectInfo.DEFAULT_EFFECT_ID)
            decoratePlayer.effectRenderer.sendEffectCommand(mEffectId);
        } else {
            if(effectItem.type==1){
                decoratePlayer.play();
            }
            decoratePlayer.effectRenderer.setEffect(effectItem);
        }
        decoratePlayer.mEffectId  = mEffectId;
    }

    /**
     * Stops preview playback: it destroys the player, cancels the loop timer, sends a command to
     * the effect renderer and pauses the GL surface, and it does nothing when no player exists.
     */
    public void releasePlayer() {
        if (decoratePlayer != null) {
            if (decoratePlayer.player != null) {
                decoratePlayer.player.destroy();
                decoratePlayer.loopTimer.cancel();
                decoratePlayer.effectRenderer.dispatchCommand(3, null);
                decoratePlayer.glSurfaceView.onPause();
            }
        }
    }

    /**
     * Restarts the preview from startPoint unless the music panel is open, and swallows any
     * exception from that restart; face count, detection flags, effect id and engine audio are
     * reapplied whenever the player exists, even if playback stays stopped.
     */
    private void resumePlayer() {
        if (decoratePlayer != null) {
            try {
                if (decoratePlayer.player != null && !decoratePlayer.musicActive) {
                    decoratePlayer.player.setPlaying(true);
                    decoratePlayer.player.seek(decoratePlayer.startPoint);
                    decoratePlayer.player.prepare();
                    decoratePlayer.loopTimer.cancel();
                    decoratePlayer.loopTimer.startRepeating(0L, 50L);
                    decoratePlayer.glSurfaceView.onResume();
                }
            } catch (Exception e) {
                // ignored
            }
            decoratePlayer.setMaxFaceCount(mMaxFaceCount);
            decoratePlayer.setDetectFlags(detectFlags);
            decoratePlayer.mEffectId  =  mEffectId;
            engineWrapper.setAudioEnabled(true);
        }
    }

    @Override
    public void onSectionChanged(int maxFaceCount, String status, int paramBegin, int paramStep,
                                    String descriptor, SectionInfo sectionInfo) {
        super.onSectionChanged(maxFaceCount, status, paramBegin, paramStep, descriptor, sectionInfo);
        if (decoratePlayer != null) {
            decoratePlayer.setMaxFaceCount(maxFaceCount);
        }
    }

    /**
     * Stops the running composer and exporter; only the composer reference is cleared.
     */
    private void stopExport() {
        if (videoComposer != null) {
            videoComposer.stop();
            videoComposer = null;
        }

        if (exportTask != null) {
            exportTask.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Export is stopped after the base destroy, and the reader is released last.
        stopExport();
        if (videoInfoReader != null) {
            videoInfoReader.release();
        }
    }

    @Override
    protected int getInnerLayout() {
        return R.layout.frag_decorate_gallery_video_extra;
    }

    @Override
    public void cancel() {
        EventReporter.reportEvent("1206_album_import_import_video", "返回");
        // Unsaved changes, which include switched-off sound, open the exit dialog instead of
        // leaving.
        if (hasUnsavedChanges()) {
            showExitDialog();
            return;
        }

        reportAction("return");
        exitPage();
    }


    @Override
    public void saveOrShare(boolean toAlbum) {
        // Order matters: a denied permission ends the call, an open effect panel is closed instead
        // of saving, and a save already running ignores the call.
        if (PermissionChecker.isPermissionDenied("album_save_video")) {
            return;
        }
        if (fxHandler != null && fxHandler.isActive()) {
            dismissEffectPanel();
            pageLayout.showTypeList();
            return;
        }
        if (saving) {
            return;
        }

        reportAction("save");
        EventReporter.reportEvent("1206_album_import_import_video", "保存");

        if (musicPanel != null) {
            sourceTag = musicPanel.audioName;
        }
        // A missing music name or "无" is reported as "empty".
        if (TextUtils.isEmpty(sourceTag) || TextUtils.equals(sourceTag, "无")) {
            sourceTag = "empty";
        }
        VideoReport.getInstance().bgm = sourceTag;
        JSONObject params = buildReportParams(2);
        try {
            // is_cut is "1" while the seek layout reports busy; the imitation fields are added
            // only when both the id and the name are set.
            params.put("is_cut", pageLayout.isVideoSeekBusy() ? "1" : "0");
            if (!TextUtils.isEmpty(ReportParams.imitationStickerId)
                    && !TextUtils.isEmpty(ReportParams.imitationSticker)) {
                params.put("imitation_sticker_id", ReportParams.imitationStickerId);
                params.put("imitation_sticker", ReportParams.imitationSticker);
                ReportParams.addEnterFrom(params);
            }
        } catch (Exception e) {
            // ignored
        }
        Logger.i("FragmentDecorateGallery",
                "save video params is " + params);
        // The flag is "yes" for a local-only save (toAlbum false) and "no" otherwise.
        String saveLocal = toAlbum ? "no" : "yes";
        try {
            params.put("import_album_save_video", saveLocal);//仅本地保存，yes是
        } catch (Exception e) {

        }

        StatsReporter.reportEventJson("import_album_save_video", params);
        // From here on the save is running, and any earlier composer is stopped before a new one
        // is built.
        saving = true;
        if (videoComposer != null) {
            videoComposer.stop();
            videoComposer = null;
        }
        compileLayout.setVisibility(View.VISIBLE);
        compileLayout.setTextFinish(getResources().getString(R.string.str_video_composition_succ));
        compileLayout.setTextProcessing(getResources().getString(R.string.str_video_compositing));
        compileLayout.startProgress(true);
        musicPanel.dismissIfShowing();
        String filename = FileStorage.generateFileName();
        String videoDir = FileStorage.getMediaDir();
        DirUtils.createDir(videoDir, false);
        // The composed file goes into the media directory under a generated name; the final copy
        // or export goes wherever buildOutputPath points.
        outputPath = videoDir + "/" + filename + ".mp4";

        AudioMixConfig audioMixConfig = null;

        //synchronize old effect
        if (AppBridge.oldEngineEnabled) {
            // With the old engine enabled, its id is bound to the renderer before the preview is
            // released.
            decoratePlayer.effectRenderer.bindEffect(oldEngineId);
        }
        // The preview stops before composing begins; the result handlers and onFragmentVisible
        // start it again.
        releasePlayer();

        Point size;
        Logger.i("FragmentDecorateGallery", "width:%d, height:%d", videoWidth, videoHeight);
        // Widths up to 720 keep their size, and wider clips become 720 wide with the ratio kept in
        // integer math: 1080x1920 becomes 720x1280.
        if (videoWidth <= 720) {
            size = new Point(videoWidth, videoHeight);
        } else {
            size = new Point();
            size.x = 720;
            size.y = 720 * videoHeight / videoWidth;
            Logger.i("FragmentDecorateGallery", "new size y:%d", size.y);
        }

        // Composing runs on a new engine and translator set to the current effect, apart from the
        // preview engine.
        EffectEngineWrapper engineWrapper = AppBridge.createEffectEngine();
        EffectTranslator effectTranslator = new EffectTranslator(null);

        EffectInfo effectInfo = EffectStgManager.getInstance().getEffect(mEffectId);
        effectTranslator.setCurrentEffectId(mEffectId, false, effectInfo);
        effectTranslator.setIsRerecord(true);

        engineWrapper.setClientState("album");
        // The watermark filter; the composed clip is upright, so corner 1 (no turn).
        if (AppConfig.isWatermarkEnabled() && !isPreviewOnly) {
            audioMixConfig = new AudioMixConfig(AppConfig.selectedWatermarkId, 1);
        }
        // The old engine is created for the new translator and registered with the new engine
        // before the middleware engine wraps it.
        long oldEngineHandle = MiddlewareJni.createOldEngine(effectTranslator);

        engineWrapper.registerExternalEngine(oldEngineHandle);
        AppBridge.bindEngine(FuCore.getInstance(), engineWrapper);

        long engineHandle = MiddlewareJni.createEngine(engineWrapper.getEnginePtr(), MiddlewareJni.FACEU_ORDER_TYPE);
        MiddlewareJni.setTypeOrderToEngine(engineHandle);

        // The range goes in microseconds: the cast applies to selectedMillis before the multiply,
        // so 8000.0 becomes 8,000,000.
        videoComposer = new VideoComposer(videoPath, engineWrapper, effectTranslator, engineHandle,
                effectStatuses, detectFlags, (int) startMicros, (int) selectedMillis * 1000, size.x, size.y, outputPath, muted, audioMixConfig,
                oldEngineHandle);
        // The handler keeps toAlbum so that the later steps pick the same destination.
        videoComposer.callback = new ComposeResultHandler(toAlbum);

        // Below API level 18 a toast shows and the composer is not started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(FuCore.mContext, R.string.str_record_api_limit).show();
        } else {
            videoComposer.start();
        }
    }


    /**
     * Receives the composer's result and picks the second stage: with no overlay bitmap and no
     * music the composed file is copied to its final path, and otherwise startExport runs.
     */
    final class ComposeResultHandler implements VideoComposer.ComposeCallback {
        boolean saveToAlbum;

        ComposeResultHandler(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
        }

        @Override
        public void onRecordFinished(final boolean success) {
            // The result is handled 400 ms later on the UI handler, and nothing happens once the
            // fragment has no context.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    // A failed compose clears saving, restarts the preview and shows a failed
                    // result.
                    if (!success) {
                        if (getActivity() == null) {
                            return;
                        }
                        saving = false;
                        resumePlayer();
                        if (isFragmentVisible()) {
                            musicPanel.onResume();
                        }
                        showCompileResult(saveToAlbum, false, "");
                    } else {
                        // The album save directory is used when saving to album, in the album flow
                        // or with a mutex or special effect; otherwise the file goes to the app's
                        // internal directory.
                        String savePath = buildOutputPath(saveToAlbum || isAlbumFlow || isMutexEffect() || isSpecialEffectFlag());

                        // With nothing to overlay and no music, the composed file already is the
                        // result.
                        if (mergeExtraContent(null) == null && TextUtils.isEmpty(bgmPath)) {
                            saving = false;
                            resumePlayer();
                            if (isFragmentVisible()) {
                                musicPanel.onResume();
                            }
                            boolean copied = false;
                            try {
                                File source = new File(outputPath);
                                if (source.exists()) {
                                    FileUtils.copyFile(source, new File(savePath));
                                    copied = true;
                                }
                            } catch (IOException e) {
                            }
                            // A file is scanned into the media store only when it was copied and
                            // none of the four flags is set.
                            if (copied && !saveToAlbum && !isAlbumFlow && !isMutexEffect() && !isSpecialEffectFlag()) {
                                FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, savePath);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            // A copy that failed (or had no composed file) shows as a failed save.
                            showCompileResult(saveToAlbum, copied, savePath);
                        } else {
                            startExport(saveToAlbum);
                        }
                    }
                    // After either branch the preview engine is rebuilt and the current effect
                    // applied again.
                    restoreEffectEngine();
                }
            }, 400);
        }
    }

    /**
     * Returns a new .mp4 path: false picks the app's internal directory and true the save path,
     * and the directory is created first.
     */
    static String buildOutputPath(boolean saveToAlbum) {
        String filename = FileStorage.generateFileName();

        String targetDir = (!saveToAlbum ? FileStorage.getAppInternalDir() : FileStorage.getSavePath());
        DirUtils.createDir(targetDir, false);
        return targetDir + "/" + filename + ".mp4";
    }

    /**
     * Listens to the second-stage exporter; both callbacks clear saving, restart the preview and
     * resume the music panel when the page is visible.
     */
    final class ExportListener implements IRecorder.RecorderListener {
        boolean saveToAlbum;

        public ExportListener(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
        }

        /**
         * This callback does more than report failure. It also completes successful exports: the
         * shown outcome depends on FileStorage.getSaveToDescription(), and a failed save reads
         * "保存失败".
         */
        @Override
        public void onError(final String savedPath) {
            saving = false;
            resumePlayer();
            if (isFragmentVisible()) {
                musicPanel.onResume();
            }
            // The path is stored on the fragment and read back on the UI thread.
            DecorateGalleryVideoFragment.this.savedPath = savedPath;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The media store scan uses the same condition as the copy path in
                    // ComposeResultHandler.
                    if (!saveToAlbum && !isAlbumFlow && !isMutexEffect() && !isSpecialEffectFlag()) {
                        FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, DecorateGalleryVideoFragment.this.savedPath);
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    if (FileStorage.getSaveToDescription().equals("保存失败")) {
                        showCompileResult(saveToAlbum, false, "");
                    } else {
                        showCompileResult(saveToAlbum, true, DecorateGalleryVideoFragment.this.savedPath);
                    }
                }
            });
        }

        @Override
        public void onFinished() {
            saving = false;
            resumePlayer();
            if (isFragmentVisible()) {
                musicPanel.onResume();
            }
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pageData != null) {
                        pageData.cancel();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the second stage on the composed file, and only while the page is visible;
     * SvrDeviceInfo.useFfmpegExport picks FfmpegExporter, which takes the watermark id directly,
     * or FrameExporter, which takes a watermark config built as in saveOrShare plus the range
     * length in microseconds.
     */
    protected void startExport(boolean saveToAlbum) {
        if (!isFragmentVisible()) {
            return;
        }

        // Either saveToAlbum or the album flow selects the album save path.
        String savePath = buildOutputPath(saveToAlbum | isAlbumFlow);
        Bitmap extraContentBitmap = mergeExtraContent(null);
        AudioMixConfig audioMixConfig = null;
        if (SvrDeviceInfo.INSTANCE.useFfmpegExport) {
            exportTask = new FfmpegExporter(outputPath, savePath, extraContentBitmap, bgmPath,
                    muted, true, AppConfig.selectedWatermarkId, 0);
        } else {
            if (AppConfig.isWatermarkEnabled() && !isPreviewOnly) {
                audioMixConfig = new AudioMixConfig(AppConfig.selectedWatermarkId, 1);
            }
            exportTask = new FrameExporter(outputPath, extraContentBitmap, bgmPath, savePath,
                    (long) selectedMillis * 1000, muted, audioMixConfig);
        }
        // The listener keeps saveToAlbum for the result screen.
        exportTask.setListener(new ExportListener(saveToAlbum));
        exportTask.start();
    }

    @Override
    public void onFragmentInvisible(UiFragment topFragment, boolean isTop) {
        Logger.i("FragmentDecorateGallery", "onFragmentInVisible");
        // Hiding the page marks a restart for onFragmentVisible, stops the preview and any
        // composer or exporter, and dismisses the music panel.
        resumePending = true;
        super.onFragmentInvisible(topFragment, isTop);
        releasePlayer();
        stopExport();
        if (musicPanel != null) {
            musicPanel.dismissIfShowing();
        }
        savedPath = null;
    }

    @Override
    public void onFragmentVisible() {
        Logger.i("FragmentDecorateGallery", "onFragmentVisible");
        super.onFragmentVisible();
        // Only a return after a hide restarts the preview; a save that was running then has been
        // stopped, so it shows as failed and saving is cleared.
        if (resumePending) {
            resumePlayer();
            if (musicPanel != null) {
                musicPanel.onResume();
            }
            resumePending = false;
            if (saving) {
                showCompileResult(false, false, "");
                saving = false;
            }
        }
    }

    /**
     * The failure path of showCompileResult hides the progress layout, rebuilds the preview engine
     * and, if pageData exists, cancels it and closes the activity.
     */
    Runnable hideCompileTask = new Runnable() {
        @Override
        public void run() {
            if (compileLayout != null) {
                compileLayout.setVisibility(View.GONE);
                restoreEffectEngine();
                if (pageData != null) {
                    pageData.cancel();

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    };

    // Re-registers the preview engine and reapplies the current effect.
    private void restoreEffectEngine() {
        // With the old engine enabled, a new old engine is created for the preview translator,
        // registered and handed to the player before the renderer reloads.
        if (AppBridge.oldEngineEnabled) {
            engineWrapper.setClientState("album");
            oldEngineId = MiddlewareJni.createOldEngine(effectTranslator);
            engineWrapper.registerExternalEngine(oldEngineId);
            decoratePlayer.oldEngineHandle = oldEngineId;
            decoratePlayer.effectRenderer.reloadEngine();
        }
        restoreStyleLevels();
        useEffect(mEffectId);
    }

    @Override
    protected Bitmap mergeExtraContent(Bitmap bitmap) {
        // Ignores its argument and returns the page layout's extra content bitmap;
        // ComposeResultHandler treats null as nothing to overlay.
        return pageLayout.getExtraContentBitmap();
    }

    /**
     * Forwards translator status to the player once its renderer exists: UI info updates the
     * distortion filter and the face count, and filter levels arrive as 0 to 100 and are set as
     * fractions, so 80 becomes 0.8.
     */
    protected EffectTranslator.StatusListener mStatusListener = new EffectTranslator.StatusListener() {

        @Override
        public void onUiInfoChanged(EffectTranslator.UiChangeInfo newInfo) {
            if (decoratePlayer != null && decoratePlayer.effectRenderer != null) {
                distortionFilter = newInfo.distortion;
                decoratePlayer.setMaxFaceCount(newInfo.maxFaceCount);
                mMaxFaceCount = newInfo.maxFaceCount;
            }
        }

        @Override
        public void onFilterLevelChanged(int level, String name) {
            if (decoratePlayer != null && decoratePlayer.effectRenderer != null) {
                decoratePlayer.effectRenderer.setPercentage(name, level / 100f);
            }
        }
    };

    @Override
    public void onPlayerState(int condition) {
        if (mUiHandler == null) {
            return;
        }
        // The state is handled on the UI thread, and seekPending is read when the post runs, not
        // when the state arrives.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (seekPending && pageLayout.getVideoSeekLayout() != null) {
                    // State 3 starts scrubbing and 1 ends it. It only applies after
                    // onVideoCut has set seekPending.
                    if (condition == 3) {
                        scrubbing = true;
                    } else if (condition == 1) {
                        scrubbing = false;
                    }
                }
            }
        });
    }


    @Override
    public void onProgress(float ctp) {
        // Only positions that differ from the last one are sent, so repeated ticks at one position
        // do not reach the seek bar.
        if (currentPosition != ctp) {
            currentPosition = ctp;
            if (pageLayout.getVideoSeekLayout() != null) {
                pageLayout.getVideoSeekLayout().setCurrentPos(ctp);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPanel != null) {
            musicPanel.dismissIfShowing();
        }
    }

    /**
     * Keeps the newest statuses for saving, builds the detection flags and applies filters for
     * enabled statuses with a non-zero effect id.
     */
    private EffectStatusListener effectStatusListener = new EffectStatusListener() {

        @Override
        public void onEffectStatusesChanged(List<EffectStatus> newEffectStatusList) {
            DecorateGalleryVideoFragment.this.effectStatuses = newEffectStatusList;
            // Two enabled statuses with flags "a" and "b" give "a|b|"; disabled or flagless ones
            // add nothing, and an empty list gives an empty string.
            StringBuilder detectFlagBuilder = new StringBuilder();
            for (EffectStatus status : newEffectStatusList) {
                if (!TextUtils.isEmpty(status.getDetectFlags()) && !status.isDisable()) {
                    detectFlagBuilder.append(status.getDetectFlags()).append("|");
                }

                if (!status.isDisable() && status.getEffectID() != 0) {
                    applyStatusFilter(status);

                    effectTranslator.setFilterPercentage(engineWrapper, status);
                }
            }
            // The status list is shown on the UI thread, while the flags and style levels are set
            // right away on the calling thread.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateEffectStatuses(newEffectStatusList);
                }
            });

            detectFlags = detectFlagBuilder.toString();
            decoratePlayer.setDetectFlags(detectFlags);
            restoreStyleLevels();
        }
    };

    @Override
    public void setPercentage(String key, float value) {
        if (decoratePlayer != null && decoratePlayer.effectRenderer != null) {
            decoratePlayer.effectRenderer.setPercentage(key, value);
        }
    }

    public void setMute(boolean mute) {
        // Needs decoratePlayer and muteButton to exist; the report value follows the state, "0"
        // when the sound is off and "1" otherwise.
        muted = mute;
        VideoReport.getInstance().isOriginalSound = muted ? "0" : "1";
        decoratePlayer.setAudioMuted(muted);
        muteButton.setSelected(mute);
    }

    @Override
    public void onEditingDone() {
        super.onEditingDone();
        // Finishing editing reports the click and opens the music chooser.
        DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
        musicPanel.showAudioFragment();
    }

    /**
     * Final step after a successful save, posted by showCompileResult: it hides the progress
     * layout and carries on with a pool thread.
     */
    final class MediaPathTask implements Runnable {

        String mPath;
        boolean saveToAlbum;

        MediaPathTask(String path, boolean saveToAlbum) {
            this.mPath = path;
            this.saveToAlbum = saveToAlbum;
        }

        @Override
        public void run() {
            if (compileLayout != null) {
                compileLayout.setVisibility(View.GONE);
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        // With pageData and either the album flow or an album save, the clip is
                        // published; if that test fails, a mutex or special effect publishes it
                        // the same way, and anything else exits the page on the UI thread.
                        if (pageData != null && (isAlbumFlow || saveToAlbum)) {
                            String path = mPath;
                            boolean saveToAlbum = MediaPathTask.this.saveToAlbum;
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            // Uses the saved file when it exists and the source clip otherwise;
                            // its first frame becomes a JPEG cover named by the current time.
                            String videoPathActual = TextUtils.isEmpty(path) || !new File(path).exists() ?videoPath : path;
                            onSaveStateChanged(saveToAlbum);
                            retriever.setDataSource(videoPathActual);
                            Bitmap bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                            String coverName = SavePaths.secondaryCache + "/" + System.currentTimeMillis() + ".jpg";
                            BitmapUtils.saveBitmap(bmp, coverName);
                            // The range is in milliseconds: startSeconds 2.5 and selectedSeconds
                            // 10 give 2500 and 12500.
                            int start = (int) (DecorateGalleryVideoFragment.this.startSeconds * 1000);
                            int end = (int) ((DecorateGalleryVideoFragment.this.startSeconds + DecorateGalleryVideoFragment.this.selectedSeconds) * 1000);
                            FaceuPublisherData decorateParams = new FaceuPublisherData(videoPathActual, 1, coverName, bmp, sourceTag, start, end, pageLayout.getDecorateEditTextValue(),getActivity());
                            // The publish type is 2 for album saves and 1 otherwise;
                            // FinishActivityTask then closes the activity if its flags allow, and
                            // the share event is reported.
                            pageData.publish(decorateParams, mEffectId, saveToAlbum ? 2 : 1);

                            mUiHandler.post(new FinishActivityTask(DecorateGalleryVideoFragment.this));
                            onShareStateChanged(saveToAlbum);

                        } else if(isMutexEffect()|| isSpecialEffectFlag()){
                            // Same steps as the branch above, run when the first branch's test
                            // fails.
                            String path = mPath;
                            boolean saveToAlbum = MediaPathTask.this.saveToAlbum;
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            String videoPathActual = TextUtils.isEmpty(path) || !new File(path).exists() ?videoPath : path;
                            onSaveStateChanged(saveToAlbum);

                            retriever.setDataSource(videoPathActual);
                            Bitmap bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                            String coverName = SavePaths.secondaryCache + "/" + System.currentTimeMillis() + ".jpg";
                            BitmapUtils.saveBitmap(bmp, coverName);
                            int start = (int) (DecorateGalleryVideoFragment.this.startSeconds * 1000);
                            int end = (int) ((DecorateGalleryVideoFragment.this.startSeconds + DecorateGalleryVideoFragment.this.selectedSeconds) * 1000);
                            FaceuPublisherData decorateParams = new FaceuPublisherData(videoPathActual, 1, coverName, bmp, sourceTag, start, end, pageLayout.getDecorateEditTextValue(),getActivity());
                            pageData.publish(decorateParams, mEffectId, saveToAlbum ? 2 : 1);

                            mUiHandler.post(new FinishActivityTask(DecorateGalleryVideoFragment.this));
                            onShareStateChanged(saveToAlbum);
                        }else{
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    exitPage();
                                }
                            });
                        }
                    }
                }, "OnCreateMediaCallbackThread");
            }
        }
    }

    final void showCompileResult(boolean isSave, boolean success, String path) {
        if (compileLayout == null) {
            return;
        }
        compileLayout.finishCompile(success);
        mUiHandler.removeCallbacks(finishAction);
        mUiHandler.removeCallbacks(hideCompileTask);
        finishAction = new MediaPathTask(path, isSave);
        mUiHandler.postDelayed(success ? finishAction : hideCompileTask, 2000);
    }

    @Override
    protected void onShareStateChanged(boolean saveToAlbum) {
        // The params are built every time, but only album saves report entering the moment post
        // page.
        JSONObject params = buildEventParams(saveToAlbum);
        if (saveToAlbum) {
            StatsReporter.reportEventJson("enter_moment_post_page", params);
        }
    }

    @Override
    protected JSONObject buildEventParams(boolean saveToAlbum) {
        // enter_from is "album_edit" for an import_album entry and "take_edit" otherwise; for a
        // non-album save a mutex effect overrides it with "unlock_sticker_to_friends" and a
        // special one with "share_sticker_to_friend", which also becomes the manager's default,
        // and a copy is kept in CameraReportManager.location as a JSON string.
        JSONObject params = buildReportParams(2);
        CameraReportManager.getInstance().fillUploadParams(getVideoSourceType(), params);
        // 解锁sticker的上报规则补充
        try {
            if (getEnterFrom().equals("import_album")) {
                params.put("enter_from", "album_edit");//从相册过来的
            } else {// 相机过来的
                params.put("enter_from", "take_edit");
            }
            //如果为取消退出状态，上报
            if (!saveToAlbum) {
                if (isMutexEffect()) {
                    params.put("enter_from", "unlock_sticker_to_friends");
                    CameraReportManager.getInstance().setDefaultEnterFrom("unlock_sticker_to_friends");
                } else if (isSpecialEffectFlag()) {
                    params.put("enter_from", "share_sticker_to_friend");
                    CameraReportManager.getInstance().setDefaultEnterFrom("share_sticker_to_friend");
                }
            }
        } catch (JSONException e) {
            //异常不需要处理
        }
        JSONObject jsonObject = CameraReportManager.getInstance().copyWithParams(ReportParams.addEnterFrom(params), getVideoSourceType(), "0");
        CameraReportManager.getInstance().location = jsonObject.toString();//拼接内存数据
        return ReportParams.addEnterFrom(params);
    }


    private String getVideoSourceType() {
        String video_source_type;
        // An imitation clip wins over length: it is "imitation_video" even when isLongVideo is
        // set.
        if (isImitation) {
            video_source_type = "imitation_video";
        } else {
            video_source_type = isLongVideo ? "long_video" : "video";
        }
        return video_source_type;
    }

    @Override
    public final void exitPage() {
        MusicDownloadListener l = downloadListener;
        // Both exits clear the download listener that onCreateView registered, using the same
        // instance.
        MusicDownloadListenerHolder.instance.clearListener(l);
        super.exitPage();
    }


    @Override
    public void finish() {
        MusicDownloadListener l = downloadListener;
        MusicDownloadListenerHolder.instance.clearListener(l);
        super.finish();
    }

    @Override
    public final boolean hasUnsavedChanges() {
        // Switched-off sound counts as an unsaved change even with no other edits.
        return super.hasUnsavedChanges() || (muted);
    }

    @Override
    public void onEditingChanged(boolean hidden) {
        super.onEditingChanged(hidden);
        // The mute button follows the editing controls' visibility.
        muteButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveStateChanged(boolean saveToAlbum) {
        // Sets the same default enter_from as buildEventParams and stores the copied params in
        // location, but returns nothing.
        JSONObject params = buildReportParams(1);
        if (!saveToAlbum) {
            if (isMutexEffect()) {
                CameraReportManager.getInstance().setDefaultEnterFrom("unlock_sticker_to_friends");
            } else if (isSpecialEffectFlag()) {
                CameraReportManager.getInstance().setDefaultEnterFrom("share_sticker_to_friend");
            }
        }
        JSONObject jsonObject = CameraReportManager.getInstance().copyWithParams(ReportParams.addEnterFrom(params), getVideoSourceType(), "0");
        CameraReportManager.getInstance().location = jsonObject.toString();//拼接内存数据
    }

    @Override
    protected void onImUnlock() {
        Logger.e("lolol","Gallery Video doUnlockImStickerFinish enter");
        // After an unlock the page exits one second later, if the activity was attached when this
        // ran.
        if (getActivity() == null) {
            return;
        }
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPage();
            }
        }, 1000);
    }
}
