package com.sollanor.fuport.core.camera

import android.animation.ValueAnimator
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.sollanor.fuport.business.decorate.EffectStats
import com.sollanor.fuport.business.guidance.callback.GuidanceCallback
import com.sollanor.fuport.business.snapshot.SnapshotCallback
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.bitmap.EffectGlobals
import com.sollanor.fuport.common.bitmap.FileHelper
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.filter.FilterStrengthManager
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.contants.SavePaths
import com.sollanor.fuport.core.camera.report.CameraReportData
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig
import com.sollanor.fuport.effect.storypanel.StoryEffectPanel
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.data.data.FilterDataCenter
import com.sollanor.fuport.filter.db.FilterStorage
import com.lemon.faceu.openglfilter.movie.GifRecorder
import com.lemon.faceu.openglfilter.movie.IVideoRecorder
import com.lemon.faceu.plugin.camera.filter.RecordFilter
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lemon.faceu.sdk.exceptions.AudioUninitializedException
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.DirUtils
import java.io.IOException
import java.util.UUID
import org.json.JSONObject

abstract class CameraFragmentBase : CameraFilterBase(), GuidanceCallback, SnapshotCallback {
    internal var lastTraceIdText: String? = null
    protected var isLongVideoMode: Boolean = false
    internal var lastEffectText: String? = null

    lateinit var settingPanel: CameraSettingPresenter

    protected lateinit var shutterButton: ShutterButton

    internal var cameraOrientation: Int = 0

    // Reports the first detected face once, or null when no face shows up within the timeout.
    inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount: Int = 0
        private var faceDetected: Boolean = false
        private var detectTimeoutMillis: Long = 1000
        private var detectStartTime: Long = 0

