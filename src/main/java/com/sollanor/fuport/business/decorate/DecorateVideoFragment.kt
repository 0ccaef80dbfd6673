/*
 * Edits a recorded video before it is saved, shared or published. On view creation it reads the
 * video's size and rotation to set contentRatio, hosts a child VideoFragment for playback, and
 * hosts a music panel whose choice sets musicPath and musicName. Every save goes through the
 * private startSave, which either copies the source file or re-encodes it through VideoSaver,
 * depending on needsDirectCopy. The save button reports to saveCallback. Publish and deeplink
 * saves go through startRecordSave, and the save-request path goes through saveAndPublish; both
 * trim the result to 15 seconds and hand a SaveCoverTask to editorListener. savedVideoPath,
 * resultVideoPath, isSaving, videoSaver and the saveStartTime/saveDuration pair are shared across
 * these paths, and view work is posted to mUiHandler behind activity checks.
 */
package com.sollanor.fuport.business.decorate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.android.maya_faceu_android.record.service.RecordService
import com.sollanor.fuport.business.effect.shareguide.ShareGuideListener
import com.sollanor.fuport.business.effect.shareguide.ShareGuideReportState
import com.sollanor.fuport.business.guidance.DelayLoginHelper
import com.sollanor.fuport.business.operation.view.OperationBannerView
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.media.MediaUtils
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.bitmap.FileStorage
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.followingshot.FsReportManager
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.core.VideoSaver
import com.sollanor.fuport.core.av.widget.VideoFragment
import com.sollanor.fuport.core.camera.CameraLayoutConfig
import com.sollanor.fuport.core.deeplink.DeeplinkHelper
import com.sollanor.fuport.core.deeplink.StickerShareHelper
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.data.FaceuPublisherData
import com.sollanor.fuport.decorate.report.DecoratePageReportUtils
import com.sollanor.fuport.decorate.report.MusicReportUtils
import com.sollanor.fuport.decorate.report.ReportRecorder
import com.sollanor.fuport.decorate.report.VideoReport
import com.sollanor.fuport.decorate.report.ReportParams
import com.sollanor.fuport.editor.panel.a.EditData
import com.sollanor.fuport.editor.panel.music.ChooseMusicPanel
import com.sollanor.fuport.editor.panel.music.MusicControlLayout
import com.sollanor.fuport.editor.panel.music.VideoFrameLoader
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.followingshot.FollowingShotManager
import com.sollanor.fuport.online.DownloadProgressListener
import com.sollanor.fuport.online.MusicDownloadListenerHolder
import com.sollanor.fuport.online.MusicDownloadListener
import com.sollanor.fuport.online.MusicPanelFragment
import com.sollanor.fuport.online.MusicSelectListener
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.sollanor.fuport.uimodule.view.VideoCompileLayout
import com.lemon.faceu.openglfilter.movie.IRecorder
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.download.DownloadListener
import com.lm.components.download.DownloadTask
import com.lm.components.download.DownloadService
import com.lm.components.permission.PermissionChecker
import com.lm.components.thread.task.TaskRunner
import com.lm.components.threadpool.ThreadPools
import com.lm.components.utils.AppUtils
import com.lm.components.utils.BitmapUtils
import com.lm.components.utils.FileUtils
import com.lm.components.utils.NetworkUtils
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.ScreenUtils
import com.lm.components.utils.StorageUtils
import com.lm.components.utils.DirUtils
import com.lm.components.utils.ToastUtils
import com.lm.share.ShareConfig
import com.lm.share.ShareDispatcher
import com.lm.share.ShareFlags
import com.lm.share.ShareInitializer
import com.lm.share.ShareLauncher
import com.lm.share.ShareParams
import com.lm.share.ShareTypeUtils
import com.lm.share.ShareVideoTypes
import com.lm.share.pojo.ShareAppType
import com.lm.share.view.ChooseShareLayout
import com.lm.share.view.ShareDialogFragment2
import com.lm.share.view.SharePlatformLayout
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.concurrent.Callable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Receives playback events as a VideoFragment.VideoStateListener and music-button events as a
 * MusicControlLayout.MusicControlListener. Most layout, report and button state comes from
 * BaseDecorateFragment, which this class extends.
 */
class DecorateVideoFragment : BaseDecorateFragment(), VideoFragment.VideoStateListener, MusicControlLayout.MusicControlListener {

    /**
     * Kept from onViewReady so onVideoFirstFrame can later find the video container and change its
     * background.
     */
    internal var rootView: View? = null

    /**
     * A file already saved in the current editing state. startCoverSave and onPublishSaveFinished
     * set it; resetSaveButton and the save-failure callbacks clear it. While it is non-empty,
     * onSaveAndSendClicked and onSaveRequested reuse it instead of encoding again.
     */
    internal var savedVideoPath: String? = null

    /**
     * Set only when saveCallback reports success, just before the operation banner is requested,
     * so the banner can snapshot the path that was just saved.
     */
    internal var lastSavedVideoPath: String? = null

    /**
     * The child playback fragment. createVideoFragment creates it, or reattaches it from the child
     * fragment manager after re-creation. Most calls on it are null-safe because it may not exist
     * yet.
     */
    internal var videoFragment: VideoFragment? = null

    /**
     * Read from arguments, or from saved state when restoring. It is OR-ed with isCoverAdded into
     * the last argument of VideoSaver.save.
     */
    internal var isWatermarkAdded = false

    /**
     * The guide share dialog created in onBeforeShare. Once it reports mIsCreated, onKeyDown lets
     * the back key finish this dialog instead of closing the page.
     */
    internal var shareFragment: ShareDialogFragment2? = null
    internal var compileLayout: VideoCompileLayout? = null
    /**
     * The cover task waiting for the progress overlay to finish. showCompileProgress removes and
     * re-posts it, so at most one pending copy stays queued on mUiHandler.
     */
    internal var pendingCoverTask: SaveCoverTask? = null
    private var musicControlLayout: MusicControlLayout? = null

    internal var mIsGif = false
    /**
     * Source video path, read in onCreateView from arguments and then from saved state, which
     * wins. Empty until onCreateView runs.
     */
    internal var videoPath: String? = ""
    /**
     * Path handed on for publishing: the trimmed copy when trimming produced one, otherwise the
     * saved file. It is cleared together with savedVideoPath.
     */
    internal var resultVideoPath: String? = ""

    internal var audioInfoLoader: IRecorder? = null
    /**
     * The encoder for the save in progress. It is null when idle or after a save ends either way,
     * and onExitPage stops it if the page leaves mid-save.
     */
    internal var videoSaver: VideoSaver? = null
    /**
     * Original-sound mute flag. Changing it through setMute also changes the report flag and
     * invalidates any saved file.
     */
    internal var isMuted = false
    /**
     * Chosen background music file. A non-empty value counts as an edit in hasEdit and forces
     * re-encoding in needsReencode.
     */
    internal var musicPath: String? = ""
    internal var musicName: String? = ""

    internal var saveRetryCount = 0
    /**
     * Wall-clock start of the current save in millis, set by each save entry point.
     * notifySaveSuccess and the failure paths subtract it to get saveDuration.
     */
    internal var saveStartTime: Long = -1
    /**
     * Save duration in millis, or -1 when not set. buildReportParams writes it as save_time and
     * then resets it to -1.
     */
    internal var saveDuration: Long = -1

    private var isMixAudio = false

    /**
     * When true, the save goes through VideoSaver.save (re-encode). When false, the source file is
     * copied byte for byte. It starts true. startRecordSave and saveAndPublish refresh it from
     * needsReencode, while the save-button path uses whatever value is left over. For example,
     * after a publish with no edits it stays false, so a later button save also copies.
     */
    internal var needsDirectCopy = true

    private var chooseMusicStub: ViewStub? = null
    internal var chooseMusicPanel: ChooseMusicPanel? = null
    internal var musicFragment: MusicPanelFragment? = null
    /**
     * Id returned by VideoFrameLoader.prepare for this video. onDestroy passes it back to release
     * the prepared frames.
     */
    private var musicTaskId: String? = null

    /**
     * Set when a record save succeeds, holding the encoded or copied file before trimming.
     */
    internal var savedVideoFile: String? = null
    /**
     * Callback for saves started from the save button and for the automatic save in initShareMode.
     * On success it reports, clears the saving flags, marks the video saved, updates the save
     * button and banner, and scans the file into the media store. Failure goes to
     * onSaveFailedFlow.
     */
    internal var saveCallback: SaveCallback = object : SaveCallback {
        override fun onSaveSucceeded(path: String) {
            this@DecorateVideoFragment.reportSaveEvent()
            // The flags are cleared before any UI work, so a new save can start as soon as this
            // callback returns.
            this@DecorateVideoFragment.isAutoSaving = false

            this@DecorateVideoFragment.isSaving = false
            this@DecorateVideoFragment.videoSaver = null

            this@DecorateVideoFragment.isVideoSaved = true

            // The download counter is kept only while automatic download is enabled.
            if (!this@DecorateVideoFragment.isAutoDownloadDisabled) {
                val guidance = DelayLoginHelper.INSTANCE
                // The counter is capped at 10 and saved to preferences on each increment. For
                // example, a count of 9 becomes 10 and is stored, while a count of 10 stays
                // unchanged.
                if (guidance.downloadCount < 10) {
                    guidance.downloadCount++
                    guidance.sp.edit().putInt("download_count", guidance.downloadCount).apply()
                }
            }

            // View work is posted to the UI handler because the save callback may arrive off the
            // main thread (the plain copy's pool thread). afterVideoSaved hides the tools first, so
            // the saved state below shows them again. The activity check drops the update if the
            // page has already been detached.
            mUiHandler.post(Runnable {
                this@DecorateVideoFragment.afterVideoSaved(path)
                if (this@DecorateVideoFragment.videoFragment != null && this@DecorateVideoFragment.isFragmentVisible()) {
                    this@DecorateVideoFragment.videoFragment?.resume()
                }

                if (this@DecorateVideoFragment.activity == null) {
                    return@Runnable
                }

                // Runs only while attached, because showSavedState and the later save-button
                // updates touch views and resources.
                this@DecorateVideoFragment.showSavedState()

                if (this@DecorateVideoFragment.saveButton != null) {
                    this@DecorateVideoFragment.saveButton!!.setVisibility(if (this@DecorateVideoFragment.isSaveCircleEnabled()) View.VISIBLE else View.GONE)
                    this@DecorateVideoFragment.refreshSaveCircle()
                    this@DecorateVideoFragment.saveButton!!.onSaveResult(true, true)
                    // Recorded before showOperationBanner, so bannerListener.onBannerShown
                    // snapshots this file as the banner's target.
                    this@DecorateVideoFragment.lastSavedVideoPath = path
                    this@DecorateVideoFragment.showOperationBanner(this@DecorateVideoFragment.getPageName(), this@DecorateVideoFragment.bannerListener)
                }
                // A blank tip in black is shown for 2000 ms. In this class showSaveTip also brings
                // back the tool layout and the music controls that were hidden during the save.
                if (!TextUtils.isEmpty(path)) {
                    this@DecorateVideoFragment.showSaveTip(" ", resources.getColor(R.color.black), 2000L, true)
                }
            })

            // The media scan runs on the callback's own thread, not inside the posted runnable, so
            // it does not wait for the UI queue.
            if (!TextUtils.isEmpty(path)) {
                FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, path)
            }
            // startSave released the music panel's player. When the page is still visible and a
            // music panel exists, the panel is resumed here.
            if (this@DecorateVideoFragment.isFragmentVisible() && (this@DecorateVideoFragment.chooseMusicPanel != null || this@DecorateVideoFragment.musicFragment != null)) {
                this@DecorateVideoFragment.musicFragment!!.onResume()
            }

            Logger.i("FragmentDecorate.Video", "static_saveVideoEnd:" + System.nanoTime() / 1000L)
        }

