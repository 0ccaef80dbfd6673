/*
 * Runs the video-template edit screen: it takes a source video path from saved state or arguments,
 * embeds a child VideoFragment sized to that video's aspect ratio, and lets the user pick or mute
 * music in a music panel inflated on demand. Posting and saving both go through exportVideo, which
 * either copies the source file or runs an ExportTask with the chosen music, then hands the file
 * to sendToEditor. exportedPath caches the last export so a repeated post or save skips exporting,
 * and a new music choice clears it. The panel listener sets musicId and muted, and these decide
 * whether the mixing path is taken.
 */
package com.sollanor.fuport.business.template

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.bitmap.FileStorage
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.media.MediaUtils
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.core.ExportTask
import com.sollanor.fuport.core.av.widget.VideoFragment
import com.sollanor.fuport.decorate.data.FaceuPublisherData
import com.sollanor.fuport.decorate.report.MusicReportUtils
import com.sollanor.fuport.decorate.report.ReportRecorder
import com.sollanor.fuport.editor.panel.music.ChooseMusicPanel
import com.sollanor.fuport.editor.panel.music.VideoFrameLoader
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.online.MusicDownloadListenerHolder
import com.sollanor.fuport.online.DownloadProgressListener
import com.sollanor.fuport.online.MusicDownloadListener
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.sollanor.fuport.uimodule.view.VideoCompileLayout
import com.lemon.faceu.openglfilter.movie.IRecorder
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.util.HandlerUtils
import com.lm.components.download.DownloadListener
import com.lm.components.download.DownloadService
import com.lm.components.download.DownloadTask
import com.lm.components.utils.BitmapUtils
import com.lm.components.utils.FileUtils
import com.lm.components.utils.NetworkUtils
import com.lm.components.utils.DeviceUtils
import com.lm.share.ShareReportInfo
import java.io.File
import java.util.HashMap

class VideoTemplateFragment : TemplateEditBaseFragment() {
    /**
     * Read from saved state or arguments in onCreate and written back in onSaveInstanceState.
     */
    private var mixAudio = false
    private var videoPath = ""
    /**
     * Last exported file; while non-empty, openPostPage and saveToStory send it straight to the
     * editor instead of exporting again. It is cleared on export failure and whenever the panel
     * reports a music change.
     */
    var exportedPath: String? = null
    private var cachedViews: HashMap<*, *>? = null
    /**
     * Source video width divided by height, computed in onViewReady; if that setup throws, it
     * becomes the screen's width over its height.
     */
    private var contentRatio = 1f
    var videoFragment: VideoFragment? = null
    /**
     * Set by the panel's setMute; it pauses or resumes the player, forces the mixing path in
     * needsAudioMix and makes hasMusic false in sendToEditor.
     */
    var muted = false
    /**
     * Only the post flow writes this: it is reset to empty when posting starts and on failure, and
     * holds the file path after a successful export.
     */
    var lastExportPath: String = ""

    private var rootView: View? = null
    private var videoContainer: FrameLayout? = null
    private var musicPanelStub: ViewStub? = null
    var compileLayout: VideoCompileLayout? = null
    /**
     * An empty id means no music is chosen, which with muted false lets exportVideo copy the
     * source file unchanged.
     */
    private var musicId: String = ""
    private var musicTitle: String = ""
    /**
     * Tag returned by VideoFrameLoader.prepare for videoPath; it is passed to the music panel and
     * released in onDestroy.
     */
    private var musicTag: String? = null
    /**
     * Export in progress on the mixing path; both callbacks null it, and doFinish stops it if it
     * is still set.
     */
    private var exportTask: ExportTask? = null

    /**
     * Sends music panel events to reporting under "publisher" and "story_video"; when mute is on,
     * the recorded music id and name are blanked and the click is reported as "cancel".
     */
    private val musicReporter = object : ChooseMusicPanel.ReportListener {
        override fun onReportExposure() {
            MusicReportUtils.reportMusicEdit("publisher", "story_video")
        }

        override fun onReportClose() {
            MusicReportUtils.reportMusicEditClose("publisher", "story_video")
        }

        override fun reportMusic(musicId: String, musicName: String, mute: Boolean) {
            ReportRecorder.setMusic(if (mute) "" else musicId, if (mute) "" else musicName)
            MusicReportUtils.reportMusicClick(musicId, musicName, "publisher", if (mute) "cancel" else "selected", "story_video")
        }

        override fun onMuteChanged(mute: Boolean) {
            MusicReportUtils.reportSoundClick("publisher", mute, "story_video")
        }
    }