        /**
         * handleFaceResult runs at most once per listener: with the first result that has a face,
         * or with null once 500 ms pass without one. faceDetected then stays true for good.
         */
        override fun onResult(result: DetectResult) {
            if (!faceDetected && result.faceCount > 0) {
                faceDetected = true
                handleFaceResult(result)
            }
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else {
                    val timeSpent = System.currentTimeMillis() - detectStartTime
                    if (timeSpent >= detectTimeoutMillis) {
                        handleFaceResult(null)
                        faceDetected = true
                    }
                }
            }
            // Every change in face count is forwarded, including the first change from zero,
            // whether or not the one-shot result has already been sent.
            if (result.faceCount != lastFaceCount) {
                onDisplayOrientationChanged(result.faceCount)
                lastFaceCount = result.faceCount
            }
        }

        /**
         * Overrides the 1000 ms default with 500 and starts the clock when the listener is built.
         * The zero check in onResult therefore never fires, and the timeout counts from
         * construction rather than from the first result.
         */
        init {
            this.detectTimeoutMillis = 500
            detectStartTime = System.currentTimeMillis()
        }
    }

    inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            // This is posted to the UI thread because it touches views. If the activity is gone,
            // the callback returns without touching them.
            this@CameraFragmentBase.mUiHandler.post(object : Runnable {
                override fun run() {
                    if (this@CameraFragmentBase.getActivity() == null) {
                        return
                    }
                    val encodeEvent = event as FFmpegEncodeCompletedEvent
                    // 8 is View.GONE, which hides the encoding tip once encoding has finished.
                    this@CameraFragmentBase.setFfmpegTipVisibility(8)
                    this@CameraFragmentBase.onPathSaved(
                        encodeEvent.outputPath,
                        this@CameraFragmentBase.cameraOrientation,
                        this@CameraFragmentBase.captureMode,
                        this@CameraFragmentBase.getRecordFilterName(),
                        this@CameraFragmentBase.getRecordFilterValue()
                    )
                    // The listener removes itself and is nulled, so each encode completion is
                    // handled once.
                    EventBus.Holder.instance
                        .removeListener("FFmpegEncodeCompletedEvent", this@CameraFragmentBase.mEncodeCompletedListener)
                    this@CameraFragmentBase.mEncodeCompletedListener = null
                }
            })
        }
    }

    protected final override fun buildFramereportJson(param: Int, regenerateUuid: Boolean): JSONObject {
        // Both report singletons are reset first, so fields from an earlier report are not carried
        // into this one.
        com.sollanor.fuport.decorate.report.VideoReport.reset()
        com.sollanor.fuport.decorate.report.PhotoReport.clearInstances()
        val referrer = if (this.settingPanel.getLightSelected()) "on" else "off"
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().referrer = referrer
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().referrer = referrer
        val pageName = if (this.isFrontCamera()) "front" else "rear"
        if (!TextUtils.isEmpty(pageName)) {
            com.sollanor.fuport.decorate.report.VideoReport.getInstance().pageName = pageName
            com.sollanor.fuport.decorate.report.PhotoReport.getInstance().pageName = pageName
        }
        com.sollanor.fuport.decorate.report.ReportRecorder.setStickerCategory(this.effectGroupName)
        com.sollanor.fuport.decorate.report.ReportRecorder.setSticker(this.effectSource)
        com.sollanor.fuport.decorate.report.ReportRecorder.setStickerId(this.mEffectId)
        val traceId = this.currentTraceId
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().traceId = traceId
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().traceId = traceId
        val reportData = this.cameraOpenInfo
        Logger2.d("CameraReportData", "getCurOpenBroadType = " + reportData.committedTag)
        val curTag = reportData.committedTag
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().extraOne = curTag
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraOne = curTag
        val blockId = this.cameraOpenInfo.collectFlag
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().extraFour = blockId
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraFour = blockId
        com.sollanor.fuport.decorate.report.ReportRecorder.setStickerCornerMark(
            if (this.mEffectId > 0) CornerMarkConfig.getInstance().getNameByType(this.effectType) else "none"
        )
        // The stored setting maps -1 to "default", 0 to "off" and 1 to "on". Any other value
        // reports an empty string.
        val sex = when (SettingsStore.CameraPrefs.instance.getInt("sys_is_gender_beauty_enable", -1)) {
            -1 -> "default"
            0 -> "off"
            1 -> "on"
            else -> ""
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix = sex
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().extraSix = sex
        if (com.sollanor.fuport.common.utlis.AppConfig.hasReportInfo) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReportInfo(com.sollanor.fuport.common.utlis.AppConfig.getReportInfo())
        }
        // The previous uuid is kept unless regenerateUuid is set. An empty one is always replaced
        // with a fresh random UUID.
        var uuid = if (!regenerateUuid) com.sollanor.fuport.decorate.report.ReportRecorder.uuid else ""
        if (DirUtils.isEmptyString(uuid)) {
            uuid = UUID.randomUUID().toString()
        }
        com.sollanor.fuport.decorate.report.ReportRecorder.setUUID(uuid)
        // The stored reshape ids are reported only while EffectStateCache says effects are not
        // ready.
        if (!EffectStateCache.effectsReady) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeCustomId(SettingsStore.CameraPrefs.instance.getString("sys_decorate_face_uuid", ""))
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeEnterFrom(SettingsStore.CameraPrefs.instance.getString("sys_decorate_face_uuid_from", ""))
        }
        val filterTypeNames = com.sollanor.fuport.filter.report.FilterIdStore.fillFilterTypeNames(null)
        // Only these four type names are copied into the recorder. Any other key in the map is
        // ignored.
        for (filterName in filterTypeNames.keys as Set<String>) {
            if (TextUtils.equals(filterName, "滤镜")) {
                com.sollanor.fuport.decorate.report.ReportRecorder.setFilter(filterTypeNames.get(filterName) as String?)
            } else if (TextUtils.equals(filterName, "美颜")) {
                com.sollanor.fuport.decorate.report.ReportRecorder.setSmooth(filterTypeNames.get(filterName) as String?)
            } else if (TextUtils.equals(filterName, "美型")) {
                com.sollanor.fuport.decorate.report.ReportRecorder.setReshape(filterTypeNames.get(filterName) as String?)
            } else if (TextUtils.equals(filterName, "美体")) {
                com.sollanor.fuport.decorate.report.ReportRecorder.setBeauty(filterTypeNames.get(filterName) as String?)
            }
        }
        val pageUrl = if (this.settingPanel.getTouchModeSelected() && !this.isStoryCameraType()) "on" else "off"
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().pageUrl = pageUrl
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().pageUrl = pageUrl
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().pageTitle = this.lastEffectText
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().pageTitle = this.lastTraceIdText
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().sourceTag = if (FuCore.instance.isDenoisingOn()) "on" else "off"
        val userId = UserInfo.getUserId()
        com.sollanor.fuport.decorate.report.ReportRecorder.setMakeupThree(userId + "_" + System.currentTimeMillis())
        val filterId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(5)
        val filterRate = FilterStrengthManager.getInstance().getStrengthByName(filterId)
        val filterVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(5)
        val smoothId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(3)
        val smoothVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(3)
        val reshapeId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(4)
        val reshapeVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(4)
        val makeupOneId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(21)
        val makeupOneVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(21)
        // If reading the beauty or decorate data throws, the reshape params are reported as null
        // rather than aborting the report.
        try {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeParams(
                FilterDataCenter.getInstance().getBeautyData(),
                FilterDataCenter.getInstance().getDecorateData()
            )
        } catch (e: Exception) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeParams(null, null)
        }
        if (EffectGlobals.selectedEffectId == -413L) {
            val lipstick = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(6)
            val blusher = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(7)
            val eyebrow = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(8)
            val facial = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(9)
            val eyeShadow = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(10)
            val eyeLine = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(11)
            val ridner = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(12)
            val pupil = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(19)
            com.sollanor.fuport.decorate.report.ReportRecorder.setLipstick(lipstick)
            com.sollanor.fuport.decorate.report.ReportRecorder.setBlusher(blusher)
            com.sollanor.fuport.decorate.report.ReportRecorder.setEyebrow(eyebrow)
            com.sollanor.fuport.decorate.report.ReportRecorder.setFacial(facial)
            com.sollanor.fuport.decorate.report.ReportRecorder.setEyeShadow(eyeShadow)
            com.sollanor.fuport.decorate.report.ReportRecorder.setEyeLine(eyeLine)
            com.sollanor.fuport.decorate.report.ReportRecorder.setHairDye(ridner)
            com.sollanor.fuport.decorate.report.ReportRecorder.setPupil(pupil)
        }
        com.sollanor.fuport.decorate.report.ReportRecorder.updateBodyRates()
        com.sollanor.fuport.decorate.report.ReportRecorder.setFilterId(filterId)
        com.sollanor.fuport.decorate.report.ReportRecorder.setFilterRate(filterRate)
        com.sollanor.fuport.decorate.report.ReportRecorder.setFilterVer(filterVer)
        com.sollanor.fuport.decorate.report.ReportRecorder.setSmoothId(smoothId)
        com.sollanor.fuport.decorate.report.ReportRecorder.setSmoothVer(smoothVer)
        com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeId(reshapeId)
        com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeVer(reshapeVer)
        com.sollanor.fuport.decorate.report.ReportRecorder.setMakeupOne(makeupOneId)
        com.sollanor.fuport.decorate.report.ReportRecorder.setMakeupTwo(makeupOneVer)
        // An unparsable id becomes 0 for the lookup. The collection flag is written only when a
        // filter is found.
        val filterInfo = if (!TextUtils.isEmpty(filterId)) {
            FilterStorage.instance.getFilterById(DirUtils.safeParseLong(filterId, 0L))
        } else {
            null
        }
        if (filterInfo != null) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setFilterCollection(
                if (filterInfo.getCollectionTime() > 0L) 1 else 0
            )
        }
        // When param is 1, orientation comes from the orientation listener, or 1 if there is none,
        // and the mirror setting is reported. Values other than -1, 0 or 1 leave extraSix2
        // unchanged.
        if (param == 1) {
            val direction = this.orientationListener?.getDirection() ?: 1
            com.sollanor.fuport.decorate.report.ReportRecorder.setOrientation(direction)
            when (SettingsStore.CameraPrefs.instance.getInt("sys_disable_camera_mirror", -1)) {
                -1 -> com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix2 = "default"
                0 -> com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix2 = "off"
                1 -> com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix2 = "on"
            }
        } else {
            com.sollanor.fuport.decorate.report.ReportRecorder.setOrientation(this.cameraOrientation)
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraTwo2 = this.aspectRatio
        if (this.isSquareRatio) {
            com.sollanor.fuport.decorate.report.VideoReport.getInstance().videoScale = "1:1"
        } else {
            com.sollanor.fuport.decorate.report.VideoReport.getInstance().videoScale = this.aspectRatio
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraOne2 =
            if (this.settingPanel.getTimeLapseSelected() && !this.isStoryCameraType()) "on" else "off"
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().gifEmoji = if (this.isSquareRatio) "1" else "0"
        // This divides by 1000 with integer division, so it is only a duration after stopRecord2
        // has turned mRecordStartTime into elapsed milliseconds; 4500 reports 4. Before any stop
        // it holds a raw start timestamp.
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().duration = this.mRecordStartTime / 1000
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().ready = this.isLongVideoMode
        val hasMicSetting = SettingsStore.CameraPrefs.instance.getInt(20237, 0)
        // zoomCapability is 2 unless the 20237 setting is 1. In that case it follows the 20171
        // setting, and it is forced to 0 when the device support level is 0 or below.
        var zoomCapability = 2
        if (hasMicSetting == 1) {
            zoomCapability = if (SettingsStore.CameraPrefs.instance.getInt(20171, 0) == 1) 1 else 0
            if (SvrDeviceInfo.cameraInfo.supportLevel <= 0) {
                zoomCapability = 0
            }
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraFive2 = zoomCapability.toString()
        val beautyEnabled = SettingsStore.CameraPrefs.instance.getInt("sys_beauty_be_clicked", 0)
        // Before the beauty control has been clicked, stickerId reports "default". After that it
        // reports the stored enhance value, which defaults to 1.
        if (beautyEnabled == 0) {
            com.sollanor.fuport.decorate.report.PhotoReport.getInstance().stickerId = "default"
        } else {
            val beautyEnhance = SettingsStore.CameraPrefs.instance.getInt("sys_enable_beauty_opt", 1)
            com.sollanor.fuport.decorate.report.PhotoReport.getInstance().stickerId = beautyEnhance.toString()
        }
        // For any effect other than -413, levels come from the story or regular panel. Unset
        // levels, marked with Int.MIN_VALUE, are reported as null. The reshape level is written
        // only when a face model filter exists.
        if (this.mEffectId != -413L) {
            val reshapeValue: Int
            val filterValue: Int
            val beautyValue: Int
            if (this.mIsStoryEffect) {
                reshapeValue = this.storyPanelHolder.getStoryFilterLevel(this.mEffectId)
                filterValue = this.storyPanelHolder.getStoryMakeupLevel(this.mEffectId)
                beautyValue = if (this.faceModelFilter != null) {
                    StoryEffectPanel.getReshapeLevel(this.faceModelFilter!!.getFilterKey(), true)
                } else {
                    0
                }
            } else {
                reshapeValue = this.effectPanelHolder.getFilterLevel(this.mEffectId, false)
                filterValue = this.effectPanelHolder.getMakeupLevel(this.mEffectId, false)
                beautyValue = if (this.faceModelFilter != null) {
                    this.effectPanelHolder.getReshapeLevel(this.faceModelFilter!!.getFilterKey(), true)
                } else {
                    0
                }
            }
            if (this.faceModelFilter != null) {
                com.sollanor.fuport.decorate.report.ReportRecorder.setStickerReshape(toUndefinedInt(beautyValue))
            }
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerFilter(toUndefinedInt(reshapeValue))
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerBeauty(toUndefinedInt(filterValue))
        } else {
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerReshape(null)
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerFilter(null)
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerBeauty(null)
        }
        CameraReportData.reportFaceAttributes()
        this.reportFilterLabel()
        return com.sollanor.fuport.decorate.report.ReportRecorder.buildEventJson(param)
    }

    // Int.MIN_VALUE marks a level that is not set.
    private fun toUndefinedInt(value: Int): Int? {
        return if (value == Int.MIN_VALUE) {
            null
        } else {
            value
        }
    }

    final override fun onPreRelease() {
        super.onPreRelease()
        // A long-video recording that has started is stopped with no delay before release, so its
        // output path is captured.
        if (this.isLongVideoMode && this.isCountdownFinished) {
            this.stopRecord2(0L)
        }
    }

    internal fun stopRecord2(delayMs: Long) {
        // This stores the delay argument, not a stop timestamp.
        mRecordStopTime = delayMs
        enableGesture()
        // Until this point mRecordStartTime holds the wall-clock start set by startRecord. From
        // here on it holds the elapsed recording time in milliseconds. For example, a start at
        // 10000 and a stop at 14500 leave 4500. The report duration depends on this.
        mRecordStartTime = System.currentTimeMillis() - mRecordStartTime

        stopPending = false
        captureBlocked = false
        // The output path is read before the core stops recording, while the recorder is still
        // known.
        if (mVideoRecorder != null) {
            val outputFile = mVideoRecorder!!.getOutputFile()
            if (outputFile != null) {
                mRecordPathTemp = outputFile.toString()
                Logger2.i("CameraFragmentBase", "record path is $mRecordPathTemp")
            }
        }


        val cameraView = this.cameraView
        if (cameraView != null && (cameraView.getFuCameraCore() != null)) {
            try {
                val fuCameraCore = cameraView.getFuCameraCore()
                fuCameraCore.stopRecord()
                Logger2.i("CameraFragmentBase", "stop record by stopRecord")
            } catch (e: Exception) {
                Logger2.e("CameraFragmentBase", "stop recorder failed" + e.message)
            }
        } else {
            Logger2.d("CameraFragmentBase", "record interrupted..")
            if (this.isLongVideoMode) {
                this.dismissPermissionGuide()
                this.onPauseHook()
            }
        }
    }

    internal fun resetRecordingUi() {
        val view = cameraView
        if (view != null) {
            // Pending core tasks are cleared before the camera resumes.
            view.getFuCameraCore().clearPendingTasks()
            CameraViewHelper.resumeCamera(view)
        }
        if (fadeAnimator != null) {
            fadeAnimator!!.cancel()
        }
        dismissPermissionGuide()
        // 0 is View.VISIBLE, which brings the shutter button back after recording.
        shutterButton.setVisibility(0)
        isCountdownFinished = false
    }

    internal fun setFfmpegTipVisibility(visible: Int) {
        val rootView = view
        if (rootView != null) {
            rootView.findViewById<View>(R.id.tips_ffmpeg_encoding).visibility = visible
        }
    }

    private var mVideoRecorder: IVideoRecorder? = null

    internal var mRecordPathTemp: String? = null

    internal var mRecordStartTime: Long = 0
    internal var mRecordStopTime: Long = 0
    protected var aspectRatio: String = "9:16"

    private lateinit var cameraOpenInfo: CameraReportData

    internal var stopPending: Boolean = false


    internal var encoderReady: Boolean = false

    internal var isCountdownFinished: Boolean = false
    internal var initialCapture: Boolean = true

    internal var fadeAnimator: ValueAnimator? = null



    internal fun startRecord(): Long {
        // A return of 0 means recording did not start. A successful start returns
        // SystemClock.uptimeMillis instead.
        if (!isFragmentVisible()) {
            return 0
        }
        // Gestures stay off while recording. Every failure return after this point calls
        // enableGesture again. The earlier visibility check returns before gestures are touched.
        disableGesture()
        cameraOpenInfo.onEffectSelected()
        mRecordStartTime = System.currentTimeMillis()
        val fragmentCameraView = this.cameraView
        // Without a camera core, nothing is recorded, yet the method still falls through and
        // returns a timestamp.
        if (fragmentCameraView != null && fragmentCameraView.getFuCameraCore() != null) {
            this.isCountdownFinished = true
            this.initialCapture = false
            this.encoderReady = false
            this.dismissSettingContent(false)
            this.dismissRatioPanel(false)
            this.hideTips2()

            val outputMp4 = FileHelper.createFile(SavePaths.primaryCachePath, ".mp4")
            val cameraCore = fragmentCameraView.getFuCameraCore()
            try {
                val surfaceSize = cameraCore.getSurfaceSize()
                if (surfaceSize == null) {
                    Logger2.e("CameraFragmentBase", "outputsize is null!")
                    this.enableGesture()
                    return 0
                }
                var recordWidth = surfaceSize.x
                var recordHeight = surfaceSize.y
                // A zero side and a side under 10 pixels are both treated as IOException, so they
                // share the cleanup in the catch below.
                if (surfaceSize.x == 0 || surfaceSize.y == 0) {
                    throw IOException("output size is zero")
                } else if (recordWidth < 10 || recordHeight < 10) {
                    throw IOException("image size is zero")
                } else {
                    // The GIF recorder receives the raw surface size. The audio permission check
                    // and the 1280 cap apply only to the video recorder branch.
                    if (this.isRecordingSupported() && this.isSquareRatio) {
                        val gifEffectSource = this.effectSource
                        StatsReporter.getInstance()
                        StatsReporter.reportEvent("gif_start_record_paramsV2", EffectStats.buildEffectParams(gifEffectSource))
                        this.mVideoRecorder = GifRecorder(
                            outputMp4,
                            recordWidth,
                            recordHeight,
                            this.rotationOf(cameraCore)
                        )
                    } else {
                        // Throwing here sends control to the AudioUninitializedException handler.
                        // No recorder is created without the audio permission.
                        if (this.needRecordAudioPermission()) {
                            throw AudioUninitializedException("init AudioRecord failed for not get permission")
                        }
                        this.audioPermissionGuided = false
                        // Caps the longer side at 1280 and keeps the aspect ratio. For example,
                        // 1440x2560 becomes 720x1280. When width equals height, neither branch
                        // applies and the size is not capped.
                        if (recordWidth > recordHeight && recordWidth > 1280) {
                            recordHeight = (recordHeight.toFloat() * 1.0f / recordWidth.toFloat() * 1280.0f).toInt()
                            recordWidth = 1280
                        } else if (recordHeight > recordWidth && recordHeight > 1280) {
                            recordWidth = (recordWidth.toFloat() * 1.0f / recordHeight.toFloat() * 1280.0f).toInt()
                            recordHeight = 1280
                        }
                        // In this ratio both sides become the screen width, reduced by sideMargin
                        // on each side when square. surfaceSize is overwritten too, so the
                        // recorder gets matching record and surface sizes.
                        if (this.cameraRatio == 2) {
                            recordWidth =
                                ScreenInfo.getDisplayMetrics().widthPixels
                            recordHeight =
                                ScreenInfo.getDisplayMetrics().widthPixels
                            if (this.isSquareRatio) {
                                recordWidth -= sideMargin * 2
                                recordHeight -= sideMargin * 2
                            }
                            surfaceSize.x = recordWidth
                            surfaceSize.y = recordHeight
                        }
                        this@CameraFragmentBase.mVideoRecorder =
                                if (com.sollanor.fuport.compatibility.SvrDeviceInfo.recordInfo.isSupported
                                    && !this@CameraFragmentBase.isDecorateBarHidden()
                                ) {
                                    this@CameraFragmentBase.createVideoRecorder(
                                        outputMp4, cameraCore, recordWidth, recordHeight,
                                        surfaceSize.x, surfaceSize.y
                                    )
                                } else {
                                    this@CameraFragmentBase.createFallbackRecorder(
                                        outputMp4, cameraCore, recordWidth, recordHeight,
                                        surfaceSize.x, surfaceSize.y
                                    )
                                }

                    }
                    val micRecorder = this.mVideoRecorder
                    if (micRecorder != null) {
                        // Attaching the recorder as the image filter is what feeds camera frames
                        // to it.
                        cameraCore.setImageFilter(RecordFilter(micRecorder))
                    }
                    this.effectEngine.setClientState("record")
                }
            } catch (e: IOException) {
                Logger2.e("CameraFragmentBase", "IOException on startRecord " + e.message)
                cameraCore.stopRecord()
                this.enableGesture()
                return 0
            } catch (e: AudioUninitializedException) {
                Logger2.e("CameraFragmentBase", "AudioUninitializedException on startRecord " + e.message)
                cameraCore.stopRecord()
                this.enableGesture()
                // If the checker returns 0 for RECORD_AUDIO even though recording could not start,
                // a guide flagged not_real_have_permission is opened. Otherwise the normal
                // permission request runs.
                if (com.lm.components.permission.PermissionChecker.checkPermission(
                        this.context,
                        "android.permission.RECORD_AUDIO"
                    ) == 0
                ) {
                    this.permissionGuideShown = true
                    this.dismissPermissionGuide()
                    val permissionIntent = Intent()
                    com.sollanor.fuport.libpermission_tips.PermissionGuideUtils.addPermissions(
                        permissionIntent,
                        "android.permission.RECORD_AUDIO"
                    )
                    permissionIntent.putExtra("not_real_have_permission", true)
                    permissionIntent.putExtra("permission_enter_from", "take")
                    com.sollanor.fuport.libpermission_tips.PermissionGuideUtils.startPermissionGuide(
                        this,
                        permissionIntent
                    )
                } else {
                    this.checkAudioPermission()
                }
                return 0
            }
            // captureBlocked is set only after a recorder was set up without an exception.
            // stopRecord2 clears it again.
            this.captureBlocked = true
        }
        if (this.isLongVideoMode) {
            this.hideControls()
        }
        if (this.settingPanel.getLightSelected()) {
            // A front camera that cannot flash returns before autofocus is turned on.
            if (this.isFrontCamera() && !this.canUseFlash()) {
                return SystemClock.uptimeMillis()
            }
            this.setAutoFocusEnabled(true)
        }
        return SystemClock.uptimeMillis()
    }
}