        override fun onSaveFailed() {
            this@DecorateVideoFragment.onSaveFailedFlow()
        }
    }

    /**
     * Bridges music downloads from the music panel to DownloadService. onCreate registers it with
     * MusicDownloadListenerHolder, it is registered again after the request-code-19 result, and
     * onDestroy clears it.
     */
    private var downloadCallback: MusicDownloadListener = object : MusicDownloadListener {
        override fun onMusicSelected(url: String?, path: String?, listener: DownloadProgressListener) {
            DownloadService.getInstance()
                    .download(context, url, path, object : DownloadListener() {
                        override fun onProgress(task: DownloadTask, progress: Int) {
                            // DownloadService reports progress as a whole number from 0 to 100,
                            // and the panel expects a fraction. For example, 45 becomes 0.45f.
                            listener.onProgress((progress.toDouble() / 100.0).toFloat())
                        }

                        override fun onSuccess(task: DownloadTask) {
                            listener.onSuccess(task.url, task.file.absolutePath)
                        }

                        override fun onFailed(task: DownloadTask, e: Exception) {
                            listener.onFailed(task.url)
                        }
                    })
        }
    }

    /**
     * Posted by showCompileProgress 1500 ms after a failure, so the overlay's failed state stays
     * visible briefly before the overlay is hidden.
     */
    internal var hideCompileRunnable: Runnable = Runnable {
        if (compileLayout != null) {
            compileLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * Handles events from ChooseMusicPanel. Mute is forwarded to this page's setMute, a chosen
     * track updates musicPath and musicName, and showing or hiding the panel toggles the bottom
     * bar.
     */
    internal var musicPanelCallback: ChooseMusicPanel.OperateListener = object : ChooseMusicPanel.OperateListener {
        override fun onRecommend() {
            if (this@DecorateVideoFragment.context == null) {
                return
            }
            // onRecommend shows a retry tip when the network is up, and a network-invalid tip
            // otherwise. It does nothing once the fragment is detached.
            if (NetworkUtils.isConnected(this@DecorateVideoFragment.context)) {
                showTip(getString(R.string.str_download_failed_and_retry))
            } else {
                showTip(getString(R.string.str_network_tip_invalid))
            }

        }

        override fun setMute(mute: Boolean) {
            this@DecorateVideoFragment.setMute(mute)
        }


        // On hide, the edit tools and the bottom bar's music button come back and the bottom bar
        // is hidden, reversing onShown.
        override fun onHidden() {
            setEditToolsVisible(true)
            if (this@DecorateVideoFragment.bottomBar != null) {
                this@DecorateVideoFragment.bottomBar?.musicContainer?.setVisibility(View.VISIBLE)
            }
            this@DecorateVideoFragment.setBottomBarVisible(false)
        }

        override fun onShown() {
            this@DecorateVideoFragment.setBottomBarVisible(true)
        }

        override fun onMusicChanged(path: String, name: String) {
            this@DecorateVideoFragment.musicPath = path
            this@DecorateVideoFragment.musicName = name
        }
    }

    /**
     * Reports music panel events. Each event carries the publisher type (im_publisher or
     * publisher) and the content type long_video or video.
     */
    internal var musicReportCallback: ChooseMusicPanel.ReportListener = object : ChooseMusicPanel.ReportListener {
        override fun onReportExposure() {
            MusicReportUtils.reportMusicEdit(this@DecorateVideoFragment.getPublisherType(), if (this@DecorateVideoFragment.isLongVideo) "long_video" else "video")
        }

        override fun onReportClose() {
            MusicReportUtils.reportMusicEditClose(this@DecorateVideoFragment.getPublisherType(), if (this@DecorateVideoFragment.isLongVideo) "long_video" else "video")
        }

        override fun reportMusic(id: String, rank: String, cancel: Boolean) {
            // A cancel clears the recorded music id and rank to empty strings, so later reports
            // show no music chosen.
            ReportRecorder.setMusic(if (cancel) "" else id, if (cancel) "" else rank)
            MusicReportUtils.reportMusicClick(id, rank, this@DecorateVideoFragment.getPublisherType(), (if (cancel) "cancel" else "selected"), if (this@DecorateVideoFragment.isLongVideo) "long_video" else "video")
        }

        override fun onMuteChanged(mute: Boolean) {
            MusicReportUtils.reportSoundClick(this@DecorateVideoFragment.getPublisherType(), mute, if (this@DecorateVideoFragment.isLongVideo) "long_video" else "video")
        }
    }

    /**
     * Callback for the operation banner shown after a successful save. Its show counters are kept
     * per currentBannerProjectName, and closing adds that name to the shared closedBannerIds set.
     */
    internal var bannerListener: OperationBannerView.BannerCallback = object : OperationBannerView.BannerCallback {
        // Snapshot of lastSavedVideoPath taken when the banner appears, so the banner action uses
        // the file saved then, even if another save finishes later.
        var bannerVideoPath: String? = null

        override fun onBannerShown() {
            bannerVideoPath = this@DecorateVideoFragment.lastSavedVideoPath
            if (this@DecorateVideoFragment.operationBanner != null && this@DecorateVideoFragment.activity != null) {
                this@DecorateVideoFragment.updateBannerMargin()
                this@DecorateVideoFragment.operationBanner!!.setVisibility(View.VISIBLE)
                // Per-project daily show count and last show time. For example, a project shown
                // twice before moves to a count of 3, and its show date becomes the current
                // millis.
                val showTime = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_op_banner_daily_show_time" + this@DecorateVideoFragment.currentBannerProjectName, 0)
                SettingsStore.CameraPrefs.INSTANCE.setInt("sys_op_banner_daily_show_time" + this@DecorateVideoFragment.currentBannerProjectName, showTime + 1)
                SettingsStore.CameraPrefs.INSTANCE.setLong("sys_op_banner_show_date" + this@DecorateVideoFragment.currentBannerProjectName,
                        System.currentTimeMillis())
            }
        }

        override fun onBannerLoadFailed() {
            if (this@DecorateVideoFragment.operationBanner != null && this@DecorateVideoFragment.activity != null) {
                this@DecorateVideoFragment.operationBanner!!.setVisibility(View.GONE)
            }
        }

        override fun onSaveClick() {
            // The banner's save action runs on the snapshot path with action code 1.
            this@DecorateVideoFragment.operationBanner!!.handleAction(bannerVideoPath, 1)
        }

        override fun onCloseClick() {
            BaseDecorateFragment.closedBannerIds.add(this@DecorateVideoFragment.currentBannerProjectName)
        }

        override fun getPosition(): Int {
            // The banner's position is the page's sceneType.
            return this@DecorateVideoFragment.sceneType
        }
    }


    /**
     * onStart and onVisibilityChanged both refresh the imitation tip, so it tracks the page state
     * each time the page comes back.
     */
    override fun onStart() {
        super.onStart()

        updateLongVideoButton()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        updateLongVideoButton()
    }

    fun setBottomBarVisible(visible: Boolean) {
        setBottomBarVisibleInternal(visible)
    }

    private fun updateLongVideoButton() {
        // The tip is visible only when all three hold: pageId 5, cameraRatio 2, and the recording
        // came from imitation. Any other combination hides it.
        if (5 == pageId && cameraRatio == 2 && FsReportManager.fromImitation) {
            imitationTip!!.setVisibility(View.VISIBLE)
        } else {
            imitationTip!!.setVisibility(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate. pageType 0 later selects the video report branch in
        // onMusicClick and allows the automatic save in initShareMode.
        pageType = 0

        super.onCreate(savedInstanceState)
        // Restored state takes priority over arguments. The restore branch also finishes the page
        // when the file at videoPath does not exist.
        if (savedInstanceState != null) {
            if (!FileUtils.isFileExists(videoPath)) {
                finish()
            }
            recordIntroFrom = savedInstanceState.getInt("record_intro_from", 0)
            mIsGif = savedInstanceState.getBoolean("is_Gif", false)
            isWatermarkAdded = savedInstanceState.getBoolean("is_watermark_already_add", false)
            isMixAudio = savedInstanceState.getBoolean("is_mix_audio", false)
        } else if (arguments != null) {
            mIsGif = arguments!!.getBoolean("is_Gif", false)
            recordIntroFrom = arguments!!.getInt("record_intro_from", 0)
            isWatermarkAdded = arguments!!.getBoolean("is_watermark_already_add", false)
            isMixAudio = arguments!!.getBoolean("is_mix_audio", false)
        }

        // Each edit session starts with original sound on and no music in the reports. setMute and
        // the music report callback change these values afterwards.
        VideoReport.getInstance().isOriginalSound = "1"
        ReportRecorder.setMusic("", "")

        // While the music panel is open, the edit tools are hidden and playback is paused. When it
        // closes, playback resumes and bottomBarCallback shows the music button again.
        musicFragment = MusicPanelFragment(childFragmentManager, R.id.fl_frag_decorate_music, object : MusicPanelFragment.MusicPanelCallback {
            override fun onPanelVisibilityChanged(showing: Boolean) {
                this@DecorateVideoFragment.setEditToolsVisible(!showing)
                videoFragment?.isMusicPanelShowing = showing

                if (videoFragment != null) {
                    if (showing) {
                        videoFragment?.pausePlayback()
                    } else {
                        videoFragment?.onResume()
                        bottomBarCallback?.onMusicPanelClose()
                    }
                }
            }
        }, object : MusicSelectListener {
            override fun onMusicItemSelected(type: Int, path: String?, name: String?) {
                this@DecorateVideoFragment.musicPath = path
                this@DecorateVideoFragment.musicName = name
            }
        })
        // The bottom bar's music button opens the music panel; its closing shows the music button again.
        bottomBarCallback = object : DecorateBottomBar.Callback {
            override fun onMusicPanelOpen() {
                musicFragment?.showAudioFragment()
            }

            override fun onMusicPanelClose() {
                bottomBar?.musicContainer?.setVisibility(View.VISIBLE)
            }
        }
        // Registers this page's download bridge as the holder's current listener, so music
        // downloads from the panel use DownloadService.
        MusicDownloadListenerHolder.getInstance().setListener(downloadCallback)

        // The enter-page report is built and sent on the "reportData" handler, which keeps JSON
        // building and reporting out of onCreate.
        TaskRunner.getHandler("reportData").post {
            val obj = this@DecorateVideoFragment.buildReportParams(2)
            CameraReportManager.instance.markFileType("video", obj)
            StatsReporter.reportEventJson("enter_edit_page", obj)
        }
    }

    override fun disableButtons() {
        super.disableButtons()
    }

    override fun enableButtons() {
        super.enableButtons()
    }

    /**
     * While the music panel is showing, volume keys return false so the event is not consumed
     * here. Back closes an open share dialog. Every other key goes to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((videoFragment != null && videoFragment!!.isMusicPanelShowing) && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            //由 VideoFragment 接受音量调节事件
            return false
        } else if (keyCode == KeyEvent.KEYCODE_BACK && shareFragment != null && shareFragment!!.mIsCreated) {
            shareFragment!!.finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initShareMode() {
        // Nothing is saved while the save_video permission request is still pending.
        if (PermissionChecker.isRequesting("save_video")) {
            return
        }
        val info = EffectStgManager.getInstance().getEffect(mEffectId)
        // For unlock-share or shareable stickers, the report location is prepared and a deeplink
        // record save starts 50 ms later. For other stickers with pageType 0 or 2, the video is
        // composed automatically into the gallery save path after 50 ms.
        if (StickerShareHelper.isUnlockShare(info) || StickerShareHelper.isShareable(info)) {
            CameraReportManager.instance.defaultEnterFrom = StickerShareHelper.getShareHintKey(info)
            val reportParams = CameraReportManager.instance
                    .copyWithParams(ReportParams.addEnterFrom(buildReportParams(2)), "video", "0")
            CameraReportManager.instance.location = reportParams.toString()
            mUiHandler.postDelayed({ startRecordSave(IRecordDelegate.SaveFrom.DEEPLINK) }, 50L)
        } else if (pageType == 0 || pageType == 2) {
            // Marks the save as automatic. saveCallback and onSaveFailedFlow clear the flag.
            isAutoSaving = true
            mUiHandler.postDelayed({
                Logger.i("FragmentDecorate.Video", "automatic save video")
                videoSaver = VideoSaver()
                // The automatic save uses VideoSaver.compose rather than save, with no overlay
                // bitmap or music. Its result goes through SaveAudioCallback to saveCallback.
                videoSaver!!.compose(SaveAudioCallback(saveCallback), buildOutputPath(FileStorage.getSavePath()), videoPath, sceneType)
            }, 50L)
        }
        // Set on every call that is not blocked by the permission check, including the case where
        // neither save branch ran.
        hasSaveBehavior = true
    }

    /**
     * Builds an output file path from the effect id. An empty callerDir falls back to the temp
     * path from getTempPath(false), which is created first. For example, the directory
     * "/sdcard/DCIM" with the generated name "abc" gives "/sdcard/DCIM/abc.mp4".
     */
    internal fun buildOutputPath(callerDir: String?): String {
        val fileName = FileStorage.generateFileNameWithId(mEffectId)
        var outputDir = callerDir
        if (TextUtils.isEmpty(outputDir)) {
            outputDir = getTempPath(false)
            DirUtils.ensureDir(outputDir, false)
        }
        return outputDir + "/" + fileName + ".mp4"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        if (args != null) {
            videoPath = args.getString("video_path")
            isWatermarkAdded = args.getBoolean("is_watermark_already_add", false)
        }
        // Saved state is read after arguments, so a restored path and watermark flag override the
        // ones passed at creation.
        if (savedInstanceState != null) {
            videoPath = savedInstanceState.getString("video_path")
            isWatermarkAdded = savedInstanceState.getBoolean("is_watermark_already_add", false)
        }

        Logger.d("performance", "setUpRatio start")
        try {
            // MediaUtils fills the array with width, height and rotation at indexes 0, 1 and 2.
            val bitrate = IntArray(3)
            MediaUtils.getVideoInfo(videoPath, bitrate)
            var width = bitrate[0]
            var height = bitrate[1]
            val rotation = bitrate[2]

            // For a rotated video the stored frame is sideways, so width and height are swapped.
            // For example, a stored 1920x1080 frame with rotation 90 gives a ratio of 1080/1920 =
            // 0.5625.
            if (rotation == 90 || rotation == 270) {
                width = bitrate[1]
                height = bitrate[0]
            }
            contentRatio = width / height.toFloat()
        } catch (e: Exception) {
            // If reading the video info throws, the screen's own width-to-height ratio is used,
            // for example 1080/2340 ≈ 0.46.
            contentRatio = ScreenInfo.getDisplayMetrics().widthPixels.toFloat() / ScreenInfo.getDisplayMetrics().heightPixels
        }

        Logger.d("performance", "setUpRatio end")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        val info = EffectStgManager.getInstance().getEffect(mEffectId)
        // The effect bar is shown only for business stickers, and never on the imitation page.
        if (info != null && info.isBusinessSticker() && !isImitation) {
            showEffectBar(info)
        }

        this.rootView = view
        compileLayout = view.findViewById(com.sollanor.fuport.libdecorate.R.id.rl_frag_decorate_compile)
        chooseMusicStub = view.findViewById(R.id.vs_choose_music)

        Logger.d("performance", "start prepareFrames")

        // Prepares frames of the source video for the music panel. The returned id is kept so
        // onDestroy can release them.
        musicTaskId = VideoFrameLoader.prepare(videoPath)

        Logger.d("performance", "end prepareFrames")
        toolLayout!!.setMusicClkLsn(View.OnClickListener {
            onMusicClick()
            reportEvent("music")
            // The music red point is cleared only once: after it is hidden, the reference is set
            // to null and the preference is set to 0, so later clicks skip this block.
            toolLayout!!.musicRedPoint?.let {
                it.setVisibility(View.GONE)
                toolLayout!!.musicRedPoint = null
                SettingsStore.CameraPrefs.INSTANCE.setInt("sys_show_music_panel_tips", 0)
            }
        })
    }

    override fun onVisibilityUpdate(visible: Boolean) {
        // The tip is left alone in the pageId 5 / cameraRatio 2 case, where updateLongVideoButton
        // controls it. In every other case it is hidden.
        if (5 == pageId && cameraRatio == 2) {
            return
        }
        imitationTip!!.setVisibility(View.GONE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys match the ones that onCreate and onCreateView read when the page is restored.
        outState.putString("video_path", videoPath)
        outState.putBoolean("is_video_save", isVideoSaved)
        outState.putBoolean("is_Gif", mIsGif)
        outState.putBoolean("is_mix_audio", isMixAudio)

        super.onSaveInstanceState(outState)
    }

    override fun onContentViewInflated(contentView: View) {
        // This page is the tool layout's music listener, and the music button is hidden on the
        // imitation page.
        toolLayout!!.setMusicControlLsn(this)
        if (this.isImitation) {
            toolLayout!!.hideMusicButton()
        }

        // The separate music control bar is used only in IM mode, and its own music button is
        // hidden there.
        if (isImMode) {
            this.musicControlLayout = contentView.findViewById(R.id.rl_music_control)
            musicControlLayout!!.setMusicControlLsn(this)

            val musicButton = this.musicControlLayout!!.musicButton
            musicButton?.setVisibility(View.GONE)
            musicControlLayout!!.setVisibility(View.VISIBLE)
        }

        // On notch screens the music control bar moves down by the notch height.
        // musicControlLayout is set only in IM mode, so in practice this applies only there.
        val notchHeight = ScreenUtils.getNotchStatusBarHeight(context)
        if (notchHeight > 0 && musicControlLayout != null) {
            val layoutParams = musicControlLayout!!.getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.topMargin += notchHeight
            musicControlLayout!!.setLayoutParams(layoutParams)
        }
    }

    private fun setMusicControlVisible(visible: Boolean) {
        if (isImMode && musicControlLayout != null) {
            musicControlLayout!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }

    }

    /**
     * Sets contentTopMargin from the video's aspect ratio, then colors the music control bar and
     * bottom bar according to whether content starts at the top.
     */
    override fun updateLayout() {
        super.updateLayout()
        var noTopMargin = false
        // On long screens the margin is not recalculated. Only the colors are refreshed, using the
        // current contentTopMargin.
        if (DeviceUtils.isLongScreen()) {
            if ((isImMode || isLongVideo) && this.musicControlLayout != null) {
                if (contentTopMargin == 0) {
                    noTopMargin = true
                }
                musicControlLayout!!.setUpColor(!noTopMargin)
                bottomBar?.setUpColor(!noTopMargin)
            }
            return
        }

        val notchHeight = ScreenUtils.getNotchStatusBarHeight(context)
        val height = if (activity == null) ScreenInfo.getDisplayMetrics().heightPixels else DeviceUtils.getScreenHeight()
        val toolbarHeight = FuCore.mContext.getResources().getDimension(com.sollanor.fuport.libdecorate.R.dimen.multi_camera_frag_top_tool_bar_height).toInt()
        val isFullScreen: Boolean

        // A square video sits below the toolbar and notch. On full-screen devices it moves down
        // further, by half the height difference between a 4:3 frame and the square. For example,
        // a width of 1080 gives (1440 - 1080) / 2 = 180 extra pixels.
        if (contentRatio == 1.0f) {
            contentTopMargin = toolbarHeight + notchHeight
            if (DeviceUtils.isFullScreenDevice()) {
                val imageHeight = (ScreenInfo.getDisplayMetrics().widthPixels * 1.3333334f - ScreenInfo.getDisplayMetrics().widthPixels) / 2.0f
                contentTopMargin = (contentTopMargin + imageHeight).toInt()
            }
            isFullScreen = false
        } else if (contentRatio < 1.0f) {
            // A 3:4 portrait video on a notch or full-screen device starts under the toolbar and
            // is treated as full screen.
            if (contentRatio == 0.75f && (notchHeight > 0 || DeviceUtils.isFullScreenDevice())) {
                contentTopMargin = notchHeight + toolbarHeight
                isFullScreen = true
            } else if (contentRatio != 3.0f) {
                // For other portrait ratios the content height comes from the screen width. For
                // example, 1080 / 0.5625 = 1920. On a 2340-pixel screen 420 pixels remain, so in
                // IM mode the camera top margin is used when it fits in those 420 pixels, and
                // otherwise the margin is 0.
                val contentHeight = (ScreenInfo.getDisplayMetrics().widthPixels / contentRatio).toInt()
                if (ScreenInfo.getDisplayMetrics().heightPixels - contentHeight >= CameraLayoutConfig.topMargin && isImMode) {
                    contentTopMargin = CameraLayoutConfig.topMargin
                } else {
                    contentTopMargin = 0
                }
                isFullScreen = false
            } else {
                contentTopMargin = DeviceUtils.getStatusBarHeight(context)
                isFullScreen = true
            }
        } else {
            // Landscape content is centered in the height above the bottom bar. For example, (2340
            // - 340) / 2 = 1000.
            contentTopMargin = (height - this.bottomBarHeight) / 2
            isFullScreen = false
        }

        // The bars get their no-top-margin colors only when the content starts at 0 and is not
        // full screen.
        if ((isImMode || isLongVideo) && this.musicControlLayout != null) {
            if (contentTopMargin == 0 && !isFullScreen) {
                noTopMargin = true
            }
            musicControlLayout!!.setUpColor(!noTopMargin)
            bottomBar?.setUpColor(!noTopMargin)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.frag_decorate_picture
    }

    /**
     * The navigation change is ignored only for cameraRatio 3 with a sticker. In that case the
     * video container background is also set to white.
     */
    override fun shouldIgnoreNavChange(view: View): Boolean {
        if (cameraRatio != 3) {
            return false
        }
        if (hasSticker) {
            view.findViewById<View>(R.id.fl_decorate_video_container).setBackgroundColor(resources.getColor(R.color.white))
        }
        return hasSticker
    }

    /**
     * Renders the video container's overlays (stickers, filters or text) into a bitmap that is as
     * wide as the screen or container and bottomBarHeight tall. Long screens check hasFilter,
     * other screens check hasDecoration. It returns null when there is nothing to draw, so the
     * saver and share receive no overlay.
     */
    private fun captureFrameBitmap(): Bitmap? {
        if (DeviceUtils.isLongScreen()) {
            if (videoContainer != null && (hasFilter() || textLayout!!.hasTextViews())) {
                val highLightBitmap1 = Bitmap.createBitmap(videoContainer!!.width, bottomBarHeight, Bitmap.Config.ARGB_8888)
                val canvas1 = Canvas(highLightBitmap1)
                canvas1.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                videoContainer!!.draw(canvas1)
                return highLightBitmap1
            }
            return null
        }
        if (videoContainer != null && (hasDecoration() || textLayout!!.hasTextViews())) {
            val highLightBitmap = Bitmap.createBitmap(ScreenInfo.getDisplayMetrics().widthPixels, bottomBarHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(highLightBitmap)
            canvas.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            videoContainer!!.draw(canvas)
            return highLightBitmap
        }
        return null
    }

    override fun createVideoFragment() {
        val videoPath = this.videoPath
        Logger.d("performance", "start create Video Fragment")
        val fragmentManager = this.childFragmentManager
        // After re-creation the child fragment manager already holds the player, so it is reused
        // and no new arguments or layout listener are set.
        videoFragment = fragmentManager.findFragmentById(R.id.fl_decorate_video) as VideoFragment?
        if (videoFragment != null) {
            return
        }

        videoFragment = VideoFragment()
        videoFragment!!.layoutListener = object : VideoFragment.LayoutListener {
            override fun onLayoutParamsReady(params: RelativeLayout.LayoutParams) {
                // The container gets a status-bar top margin unless the device is full screen and
                // cameraRatio is 0.
                if (!DeviceUtils.isFullScreen() || cameraRatio != 0) {
                    params.topMargin = DeviceUtils.getStatusBarHeight(context)
                }
                videoContainer!!.setLayoutParams(params)
            }
        }
        videoFragment!!.isImMode = isImMode
        val bundle = Bundle()
        bundle.putInt("video_container_width", DeviceUtils.getScreenWidth())
        bundle.putString("video_path", videoPath)
        bundle.putFloat("content_ratio", contentRatio)
        bundle.putInt("camera_ratio", cameraRatio)
        videoFragment!!.arguments = bundle

        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fl_decorate_video, videoFragment!!, null)
        transaction.commit()

        Logger.d("performance", "end create Video Fragment")

        if (prefs!!.getBoolean("ShowDuoShanInteraction", true)) {
            my.maya.android.sdk.service_seek.ServiceLocator.getService(RecordService::class.java)
        }
    }

    protected fun notifySaveSuccess(path: String, callback: SaveCallback?) {
        // The duration is measured from the saveStartTime set by the click handlers.
        // buildReportParams reads it once and resets it to -1.
        saveDuration = System.currentTimeMillis() - saveStartTime
        Logger.i("FragmentDecorate.Video", "save video success, filePath:%s, save duration:%d", path, saveDuration)
        callback?.onSaveSucceeded(path)
    }

    /**
     * Save-button entry. Shareable stickers go through the publish-style record save. Other
     * stickers show the progress circle, hide the edit tools and save to the gallery path,
     * reporting to saveCallback.
     */
    override fun startSave() {
        Logger.i("FragmentDecorate.Video", "start save video")
        // Returns early only when the page is both invisible and detached, or not added. A visible
        // page still saves.
        if (!isFragmentVisible() && (this.activity == null || !this.isAdded)) {
            return
        }
        val info = EffectStgManager.getInstance().getEffect(mEffectId)
        if (StickerShareHelper.isUnlockShare(info) || StickerShareHelper.isShareable(info)) {
            CameraReportManager.instance.defaultEnterFrom = StickerShareHelper.getShareHintKey(info)
        }
        // The base class's disableButtons is called directly, bypassing this class's override.
        super.disableButtons()

        this.isSaving = true
        chooseMusicPanel?.onPause()
        musicFragment?.releasePlayer()

        saveStartTime = System.currentTimeMillis()

        StatsReporter.reportEventOnly("video_decorate_save")
        if (!TextUtils.isEmpty(faceModeName)) {
            val map: MutableMap<String, String?> = HashMap()
            map.put(faceModeName!!, faceModeLevel)
            StatsReporter.reportEvent("facelevelify_level_chosed_onsave", map)
        }

        videoFragment?.pausePlayback()

        // The sticker is looked up again here, and the same shareable test chooses between the
        // record save and the plain gallery save.
        val info1 = EffectStgManager.getInstance().getEffect(mEffectId)
        if (StickerShareHelper.isUnlockShare(info1) || StickerShareHelper.isShareable(info1)) {
            startRecordSave(IRecordDelegate.SaveFrom.DEEPLINK)
        } else {
            if (this.saveButton != null) {
                val circleView = this.saveButton!!
                if (!circleView.isAnimating()) {
                    circleView.startProgress()
                }
                hideEditTools()
            }

            hasSaveBehavior = true

            // needsDirectCopy is not recomputed on this path, so the copy-or-re-encode choice is
            // the value left by the last publish or record save, or the initial true.
            val savePath = buildOutputPath(FileStorage.getSavePath())
            this.startSave(videoPath, savePath, this.saveCallback)
        }

    }

    /**
     * Captures the overlay bitmap on the calling thread before the save starts, then chooses the
     * long or short save by isLongVideo. callerDir is the full output file path, despite its name.
     */
    private fun startSave(videoPath: String?, callerDir: String, callback: SaveCallback) {
        val bitmap = captureFrameBitmap()
        if (isLongVideo) {
            saveLongVideo(videoPath, callerDir, bitmap, callback)
        } else {
            saveShortVideo(callerDir, bitmap, callback)
        }
    }

    /**
     * Long-video save. The copy branch runs FileUtils.copyFileSilently on an IO thread and
     * delivers the result on the main thread. The re-encode branch passes the overlay, music and
     * mute state to VideoSaver.save.
     */
    private fun saveLongVideo(videoPath: String?, outPath: String, bitmap: Bitmap?, callback: SaveCallback) {
        var newFileName = outPath
        val duration = MediaUtils.getDuration(videoPath)
        // In the copy branch, a clip shorter than 15000 ms hides the progress overlay at once.
        if (duration < 15000.0f && !needsDirectCopy && compileLayout != null) {
            compileLayout!!.setVisibility(View.GONE)
        }

        // Adds ".mp4" when it is missing. For example, "/tmp/a" becomes "/tmp/a.mp4".
        if (!outPath.endsWith(".mp4")) {
            newFileName = outPath + ".mp4"
        }

        // A copy result of true is reported through notifySaveSuccess, which records saveDuration.
        // A result of false goes to onSaveFailedFlow, not to the given callback. A thrown error is
        // only logged.
        if (!needsDirectCopy) {
            val targetFileName = newFileName
            Observable.defer(Callable { Observable.just(FileUtils.copyFileSilently(File(videoPath), File(targetFileName))) }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Boolean> { result -> if (result) notifySaveSuccess(targetFileName, callback) else onSaveFailedFlow() }, Consumer<Throwable> { error: Throwable -> Logger.d("FragmentDecorate.Video", "saveLongVideo error : " + error.message) })

        } else {
            // Re-encoding reports through SaveAudioCallback, which turns the recorder's events
            // into success or failure on the given callback.
            videoSaver = VideoSaver()
            videoSaver!!.save(SaveAudioCallback(callback),
                    videoPath, File(newFileName), bitmap, musicPath, isMuted,
                    true, videoRatio, sceneType,
                    isWatermarkAdded || isCoverAdded)
        }
    }

    /**
     * Short-video save. Unlike saveLongVideo, the copy branch reports straight to the given
     * callback and skips notifySaveSuccess, so saveDuration is not updated there.
     */
    private fun saveShortVideo(outputFile: String, bitmap: Bitmap?, callback: SaveCallback) {
        var newFileName = outputFile
        if (!newFileName.endsWith(".mp4")) {
            newFileName = "$newFileName.mp4"
        }

        // The plain copy is synchronous and reports success only when the copy succeeded. The
        // re-encode path reports through SaveAudioCallback instead.
        if (!needsDirectCopy) {
            compileLayout!!.setVisibility(View.GONE)
            if (FileUtils.copyFileSilently(File(videoPath), File(newFileName))) callback.onSaveSucceeded(newFileName) else callback.onSaveFailed()
        } else {
            videoSaver = VideoSaver()
            videoSaver!!.save(SaveAudioCallback(callback),
                    videoPath, File(newFileName), bitmap, musicPath, isMuted,
                    true, videoRatio, sceneType,
                    isWatermarkAdded || isCoverAdded)
        }
    }

    /**
     * Sets up the share panel. The report JSON is built once, before the panel opens. The overlay
     * bitmap is placed in DecorateManager. The share layout is inflated on the first share, and
     * every item click builds the share parameters from the page's current state.
     */
    override fun onBeforeShare() {
        // Building the report here uses up any pending saveDuration, so the share report carries
        // it and later reports get -1.
        val obj = buildReportParams(2)
        if (!isLongVideo) {
            StatsReporter.reportEventOnly("video_decorate_send")
        }

        super.disableButtons()

        if (activity != null) {

            val frameBitmap = this.captureFrameBitmap()
            val reportData = obj.toString()
            DecorateManager.getInstance().mBitmap = frameBitmap
            // The share layout is inflated from its ViewStub only once, and later shares reuse it.
            if (shareLayout == null) {
                //第一次点击分享
                shareLayout = rootLayout2!!.findViewById<ViewStub>(R.id.rl_choose_share).inflate() as ChooseShareLayout
                this@DecorateVideoFragment.shareLayout!!.setShowStateChangeLsn(shareChooseListener)
            }

            val layout = this@DecorateVideoFragment.shareLayout
            ShareInitializer.init(activity!!)
            layout!!.setShareAppTypes(ShareDispatcher.getAppTypes(true))
            this@DecorateVideoFragment.shareLayout!!.setOnShareItemClickLsn(object : SharePlatformLayout.OnShareItemClickListener {
                override fun onItemClick(type: ShareAppType) {
                    // A target app that is missing, or that refuses a video this short, stops the
                    // share. The layout is refreshed and the generic share is skipped.
                    if (ShareLauncher.isShareUnavailable(type, activity)) {
                        this@DecorateVideoFragment.shareLayout!!.onResume()
                        return
                    } else if (ShareLauncher.checkVideoDuration(type, videoPath, activity)) {
                        this@DecorateVideoFragment.shareLayout!!.onResume()
                        return
                    }
                    // ShareStatus carries this page's path, music, mute, saved state, scene,
                    // ratio, watermark and report data into the share flow, under the field names
                    // shown.
                    val shareInfo = ShareParams.ShareStatus()
                    shareInfo.targetName = this@DecorateVideoFragment.videoPath
                    shareInfo.targetPackage = this@DecorateVideoFragment.musicPath
                    shareInfo.isLocalShare = this@DecorateVideoFragment.isMuted
                    shareInfo.isExternal = this@DecorateVideoFragment.isVideoSaved
                    shareInfo.isLongVideo = this@DecorateVideoFragment.isLongVideo
                    shareInfo.sourceType = this@DecorateVideoFragment.sceneType
                    shareInfo.attemptCount = this@DecorateVideoFragment.videoRatio
                    shareInfo.isCompleted = this@DecorateVideoFragment.isWatermarkAdded
                    shareInfo.extraParam = reportData
                    shareInfo.extraValue = ""
                    shareInfo.isVideoShare = true
                    shareInfo.isImitationVideo = FollowingShotManager.isImitating

                    // Global share settings are set before launching, so the share module sees the
                    // current video kind.
                    ShareConfig.isVideo = true
                    ShareConfig.isLongVideo = this@DecorateVideoFragment.isLongVideo
                    ShareConfig.isImitation = isImitation
                    val shareExtra = ShareLauncher.buildEffectShareInfo(mEffectId)
                    val transferBuilder = ShareParams.Builder()
                    transferBuilder.setActivity(activity).setAppType(type).setShareStatus(ShareFlags.applyTo(shareInfo)).setShareInfo(shareExtra).setShareScene(R.id.fl_fragment_content_container)
                    if (isLongVideo) {
                        // Long videos get a share title built with the stickers they were shot
                        // with. Other videos get the default share title.
                        val timestamps = shareTimestamps
                        transferBuilder.setTitle(ShareLauncher.buildShareTitle(FuCore.mContext, type, timestamps))
                    } else {
                        ShareLauncher.fillShareTitle(transferBuilder, type)
                    }

                    // Share types that need a guide show ShareDialogFragment2 as a child fragment
                    // on the back stack. They fall back to a direct share when the version code of
                    // the app with that package is below 980.
                    if (ShareTypeUtils.needsGuide(type)) {
                        shareFragment = ShareDialogFragment2()
                        val fragment: Fragment = this@DecorateVideoFragment
                        val shareParams = transferBuilder.params
                        val fragmentShare = shareFragment
                        val shareTxt = getString(R.string.str_share)

                        if (AppUtils.getVersionCode("com.tencent.mm") >= 980 && fragmentShare != null) {
                            fragmentShare.listener = ShareLauncher.ShareTypeSelectListener(shareParams, fragment, shareTxt)
                            val fragmentTransaction = fragment.childFragmentManager.beginTransaction()
                            fragmentTransaction.add(shareParams.shareScene, fragmentShare, fragmentShare.toString())
                            fragmentTransaction.addToBackStack(fragmentShare.toString())
                            fragmentTransaction.commit()
                        } else {
                            ShareLauncher.shareFromFragment(fragment, shareParams)
                        }
                    } else {
                        val shareParams = transferBuilder.params
                        getString(R.string.str_share)
                        ShareLauncher.shareFromFragment(this@DecorateVideoFragment, shareParams)
                    }

                    this@DecorateVideoFragment.shareLayout!!.onResume()
                }
            })
            // The panel is shown after its listener is attached. The enter-share event is reported
            // under the imitation, long_video or video name.
            this@DecorateVideoFragment.shareLayout!!.show()
            if (isImitation) {
                FollowingShotManager.report("imitation_video_enter_share_page", addImitationInfo(buildReportParams(2)))
            } else {
                val enterShareData = buildReportParams(2)
                val name = if (isLongVideo) "long_video_enter_share_page" else "video_enter_share_page"
                StatsReporter.reportEventJson(name, enterShareData)
            }
            super.enableButtons()
        }

    }

    /**
     * Stops the save circle's animation before the base close runs.
     */
    override fun close() {
        if (saveButton != null && saveButton!!.isAnimating()) {
            saveButton!!.cancelAnimation()
        }
        super.close()
    }

    /**
     * Stops any encoder still running and releases the player before the base exit, so an
     * unfinished save does not run after the page leaves.
     */
    override fun onExitPage() {
        if (videoSaver != null) {
            videoSaver!!.stop()
            videoSaver = null
        }
        videoFragment?.release()
        super.onExitPage()
    }

    /**
     * Leaving the page pauses video and frees the music player. onFragmentVisible brings both
     * back.
     */
    override fun onFragmentInvisible(action: UiFragment?, isManual: Boolean) {
        Logger.i("FragmentDecorate.Video", "onFragmentInVisible")
        super.onFragmentInvisible(action, isManual)
        videoFragment?.pausePlayback()
        musicFragment?.releasePlayer()
    }

    override fun onFragmentVisible() {
        Logger.i("FragmentDecorate.Video", "onFragmentVisible")
        super.onFragmentVisible()
        videoFragment?.resume()
        if (musicFragment != null) {
            // The music panel resumes 500 ms after the video, not at the same moment.
            mUiHandler.postDelayed({ musicFragment!!.onResume() }, 500L)
        }
    }

    /**
     * For cameraRatio 3 without a sticker, the container turns white 300 ms after the first frame.
     * The context check skips this if the page was detached in the meantime.
     */
    override fun onVideoFirstFrame() {
        if (cameraRatio == 3) {
            if (!hasSticker) {
                val handler = Handler(Looper.getMainLooper())
                val delayTime = 300L
                handler.postDelayed({
                    if (context != null) {
                        rootView!!.findViewById<View>(R.id.fl_decorate_video_container).setBackgroundColor(resources.getColor(R.color.white))
                    }
                }, delayTime)
            }
        }
    }

    /**
     * A chosen music track counts as an edit even when the base class sees none.
     */
    override fun hasEdit(): Boolean {
        return !TextUtils.isEmpty(musicPath) || super.hasEdit()
    }

    /**
     * Sends the save report. Long videos use the imitation event or long_video_save. Short videos
     * add operation info and use video_save_video. Both read saveDuration through
     * buildReportParams.
     */
    private fun reportSaveEvent() {
        val obj = buildReportParams(2)
        addEffectReport(obj)

        if (isLongVideo) {
            addEffectReport(obj)
            appendEffectInfo(obj)
            CameraReportManager.instance.fillEnterFrom(obj)

            if (isImitation) {
                FollowingShotManager.report("save_imitation_video", obj)
            } else {
                StatsReporter.reportEventJson("long_video_save", obj)
            }
        } else {
            CameraReportManager.instance.fillEnterFrom(obj)
            appendEffectInfo(obj)
            appendOperationInfo(obj)
            StatsReporter.reportEventJson("video_save_video", obj)
        }
    }

    /**
     * For unlock-share or shareable stickers only, stores the report location for the camera
     * report manager. It leaves obj unchanged.
     */
    private fun addEffectReport(obj: JSONObject) {
        val info = EffectStgManager.getInstance().getEffect(mEffectId)
        if (StickerShareHelper.isUnlockShare(info) || StickerShareHelper.isShareable(info)) {
            CameraReportManager.instance.defaultEnterFrom = StickerShareHelper.getShareHintKey(info)
            val reportParams = CameraReportManager.instance
                    .copyWithParams(ReportParams.addEnterFrom(obj), "video", "0")
            CameraReportManager.instance.location = reportParams.toString()
        }
    }

    /**
     * Adds save_time to the base report and resets it. For example, a save that took 3200 ms
     * reports 3200 once, and the next report built reports -1.
     */
    protected override fun buildReportParams(frameType: Int): JSONObject {
        val obj = super.buildReportParams(frameType)

        try {
            obj.put("save_time", saveDuration)
            saveDuration = -1
        } catch (e: Exception) {
            Logger.e("FragmentDecorate.Video", "error at collectBaseReportData :" + e.message)
        }
        return obj
    }

    /**
     * Publishing first checks write permission for "video". onSaveAndSendClicked runs only once
     * the check is ready.
     */
    override fun onPublishButtonClick() {
        super.onPublishButtonClick()
        checkWritePermissionThen("video", object : SaveReadyCallback {
            override fun onSaveReady() {
                onSaveAndSendClicked()
            }
        })
    }

    /**
     * The post-page entry is reported only outside IM mode.
     */
    override fun prepareSave() {
        val obj = buildEnterParams()
        if (!isImMode) {
            StatsReporter.reportEventJson("enter_moment_post_page", obj)
        }
    }

    /**
     * Builds enter params with imitation info, stores the text-tool report as the camera report
     * location, and outside IM mode adds post params and operation info before the enter-from
     * field is added.
     */
    override fun buildEnterParams(): JSONObject {
        val obj = FollowingShotManager.appendInfo(this@DecorateVideoFragment.buildReportParams(2))
        val per = CameraReportManager.instance.addTextParams(ReportParams.addEnterFrom(obj), getPageName(),
                (if (hasBackgroundMusic()) 1 else 0).toString(), textLength.toString(),
                if (isStickerUsed()) "1" else "0",
                if (hasFilter()) "yes" else "no")
        CameraReportManager.instance.location = per.toString()
        if (!isImMode) {
            CameraReportManager.instance.fillPostParams(ReportParams.addEnterFrom(obj), getPageName())
            appendOperationInfo(obj)
        }
        return ReportParams.addEnterFrom(obj)
    }


    /**
     * Imitation takes priority over long video, which takes priority over plain video.
     */
    override fun getPageName(): String {
        return if (this@DecorateVideoFragment.isImitation)
            "imitation_video"
        else if (this@DecorateVideoFragment.isLongVideo)
            "long_video"
        else
            "video"
    }

    /**
     * Prepares edit data on a pool thread. For scene mode 0 the data goes back at once, on that
     * pool thread. Otherwise the video is composed to the save path, and the data goes back on the
     * UI thread once the compose reports.
     */
    override fun loadEditData(sourceAction: EditPanelListener) {
        ThreadPools.post(Runnable {
            val obj = this@DecorateVideoFragment.buildReportParams(2)
            StatsReporter.reportEventJson("click_edit_video", addImitationInfo(obj))
            val data = EditData(1, videoPath, isMuted, "",
                    0, "", "camera")
            val videoRecorder = VideoSaver()
            val videoInfo = IntArray(4)
            val path = videoPath
            try {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                val width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                val height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                val rotation: Int
                // METADATA_KEY_VIDEO_ROTATION exists only from API 17. Earlier versions count as
                // rotation 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))
                } else {
                    rotation = 0
                }
                val duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                videoInfo[0] = width
                videoInfo[1] = height
                videoInfo[2] = rotation
                videoInfo[3] = duration
                Logger.i("FuMediaUtil",
                        "get video info, path:" + path + ", width:" + width + ", height:" + height
                                + ", rotation:" + rotation + ", duration:" + duration)
            } catch (e: Exception) {
                Logger.e("FuMediaUtil", "get video info failed:" + e.message)
            }

            if (StorageUtils.getSceneMode(sceneType) == 0) {
                sourceAction.onEditDataReady(data)
                return@Runnable
            }
            // Both compose outcomes post the data to the UI. Only onError sets filePath, to the
            // path it was given.
            videoRecorder.compose(object : IRecorder.RecorderListener {
                override fun onError(path: String?) {
                    Logger.d("FragmentDecorate.Video", "filePath = " + path.toString())
                    data.filePath = path
                    mUiHandler.post { sourceAction.onEditDataReady(data) }
                }

                override fun onFinished() {
                    Logger.d("FragmentDecorate.Video", "onFailed")
                    mUiHandler.post { sourceAction.onEditDataReady(data) }
                }
            }, buildOutputPath(FileStorage.getSavePath()), videoPath, sceneType)
        }, "edit data thread")
    }

    /**
     * Clears the download listener and releases the prepared frames after the base destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        MusicDownloadListenerHolder.getInstance().clearListener(downloadCallback)
        VideoFrameLoader.release(musicTaskId)
    }

    /**
     * Applies a mute change. It updates the original-sound report flag, suspends or resumes the
     * player, and calls resetSaveButton, which drops the saved file so the next publish encodes
     * again.
     */
    override fun setMute(mute: Boolean) {
        this.isMuted = mute

        // The report stores "0" for muted original sound and "1" otherwise.
        VideoReport.getInstance().isOriginalSound = if (this.isMuted) "0" else "1"

        if (videoFragment != null) {
            if (mute) {
                videoFragment!!.suspendPlayer()
            } else {
                videoFragment!!.resumePlayer()
            }
        }
        resetSaveButton()
    }

    /**
     * Opens the music panel after closing the other panels, and reports a PIC or VIDEO click when
     * pageType is 1 or 0. It also resets the save state, because the music may change.
     */
    override fun onMusicClick() {
        hideAllPanels()
        if (pageType == 1) {
            DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.PIC)
        } else if (pageType == 0) {
            DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.VIDEO)
        }
        bottomBarCallback?.onMusicPanelOpen()
        resetSaveButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the result for request code 19, the download bridge is registered again as the
        // holder's listener.
        if (requestCode == 19) {
            MusicDownloadListenerHolder.getInstance().setListener(downloadCallback)
        }
    }

    /**
     * Together with setEditToolsVisible, showSaveTip and showEditTools, keeps the tool layout and
     * the IM music control bar in step with the base edit tools.
     */
    override fun hideEditTools() {
        super.hideEditTools()
        toolLayout!!.setVisibility(View.GONE)
        setMusicControlVisible(false)
    }

    /**
     * Long videos give media type 4, and all other videos give 2.
     */
    override fun getMediaType(): Int {
        if (isLongVideo) {
            return 4
        }
        return 2
    }

    override fun setEditToolsVisible(show: Boolean) {
        super.setEditToolsVisible(show)
        toolLayout!!.setVisibility(if (show) View.VISIBLE else View.GONE)
        setMusicControlVisible(show)
    }

    override fun showSaveTip(text: String?, textColor: Int, duration: Long, changeSize: Boolean) {
        super.showSaveTip(text, textColor, duration, changeSize)
        toolLayout?.setVisibility(View.VISIBLE)
        setMusicControlVisible(true)
    }

    override fun showEditTools() {
        super.showEditTools()
        toolLayout?.setVisibility(View.VISIBLE)
        setMusicControlVisible(true)
    }

    /**
     * Publish entry. It runs only while attached and either visible or in IM mode. With no
     * reusable file it disables buttons, stops playback and starts a PUBLISH record save.
     */
    override fun onSaveAndSendClicked() {
        if (activity != null && (isFragmentVisible() || isImMode)) {
            ShareConfig.isLongVideo = isLongVideo
            ShareConfig.isImitation = isImitation
            // A video already saved in this editing state is reused for publishing without
            // encoding again. resetSaveButton clears savedVideoPath whenever mute or music
            // changes, so a stale file is not published.
            if (!TextUtils.isEmpty(this.savedVideoPath) && editorListener != null) {
                SaveCoverTask(savedVideoPath, resultVideoPath, false, IRecordDelegate.SaveFrom.PUBLISH).run()
                Logger.i("FragmentDecorate.Video", "has saved video")
                return
            }
            // The share channel is recorded before saving, from whether the video is long or
            // imitation.
            ShareVideoTypes.lastShareChannel = ShareVideoTypes.getVideoType(isLongVideo, isImitation)
            saveStartTime = System.currentTimeMillis()
            super.disableButtons()
            this.isSaving = true
            musicFragment?.releasePlayer()
            chooseMusicPanel?.onPause()
            videoFragment?.pausePlayback()
            startRecordSave(IRecordDelegate.SaveFrom.PUBLISH)
        }
    }

    /**
     * Save-request entry. It reuses a saved file when possible. Otherwise it starts
     * saveAndPublish, which saves locally except for unlock-share or shareable stickers.
     */
    override fun onSaveRequested() {
        if (this.activity == null) {
            return
        }

        // Same reuse of an already-saved file as in onSaveAndSendClicked. Here the toast flag is true
        // because this action also counts as a save.
        if (!TextUtils.isEmpty(this.savedVideoPath) && editorListener != null) {
            SaveCoverTask(savedVideoPath, resultVideoPath, true, IRecordDelegate.SaveFrom.PUBLISH).run()
            Logger.i("FragmentDecorate.Video", "has saved video")
        } else {
            ShareVideoTypes.lastShareChannel = ShareVideoTypes.getVideoType(isLongVideo, isImitation)
            saveStartTime = System.currentTimeMillis()
            super.disableButtons()
            this.isSaving = true
            musicFragment?.releasePlayer()
            chooseMusicPanel?.onPause()
            videoFragment?.pausePlayback()

            val metaInfo = EffectStgManager.getInstance().getEffect(mEffectId)
            // Shareable stickers save with saveToLocal false, which picks getTempPath(true). Other
            // stickers pick getTempPath(false).
            if (StickerShareHelper.isUnlockShare(metaInfo) || StickerShareHelper.isShareable(metaInfo)) {
                saveAndPublish(false)
            } else {
                saveAndPublish(true)
            }
        }

    }

    /**
     * Shows the saving overlay, picks copy or re-encode, and saves. On success it trims and hands
     * the result to onPublishSaveFinished. On failure it clears the saved state, restores buttons
     * and shows a centered failure toast.
     */
    private fun saveAndPublish(saveToLocal: Boolean) {
        compileLayout!!.setVisibility(View.VISIBLE)
        compileLayout!!.textProcessing = context!!.getString(R.string.str_video_saving)
        compileLayout!!.textFinish = context!!.getString(R.string.str_video_save_success)
        compileLayout!!.textFailed = context!!.getString(R.string.str_video_save_failed)
        compileLayout!!.startProgress(true)
        // Re-encoding is chosen only when needsReencode finds an edit. An unedited video is
        // copied.
        needsDirectCopy = needsReencode()

        val saveDirPath = if (saveToLocal) getTempPath(false) else getTempPath(true)
        val savePath = buildOutputPath(saveDirPath)

        startSave(videoPath, savePath, object : SaveCallback {
            override fun onSaveSucceeded(filePath: String) {
                // Success records the share source and sends the save report before trimming.
                StickerShareHelper.setShareSource(1, filePath)
                this@DecorateVideoFragment.reportSaveEvent()

                val savePath2 = this@DecorateVideoFragment.buildOutputPath(getTempPath(true))
                // The saved file is given to VideoCutHelper with the range 00:00:00 to 00:00:15,
                // and the first argument is true outside IM mode. The first lambda stores the
                // trimmed path as the result, and the second uses the saved file itself.
                VideoCutHelper.cutVideoIfNeeded(!this@DecorateVideoFragment.isImMode, filePath, savePath2, "00:00:00", "00:00:15", { clippedPath ->
                    this@DecorateVideoFragment.resultVideoPath = clippedPath
                    this@DecorateVideoFragment.onPublishSaveFinished(filePath, this@DecorateVideoFragment.resultVideoPath)
                }, {
                    this@DecorateVideoFragment.resultVideoPath = filePath
                    this@DecorateVideoFragment.onPublishSaveFinished(filePath, this@DecorateVideoFragment.resultVideoPath)
                })
            }

            override fun onSaveFailed() {
                Logger.i("FragmentDecorate.Video", "save video fail")
                // Failure still records saveDuration, so the next report built carries how long
                // the failed attempt took.
                this@DecorateVideoFragment.saveDuration = System.currentTimeMillis() - this@DecorateVideoFragment.saveStartTime
                this@DecorateVideoFragment.isSaving = false
                this@DecorateVideoFragment.videoSaver = null
                this@DecorateVideoFragment.savedVideoPath = null
                this@DecorateVideoFragment.resultVideoPath = null
                mUiHandler.post(Runnable {
                    if (this@DecorateVideoFragment.activity == null) {
                        return@Runnable
                    }

                    this@DecorateVideoFragment.enableButtons()
                    this@DecorateVideoFragment.showCompileProgress(false)
                    this@DecorateVideoFragment.galleryCallback?.cancel()

                    val errorToast = ToastUtils.makeToast(this@DecorateVideoFragment.context, R.string.str_save_failed)
                    errorToast.setGravity(Gravity.CENTER, 0, 0)
                    errorToast.show()
                })
            }
        })
        // The click report is sent right after the save starts, so it may be built before the save
        // finishes.
        StatsReporter.reportEventJson("click_publish_and_save", buildReportParams(2))
    }

    /**
     * Any edit that a plain copy would lose requires a re-encode: muted sound, chosen music,
     * decorations or text. For example, an unmuted video with no music, no decoration and no text
     * returns false and is copied.
     */
    private fun needsReencode(): Boolean {
        if (isMuted) {
            return true
        }

        if (!TextUtils.isEmpty(musicPath)) {
            return true
        }

        if (hasDecoration()) {
            return true
        }

        return textLayout != null && textLayout!!.hasTextViews()
    }

    /**
     * Besides the base reset, drops both saved paths, so the next publish or save encodes again.
     */
    override fun resetSaveButton() {
        super.resetSaveButton()
        savedVideoPath = null
        resultVideoPath = null
    }

    internal fun getPublisherType(): String {
        return if (this.isImMode) "im_publisher" else "publisher"
    }

    /**
     * After an IM unlock while attached, the save circle shows the saved state and the edit tools
     * are hidden.
     */
    override fun onImUnlock() {
        if (activity == null) {
            return
        }
        Logger.e("lolol", "Video doUnlockImStickerFinish enter")
        if (saveButton != null) {
            saveButton!!.setVisibility(if (!isSaveCircleEnabled()) View.GONE else View.VISIBLE)
            refreshSaveCircle()
            saveButton!!.onSaveResult(true, true)
            hideEditTools()
        }
    }

    /**
     * After a save, shows the share guide when automatic download is enabled and the video is
     * short or imitation. Otherwise it ends the save flow.
     */
    private fun afterVideoSaved(filePath: String) {
        if (!isAutoDownloadDisabled && (!isLongVideo || isImitation)) {
            showShareGuide(object : ShareGuideListener {
                override fun onGuideShow() {
                    runOnUiThread(Runnable {
                        if (shareGuideDialog != null && shareGuideDialog!!.isShowing()) {
                            shareGuideDialog!!.dismiss()
                            shareGuideDialog = null
                        }
                        if (!isPageClosed()) {
                            hideEditTools()
                        }
                    })
                    publishToWorld(filePath)
                }

                override fun onGuideDismiss() {
                    if (!isPageClosed()) {
                        hideEditTools()
                    }
                }

                // When logged in this behaves like onGuideShow. Otherwise it only opens the login
                // guide and publishes nothing.
                override fun onGuideAction() {
                    if (UserInfo.isLogin()) {
                        runOnUiThread(Runnable {
                            if (shareGuideDialog != null && shareGuideDialog!!.isShowing()) {
                                shareGuideDialog!!.dismiss()
                                shareGuideDialog = null
                            }
                            if (!isPageClosed()) {
                                hideEditTools()
                            }
                        })
                        publishToWorld(filePath)
                        return
                    }
                    ShareGuideReportState.ensureTouristLogin(FuCore.mContext)
                }
            })
            return
        }
        // Reached when automatic download is disabled, or for a long, non-imitation video.
        onSaveFlowFinished()
    }

    /**
     * Shared failure handling for the save-button flow and the long-video copy. It reports with
     * the failed duration, clears the saving state and saved paths, and on the UI thread restores
     * buttons, shows a red tip and marks the save circle failed.
     */
    private fun onSaveFailedFlow() {
        Logger.i("FragmentDecorate.Video", "save video fail")
        saveDuration = System.currentTimeMillis() - saveStartTime
        // The save event is reported even on failure, carrying save_time for the failed attempt.
        reportSaveEvent()
        isAutoSaving = false
        isSaving = false
        videoSaver = null
        resetSaveButton()
        mUiHandler.post(Runnable {
            if (activity == null) {
                return@Runnable
            }
            enableButtons()
            showSaveTip(getString(R.string.str_save_failed), resources.getColor(R.color.red), 2000L, false)
            saveButton!!.onSaveResult(false, true)
            galleryCallback?.cancel()
        })
    }

    /**
     * Trims a record-saved file in the same way as saveAndPublish, then continues to
     * startCoverSave with the trimmed path or the saved file.
     */
    private fun clipRecordVideo(filePath: String, publishType: Int) {
        val savePath2 = buildOutputPath(getTempPath(true))
        VideoCutHelper.cutVideoIfNeeded(!isImMode, filePath, savePath2, "00:00:00", "00:00:15", { clippedPath ->
            resultVideoPath = clippedPath
            startCoverSave(filePath, resultVideoPath, publishType)
        }, {
            resultVideoPath = filePath
            startCoverSave(filePath, resultVideoPath, publishType)
        })
    }

    /**
     * Stores the saved file for reuse, restores playback, buttons and music on the UI thread, and
     * queues a SaveCoverTask without a toast.
     */
    private fun startCoverSave(videoPath: String, resultVideoPath: String?, publishType: Int) {
        isSaving = false
        videoSaver = null
        savedVideoPath = videoPath
        mUiHandler.post {
            if (videoFragment != null && isFragmentVisible()) {
                videoFragment!!.resume()
            }
            if (activity != null) {
                enableButtons()
            }
            if (isFragmentVisible() && chooseMusicPanel != null) {
                chooseMusicPanel!!.onResume()
                musicFragment?.onResume()
            }

            pendingCoverTask = SaveCoverTask(videoPath, resultVideoPath, false, publishType)

            // For a re-encode the overlay first shows success, and the task runs 1500 ms later
            // through showCompileProgress. A copy runs the task at once.
            if (needsDirectCopy) {
                showCompileProgress(true)
            } else {
                pendingCoverTask!!.run()
            }
            Logger.i("FragmentDecorate.Video", "static_saveVideoEnd:" + System.nanoTime() / 1000L)
        }
    }

    /**
     * Music counts only when a track is chosen and the sound is not muted.
     */
    private fun hasMusicWithSound(): Boolean {
        return !isMuted && !TextUtils.isEmpty(musicPath)
    }

    /**
     * Like startCoverSave, but it also scans the file into the media store, returns early when
     * detached, and queues a task whose toast is on.
     */
    private fun onPublishSaveFinished(videoPath: String, resultVideoPath: String?) {
        isSaving = false
        videoSaver = null
        savedVideoPath = videoPath
        if (!TextUtils.isEmpty(videoPath)) {
            FileStorage.scanFileToMediaStoreWithContext(FuCore.mContext, videoPath)
        }
        mUiHandler.post(Runnable {
            if (videoFragment != null && isFragmentVisible()) {
                videoFragment!!.resume()
            }
            if (activity == null) {
                return@Runnable
            }
            enableButtons()
            if (isFragmentVisible() && chooseMusicPanel != null) {
                chooseMusicPanel!!.onResume()
            }

            pendingCoverTask = SaveCoverTask(videoPath, resultVideoPath, true, IRecordDelegate.SaveFrom.PUBLISH)

            if (needsDirectCopy) {
                showCompileProgress(true)
            } else {
                pendingCoverTask!!.run()
            }
            Logger.i("FragmentDecorate.Video", "static_saveVideoEnd:" + System.nanoTime() / 1000L)
        })
    }

    /**
     * Builds publish data on a pool thread from a frame of the saved file. Only when
     * editorListener is set does it show the sticker on the UI thread and report the share.
     */
    private fun publishToWorld(filePath: String) {
        ThreadPools.post(Runnable {
            val bitmap = MediaUtils.getVideoFrame(filePath)
            // Cover files are named by the current millis under the thumbnail directory.
            val coverPath = Constants.THUMB_PHOTO_DIR + "/" + System.currentTimeMillis()
            BitmapUtils.saveBitmap(bitmap, coverPath)
            val data = FaceuPublisherData(filePath, 1, coverPath, bitmap,
                    videoPath, 0, 0, getTextContent())
            data.hasMusic = hasMusicWithSound()
            if (editorListener != null) {
                mUiHandler.post {
                    ArrayList<IRecordDelegate.HeadType>().add(IRecordDelegate.HeadType.World)
                    editorListener!!.showSticker(data)
                }
                reportShareToWorld()
            }
        }, "decorate_video_save_video_thread")
    }

    override fun needSaveTip(): Boolean {
        return false
    }

    override fun isVideoPage(): Boolean {
        return true
    }

    override fun onResetLayout() {}

    /**
     * Record save for publish and deeplink. It sets the recording texts on the overlay, picks copy
     * or re-encode, saves to getTempPath(true), and on success trims through clipRecordVideo.
     */
    private fun startRecordSave(publishType: Int) {
        compileLayout!!.setVisibility(View.VISIBLE)
        compileLayout!!.textProcessing = context!!.getString(R.string.str_video_recording)
        compileLayout!!.textFinish = context!!.getString(R.string.str_video_make_succ)
        compileLayout!!.textFailed = context!!.getString(R.string.str_video_make_fail)
        compileLayout!!.startProgress(true)
        needsDirectCopy = needsReencode()

        // Record saves always go to getTempPath(true), unlike saveAndPublish, which may use
        // getTempPath(false).
        val saveDir = getTempPath(true)
        val savePath = buildOutputPath(saveDir)
        this.startSave(videoPath, savePath, object : SaveCallback {
            override fun onSaveSucceeded(filePath: String) {
                this@DecorateVideoFragment.reportSaveEvent()
                this@DecorateVideoFragment.savedVideoFile = filePath
                StickerShareHelper.setShareSource(1, filePath)
                // Trimming and cover building carry publishType through, so the editor later gets
                // the same save source.
                this@DecorateVideoFragment.clipRecordVideo(filePath, publishType)
            }

            override fun onSaveFailed() {
                Logger.i("FragmentDecorate.Video", "save video fail")
                this@DecorateVideoFragment.saveDuration = System.currentTimeMillis() - this@DecorateVideoFragment.saveStartTime
                this@DecorateVideoFragment.isSaving = false
                this@DecorateVideoFragment.videoSaver = null
                this@DecorateVideoFragment.savedVideoPath = null
                this@DecorateVideoFragment.resultVideoPath = null
                mUiHandler.post(Runnable {
                    if (this@DecorateVideoFragment.activity == null) {
                        return@Runnable
                    }
                    this@DecorateVideoFragment.enableButtons()
                    this@DecorateVideoFragment.showCompileProgress(false)
                    this@DecorateVideoFragment.galleryCallback?.cancel()
                })
            }
        })
    }

    /**
     * Shows the overlay's final state. On success it posts the pending cover task after 1500 ms,
     * or hides the overlay at once when there is no task. On failure it hides the overlay after
     * 1500 ms. Earlier posts are removed first, so repeated calls never queue the task twice.
     */
    internal fun showCompileProgress(success: Boolean) {
        if (compileLayout == null) {
            return
        }
        compileLayout!!.finishCompile(success)
        if (pendingCoverTask != null) {
            mUiHandler.removeCallbacks(pendingCoverTask!!)
        }
        mUiHandler.removeCallbacks(hideCompileRunnable)
        if (success) {
            if (pendingCoverTask != null) {
                mUiHandler.postDelayed(pendingCoverTask!!, 1500L)
            } else {
                compileLayout!!.setVisibility(View.GONE)
            }
        } else {
            mUiHandler.postDelayed(hideCompileRunnable, 1500L)
        }

    }

    /**
     * Result of one save. Each save entry point supplies its own implementation.
     */
    interface SaveCallback {
        fun onSaveFailed()

        fun onSaveSucceeded(path: String)
    }

    /**
     * Builds the cover image and publisher data for a saved video, and gives them to
     * editorListener and galleryCallback with frameType as the save source. It touches views and
     * does nothing once the page is detached.
     */
    internal inner class SaveCoverTask(private val videoPath: String?, private val saveFilePath: String?, private val isToast: Boolean, private val frameType: Int) : Runnable {
        override fun run() {
            if (activity == null) {
                return
            }
            if (compileLayout != null) {
                compileLayout!!.setVisibility(View.GONE)
            }

            // The cover is a frame from the saved file, stored under a timestamp name in the
            // thumbnail directory.
            val bitmap = MediaUtils.getVideoFrame(videoPath)
            val coverPath = Constants.THUMB_PHOTO_DIR + "/" + System.currentTimeMillis()
            BitmapUtils.saveBitmap(bitmap, coverPath)

            // A null saveFilePath becomes an empty string. Both the page's source path and the
            // saved file path are passed on.
            val data = FaceuPublisherData(this.saveFilePath ?: "", coverPath, bitmap,
                    this@DecorateVideoFragment.videoPath, 0, 0, getTextContent(), isLongVideo, videoPath)
            data.hasMusic = this@DecorateVideoFragment.hasMusicWithSound()
            editorListener?.showStickerWithMessage(data, StickerShareHelper.buildStickerMsg(mEffectId), frameType, null)
            galleryCallback?.publish(data, mEffectId, frameType)

            // Only the publish-and-save flows that count as a save show the success toast.
            if (isToast) {
                val succToast = ToastUtils.makeToast(context, R.string.str_save_video_success)
                succToast.setGravity(Gravity.CENTER, 0, 0)
                succToast.show()
            }

        }
    }

    /**
     * Turns VideoSaver's recorder events into SaveCallback results for both save and compose.
     */
    internal inner class SaveAudioCallback(private val callback: SaveCallback) : IRecorder.RecorderListener {

        override fun onError(videoPath: String?) {
            // onError with a non-empty path reports success for that path through
            // notifySaveSuccess, which records the duration. An empty or null path falls through
            // to onFinished.
            if (TextUtils.isEmpty(videoPath)) {
                onFinished()
            } else {
                Logger.i("FragmentDecorate.Video", "save video onLoadAudioInfosSuccess:%s", videoPath)
                notifySaveSuccess(videoPath!!, callback)
                Logger.i("FragmentDecorate.Video", "static_saveVideoEnd2:" + System.nanoTime() / 1000L)
            }
        }

        /**
         * onFinished reports failure to the wrapped callback.
         */
        override fun onFinished() {
            callback.onSaveFailed()
        }
    }

    companion object {
        /**
         * Adds imitation sticker fields to a report. It is static, so it can be used without a
         * page instance.
         */
        @JvmStatic
        internal fun addImitationInfo(obj: JSONObject): JSONObject {
            try {
                // The three fields are added only while imitating and when both the sticker name
                // and id are non-empty. Otherwise obj is returned unchanged.
                if (FollowingShotManager.isImitating && !TextUtils.isEmpty(FollowingShotManager.stickerName) && !TextUtils.isEmpty(FollowingShotManager.stickerId)) {
                    obj.put("imitation_sticker", FollowingShotManager.stickerName)
                    obj.put("imitation_sticker_id", FollowingShotManager.stickerId)
                    obj.put("imitation_sticker_enter_from", FollowingShotManager.enterFrom)
                }
            } catch (e: JSONException) {
                // imitation fields are optional in the report
            }
            return obj
        }
    }
}