    /**
     * Saved state takes priority over arguments. If the saved video file no longer exists,
     * finish() is called, but the rest of the method still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            videoPath = savedInstanceState.getString("video_path") ?: ""
            if (!FileUtils.isFileExists(videoPath)) {
                finish()
            }
            mixAudio = savedInstanceState.getBoolean("is_mix_audio", false)
        } else if (arguments != null) {
            videoPath = arguments?.getString("video_path") ?: ""
            mixAudio = arguments?.getBoolean("is_mix_audio", false) ?: false
        }
        // downloadBridge is declared further down, but property initializers run when the object
        // is constructed, so it is already set by the time onCreate runs.
        MusicDownloadListenerHolder.getInstance().setListener(downloadBridge)
        ReportTracker.reportEnterEditPage("video")
        ShareReportInfo.publisher = "story_video"
    }

    override fun onStart() {
        super.onStart()
        Logger.d("performance", "start create Video Fragment")
        val fm = childFragmentManager
        // An existing child fragment is reused, so a fragment restored by the fragment manager is
        // not added a second time.
        videoFragment = fm.findFragmentById(R.id.fl_template_video) as VideoFragment?
        if (videoFragment == null) {
            videoFragment = VideoFragment()
            videoFragment?.setAutoPlay(false)
            val bundle = Bundle()
            // Width matches the container width set in onViewReady, so both use the same horizontal
            // padding on each side.
            bundle.putInt("video_container_width", ScreenInfo.getScreenWidth() - TemplateEditBaseFragment.sizeSmall * 2)
            bundle.putString("video_path", videoPath)
            bundle.putFloat("content_ratio", contentRatio)
            bundle.putInt("camera_ratio", 0)
            videoFragment?.setArguments(bundle)
            val ft = fm.beginTransaction()
            ft.replace(R.id.fl_template_video, videoFragment!!, null)
            ft.commit()
            Logger.d("FragTemplateEditVideo", "end create Video Fragment")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("video_path", videoPath)
        outState.putBoolean("is_mix_audio", mixAudio)
        super.onSaveInstanceState(outState)
    }

    override fun getContentLayout(): Int = R.layout.frag_template_edit_video

    override fun onViewReady(view: View?, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        rootView = view
        compileLayout = view?.findViewById(R.id.rl_frag_decorate_compile) as VideoCompileLayout?
        musicPanelStub = view?.findViewById(R.id.vs_choose_music) as ViewStub?
        videoContainer = view?.findViewById(R.id.fl_template_video) as FrameLayout?

        FragmentRef()
        // The tag is kept so the same registration can be released in onDestroy.
        musicTag = VideoFrameLoader.prepare(videoPath)
        Logger.d("FragTemplateEditVideo", "setUpRatio start")
        try {
            // getVideoInfo fills the array with width, height and rotation in degrees, in that
            // order.
            val wh = IntArray(3)
            MediaUtils.getVideoInfo(videoPath, wh)
            var width = wh[0]
            var height = wh[1]
            val orientation = wh[2]
            // Rotated videos report their dimensions swapped
            if (orientation == 90 || orientation == 270) {
                val tmp = width
                width = height
                height = tmp
            }
            // Example: a 1920x1080 file with rotation 90 becomes width 1080 and height 1920,
            // giving a ratio of 0.5625.
            contentRatio = 1f * width / height

            // If the container is missing or its params are not margin params, the cast throws and
            // the catch block sets the fallback ratio, leaving the layout unchanged.
            val lp = videoContainer?.layoutParams as ViewGroup.MarginLayoutParams
            lp.width = ScreenInfo.getScreenWidth() - TemplateEditBaseFragment.sizeSmall * 2
            // Example: a 1000 px wide container at ratio 0.5625 gets a height of 1777 px, because
            // the conversion to Int truncates.
            lp.height = (lp.width / contentRatio).toInt()

            val statusBarHeight = DeviceUtils.getStatusBarHeight(FuCore.getAppContext())
            val navBarHeight = ScreenInfo.getNavigationBarHeight(FuCore.getAppContext())
            // Free height left after the top and bottom bars, the video, the status bar and the
            // navigation bar. Example: 2340 - 300 - 1777 - 200 - 80 - 120 = -137, so the margin
            // stays at sizeLarge; with a 1000 px video it is 640, and the margin becomes sizeLarge
            // + 320.
            val middleAreaHeight = ScreenInfo.getScreenHeight() - TemplateEditBaseFragment.sizeLarge - lp.height - TemplateEditBaseFragment.sizeMedium - statusBarHeight - navBarHeight
            // Split the free space so the video sits in the middle of it
            if (middleAreaHeight > 0) {
                lp.bottomMargin = TemplateEditBaseFragment.sizeLarge + middleAreaHeight / 2
            } else {
                lp.bottomMargin = TemplateEditBaseFragment.sizeLarge
            }
            videoContainer?.layoutParams = lp
        } catch (e: Exception) {
            // Only the ratio is replaced here; the container keeps the size it had in the layout
            // file.
            contentRatio = ScreenInfo.getScreenWidth() / ScreenInfo.getScreenHeight().toFloat()
        }

        Logger.d("FragTemplateEditVideo", "setUpRatio end")
    }

    /**
     * The panel is paused during export, and playback resumes only if the fragment is still
     * visible when the export ends. The report below runs right after export starts, except on the
     * copy path, where the success callback has already run by then.
     */
    override fun openPostPage() {
        lastExportPath = ""
        musicPanel?.onPause()
        if (!TextUtils.isEmpty(exportedPath)) {
            sendToEditor(exportedPath!!, false)
            return
        }
        val folder = FileStorage.getSavePath()
        exportVideo(buildOutputPath(folder), object : ExportCallback {
            override fun onSuccess(path: String) {
                lastExportPath = path
                exportTask = null
                exportedPath = path
                if (isFragmentVisible()) {
                    musicPanel?.onResume()
                    videoFragment?.resume()
                }
                // The overlay is hidden by posting to the UI thread, so the change runs there
                // whichever thread delivers the callback.
                HandlerUtils.postOnUiThread(0L) { compileLayout?.visibility = View.GONE }
                sendToEditor(path, false)

            }

            override fun onFailure() {
                lastExportPath = ""
                exportTask = null
                exportedPath = null
                if (isFragmentVisible()) {
                    musicPanel?.onResume()
                    videoFragment?.resume()
                }
                compileLayout?.finishCompile(false)
            }
        })
        ReportTracker.reportEnterMomentPost("video")
    }

    /**
     * Grabs a frame from the exported file, saves it as a cover named after the current time under
     * the thumbnail folder, and wraps the exported path, the cover and the source videoPath in
     * FaceuPublisherData for editorListener.
     */
    fun sendToEditor(path: String, toAweme: Boolean) {
        org.jetbrains.anko.b.a(this) {
            VideoTemplateFragment.reportStoryVideo()

            val cur = MediaUtils.getVideoFrame(path)

            val coverPath = Constants.THUMB_PHOTO_DIR + "/" + System.currentTimeMillis()
            BitmapUtils.saveBitmap(cur, coverPath)
            val params = FaceuPublisherData(
                    path,
                    1,
                    coverPath,
                    cur,
                    videoPath)
            // Example: music chosen but muted gives false, and unmuted with an empty musicId also
            // gives false.
            params.hasMusic = !muted && !TextUtils.isEmpty(musicId)

            if (toAweme) {
                val hts = if (isSupportAweme) arrayListOf(
                        IRecordDelegate.HeadType.World,
                        IRecordDelegate.HeadType.Aweme,
                        IRecordDelegate.HeadType.Moment)
                else
                    arrayListOf(IRecordDelegate.HeadType.Moment)
                editorListener?.showSticker(params)
            } else {
                // The non-story route always uses the TEMPLATE source, with an Aweme head when
                // isSupportAweme is set and a Moment head otherwise.
                val type = if (isSupportAweme) IRecordDelegate.HeadType.Aweme else IRecordDelegate.HeadType.Moment
                editorListener?.showStickerWithMessage(params, null, IRecordDelegate.PublishSource.TEMPLATE, type)
            }
        }
    }

    /**
     * The three texts are set before startProgress, so the overlay already has its processing,
     * success and failure labels when it appears.
     */
    private fun startLoading() {
        compileLayout?.visibility = View.VISIBLE
        compileLayout?.textProcessing = getString(R.string.str_video_recording)
        compileLayout?.textFinish = getString(R.string.str_video_make_succ)
        compileLayout?.textFailed = getString(R.string.str_video_make_fail)
        compileLayout?.startProgress(true)
    }

    /**
     * Unlike openPostPage, this flow reports the story video before exporting, adds a successful
     * export to the media store, and never touches lastExportPath.
     */
    override fun saveToStory() {
        musicPanel?.onPause()
        // Same reuse rule as openPostPage, but the existing file is sent with toAweme set to
        // true.
        if (!TextUtils.isEmpty(exportedPath)) {
            sendToEditor(exportedPath!!, true)
            return
        }

        VideoTemplateFragment.reportStoryVideo()

        val folder = FileStorage.getSavePath()
        exportVideo(buildOutputPath(folder), object : ExportCallback {
            override fun onSuccess(path: String) {
                exportTask = null
                exportedPath = path
                if (isFragmentVisible()) {
                    musicPanel?.onResume()
                    videoFragment?.resume()
                }
                HandlerUtils.postOnUiThread(0L) {
                    compileLayout?.visibility = View.GONE
                }
                // The media store scan is skipped when the callback passes an empty path.
                if (!TextUtils.isEmpty(path)) {
                    FileStorage.scanFileToMediaStore(path)
                }
                sendToEditor(path, true)
            }

            override fun onFailure() {
                exportedPath = null
                exportTask = null
                if (isFragmentVisible()) {
                    musicPanel?.onResume()
                    videoFragment?.resume()
                }
                compileLayout?.finishCompile(false)
            }
        })
        ReportTracker.reportStorySave("video")
    }

    /**
     * The format is folder, "/", the formatted time, ".mp4", so exportVideo never needs to add the
     * extension to these paths.
     */
    private fun buildOutputPath(folder: String): String {
        // A missing fileTimestamp falls back to 0 when generating the file name.
        return folder + "/" + FileStorage.formatTime(fileTimestamp ?: 0L) + ".mp4"
    }

    /**
     * Controls are made INVISIBLE rather than GONE, so they keep their layout space; the login
     * board stays hidden for a logged-in user even when visible is true.
     */
    fun setControlsVisible(visible: Boolean) {
        cancelButton?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        musicButton?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (UserInfo.isLogin()) {
            loginBoardStub?.visibility = View.INVISIBLE
        } else {
            loginBoardStub?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        publishBoardStub?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Only an unmuted clip with an empty musicId takes the plain copy path; muted alone, or any
     * chosen music, takes the mixing path.
     */
    private fun needsAudioMix(): Boolean {
        if (muted) {
            return true
        }
        if (TextUtils.isEmpty(musicId)) {
            return false
        }
        return true
    }

    /**
     * On the copy path the loading overlay is not shown and onSuccess runs on the caller's thread
     * before this method returns. On the mixing path clipStart and clipEnd default to 0 when null.
     */
    private fun exportVideo(path: String, callback: ExportCallback) {
        var outPath = path
        if (!outPath.endsWith(".mp4")) {
            outPath += ".mp4"
        }
        if (!needsAudioMix()) {
            compileLayout?.visibility = View.GONE
            FileUtils.copyFileSilently(File(videoPath), File(outPath))
            callback.onSuccess(outPath)
            return
        }
        startLoading()
        exportTask = ExportTask()
        exportTask?.start(object : IRecorder.RecorderListener {
            override fun onFinished() {
                callback.onFailure()
            }

            override fun onError(path: String?) {
                callback.onSuccess(path ?: "")
            }
        }, videoPath, File(outPath), null, musicId,
                muted, true, clipStart ?: 0, clipEnd ?: 0, true)
    }

    /**
     * Any running export is stopped before the player is released and the base class finishes.
     */
    override fun doFinish() {
        exportTask?.stop()
        exportTask = null
        videoFragment?.release()
        super.doFinish()
    }

    /**
     * The music panel follows the fragment's visibility: it resumes here and pauses in
     * onFragmentInvisible.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        musicPanel?.onResume()
    }

    override fun onFragmentInvisible(f: UiFragment?, isFront: Boolean) {
        super.onFragmentInvisible(f, isFront)
        musicPanel?.onPause()
    }

    /**
     * Once destroyed, the panel is not recreated, because toggleMusic only inflates when
     * musicPanel is null.
     */
    override fun onDestroy() {
        super.onDestroy()
        musicPanel?.onDestroy()
        // Drops the tag that onViewReady registered for videoPath.
        VideoFrameLoader.release(musicTag)
    }

    /**
     * Hides the editing controls and slides the panel up; the controls come back when the panel
     * listener gets onHidden. Nothing is inflated while the fragment is detached from its
     * activity.
     */
    override fun toggleMusic() {
        // The panel is inflated from its stub only once; the stub cannot be inflated a second
        // time, so later calls reuse musicPanel.
        if (musicPanel == null) {
            if (activity != null) {
                musicPanelStub?.inflate()
                musicPanel = rootView?.findViewById(R.id.rl_choose_music_panel) as ChooseMusicPanel?
                musicPanel?.setup(this, false, musicTag, true, musicPanelListener, musicReporter, false)
            }
        }

        setControlsVisible(false)

        val shownPanel = musicPanel
        if (shownPanel != null) {
            shownPanel.visibility = View.VISIBLE

            val panel = shownPanel.panelContainer
            if (panel != null) {
                // The container starts one panel height below its resting place and animates to 0
                // over 300 ms, so it slides up into view.
                panel.translationY = shownPanel.panelHeight.toFloat()
                panel.animate().translationY(0f)
                        .setDuration(300L)
                        .setListener(null)
                        .start()
            }
            shownPanel.iMusicPanelOperateLsn?.onShown()
            shownPanel.iReport?.onReportClose()
        }
    }

    /**
     * Adapts DownloadService callbacks to the panel's DownloadProgressListener: a percentage is
     * scaled to a fraction, e.g. 50 becomes 0.5, and success passes the URL with the absolute path
     * of the downloaded file.
     */
    private val downloadBridge = object : MusicDownloadListener {

        override fun onMusicSelected(url: String?, path: String?, listener: DownloadProgressListener) {
            DownloadService.getInstance().download(context, url, path, object : DownloadListener() {
                override fun onProgress(downloadInfo: DownloadTask, progress: Int) {
                    listener.onProgress((progress / 100.0).toFloat())
                }

                override fun onSuccess(downloadInfo: DownloadTask) {
                    listener.onSuccess(downloadInfo.url, downloadInfo.file.absolutePath)
                }

                override fun onFailed(downloadInfo: DownloadTask, e: Exception) {
                    listener.onFailed(downloadInfo.url)
                }
            })
        }
    }

    /**
     * Receives the panel's choices and writes them into this fragment's musicId, musicTitle and
     * muted, which the export and editor steps read later.
     */
    private val musicPanelListener = object : ChooseMusicPanel.OperateListener {
        override fun onShown() {}

        override fun onMusicChanged(musicId: String, musicTitle: String) {
            // A new track makes any earlier export outdated, so the next post or save exports
            // again.
            exportedPath = null
            this@VideoTemplateFragment.musicId = musicId
            this@VideoTemplateFragment.musicTitle = musicTitle
        }

        override fun setMute(muted: Boolean) {
            this@VideoTemplateFragment.muted = muted
            if (this@VideoTemplateFragment.muted) {
                videoFragment?.suspendPlayer()
            } else {
                videoFragment?.resumePlayer()
            }
        }

        override fun onHidden() {
            setControlsVisible(true)
        }

        // Shows a retry message when the network is available and a network warning otherwise; it
        // does nothing while the fragment has no context.
        override fun onRecommend() {
            if (context == null) return
            if (NetworkUtils.isNetworkAvailable(context)) {
                showToast(getString(R.string.str_download_failed_and_retry))
            } else {
                showToast(getString(R.string.str_network_tip_invalid))
            }
        }
    }

    /**
     * Empties the view cache; onDestroyView calls this after the base class has torn down the
     * views.
     */
    override fun clearViewCache() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    inner class FragmentRef

    /**
     * exportVideo calls exactly one of these for each export; both implementations null
     * exportTask, resume the panel and player if visible, and either send the file on or show the
     * failed state.
     */
    interface ExportCallback {
        fun onSuccess(path: String)
        fun onFailure()
    }

    companion object {
        /**
         * Builds the "video" report params, copies them with "story_video" and "false" through
         * CameraReportManager, and stores their string form as the manager's location;
         * sendToEditor and saveToStory both call it.
         */
        fun reportStoryVideo() {
            var params = ReportTracker.buildReportParams("video")

            params = CameraReportManager.instance.copyWithParams(params, "story_video", "false")
            CameraReportManager.instance.location = params.toString()
        }
    }
}
