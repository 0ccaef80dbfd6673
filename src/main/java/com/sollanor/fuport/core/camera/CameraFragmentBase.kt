package com.sollanor.fuport.core.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.opengl.Matrix
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollanor.fuport.business.guidance.GuidanceController
import com.sollanor.fuport.business.guidance.GuidanceManager
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.business.tips.TipsController
import com.sollanor.fuport.common.bitmap.GlobalConfig2
import com.sollanor.fuport.common.events.DeepLinkEvent
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.picvideo.PicVideoCountStore
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.core.camera.report.CameraReportData
import com.sollanor.fuport.core.camera.setting.CameraRatioController
import com.sollanor.fuport.core.camera.setting.CameraSettingLayout
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.deeplink.EffectUnlockShareView
import com.sollanor.fuport.datareport.manager.H5Report
import com.sollanor.fuport.datareport.manager.StatsPltf
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.PanelShowEvent
import com.sollanor.fuport.effect.storypanel.TemplatePanelStatusEvent
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent
import com.sollanor.fuport.filter.report.FilterReport
import com.sollanor.fuport.filter.view.BeautifyPanel
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.openglfilter.movie.IVideoRecorder
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher
import com.lemon.faceu.plugin.camera.fps.FrameRateReporter
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.utils.CameraFlags
import com.lm.components.thread.TimedHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.FileUtils2
import com.lm.components.utils.ToastUtils
import com.lm.fucamera.display.RenderConfig
import com.lm.fucamera.render.FrameRender
import com.lm.fucamera.render.TransformFrameRender

abstract class CameraFragmentBase : CameraFilterBase(),
        GuidanceManager.Callback,
        SnapshotHelper.SnapshotCallback {

    private var cameraOpenInfo: CameraReportData? = null
    protected var exposureBar: DecorateExposureBar? = null
    protected var ratioButton: EffectsButton? = null
    var guidanceManager: GuidanceManager? = null
    var mRecordPathTemp: String? = null
    protected var guidanceController: GuidanceController? = null
    protected var effectHandler: TipsController? = null

    /**
     * Calls onFaceDetected at most once per listener: with the first result that has a face, or
     * with null once 500 ms pass without one. onFaceCountChanged fires on every change of the
     * count.
     */
    inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount = 0
        private var faceDetected = false
        private var detectTimeoutMillis = 1000L
        /**
         * The clock starts at construction, so time before the first result arrives counts toward
         * the timeout.
         */
        private var detectStartTime = System.currentTimeMillis()

        init {
            // This overrides the 1000 ms initialiser, so the effective timeout is 500 ms.
            detectTimeoutMillis = 500L
        }

        override fun onResult(result: DetectResult) {
            if (!faceDetected && result.faceCount > 0) {
                faceDetected = true
                onFaceDetected(result)
            }
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - detectStartTime >= detectTimeoutMillis) {
                    // Here the callback runs before the flag is set. Both paths leave faceDetected
                    // true, so neither fires again.
                    onFaceDetected(null)
                    faceDetected = true
                }
            }
            // lastFaceCount starts at 0, so a first result with no faces reports no change.
            if (result.faceCount != lastFaceCount) {
                val faceCount = result.faceCount
                onFaceCountChanged(faceCount)
                lastFaceCount = result.faceCount
            }
        }
    }

    var hasPendingFilterRefresh = false
    var guideTipsLayout: RelativeLayout? = null
    protected var isLongVideoMode = false
    var tipsPopupOutAnim: Animation? = null
    private var mSettingListener: CameraSettingLayout.HqConfigProvider? = null
    var countdownText: TextView? = null
    protected var shutterButton: ShutterButton? = null
    var guidanceCircleView: View? = null
    private var mFilterEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (GlobalConfig2.primaryMode && isFragmentVisible()) {
                // The cast throws for any other event type, so this listener works only for
                // FilterPanelStatusEvent. User-triggered events go to back handling and never
                // reach the stop or surface-lost calls.
                val b1 = event as FilterPanelStatusEvent
                val isShow = b1.isShow
                if (b1.userTriggered) {
                    shouldHandleBack()
                    return
                }
                if (isShow) {
                    onCameraStopping()
                    return
                }
                onSurfaceLost()
            }
        }
    }
    var gridSettingsPanel: CameraRatioController? = null
    var mCountDownTimer: TimedHandler? = null
    var angleHintText: TextView? = null
    private var lightSelected = false
    var tipsPopupInAnim: Animation? = null
    var mExposureListener: DecorateExposureBar.OnExposureChangeListener = object : DecorateExposureBar.OnExposureChangeListener {
        override fun onExposureChanged(value: Int) {
            // The bar value is inverted. Value 0 gives level 100 and exposure (100-50)*0.017 =
            // 0.85; value 50 gives 0; value 100 gives level 0 and 50*-0.0265 = -1.325.
            val level = 100 - value
            // Above the middle of the bar the exposure rises, below it falls with a steeper slope
            exposureValue = if (level > 50) (level - 50) * 0.017f else (50 - level) * -0.026500002f
            // exposureValue is stored even when no renderer is attached.
            if (frameRenderer != null) {
                frameRenderer!!.setPercentage("Internal_Exposure", exposureValue)
            }
        }

        override fun onExposureReset() {
            resetExposure()
        }
    }
    var mDeviceSaveListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // A negative rotation is never saved. A valid one goes both to CameraFlags for this
            // run and to preference 1 as an XML string.
            if (mDeviceRotation >= 0) {
                CameraFlags.deviceRotation = mDeviceRotation
                val s = String.format(
                    "<faceu><camera><twelvedegree>%d</twelvedegree></camera></faceu>",
                    mDeviceRotation
                )
                SettingsStore.CameraPrefs.instance.setString(1, s)
                ToastUtils.makeText(activity,
                        activity!!.getString(R.string.str_device_saved), 1).show()
            }
        }
    }
    private var mSensorManager: SensorManager? = null
    var lastSensorZ = 0
    var effectsButton: EffectsButton? = null
    var mCountDownListener: TimedHandler.TimerListener = object : TimedHandler.TimerListener {
        override fun onTick() {
            // Visibility 0 is VISIBLE and 4 is INVISIBLE, so the countdown layout is hidden only
            // while its text shows and the progress bar does not. All three views must be set
            // before the timer ticks.
            if (mCountDownText!!.getVisibility() == 0 && mProgressBar!!.getVisibility() != 0) {
                mCountDownText!!.setVisibility(4)
                mCountDownLayout!!.setVisibility(4)
                mCountDownLayout!!.startAnimation(tipsPopupOutAnim)
            }
        }
    }
    var mLastFaceTime: Long = -1
    var isShutterReady = false
    var isTimeLapsePending = false
    protected var isCapturing = false
    var focusOverlay: View? = null
    var hasPendingFilterApply = false
    protected var autoShowEffectTips = true
    private var mStoryPanelEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (GlobalConfig2.primaryMode && isFragmentVisible()) {
                // The cast requires TemplatePanelStatusEvent: a shown panel calls
                // onCameraStopping, a hidden one onSurfaceLost.
                if ((event as TemplatePanelStatusEvent).isShow) {
                    onCameraStopping()
                    return
                }
                onSurfaceLost()
            }
        }
    }
    var cameraOrientation = 0
    /**
     * Initialisers run in declaration order, so this captures cameraOrientation's starting value
     * of 0, not later updates.
     */
    private var mDefaultDirection = cameraOrientation
    var takePicCoverView: View? = null
    protected var isCountdownGif = false
    private var mPostProcessorFactory: RenderConfig = object : RenderConfig() {
        override fun computeViewport(params: RenderConfig.RenderParams): IntArray? {
            return null
        }

        override fun getFrameRender(): FrameRender? {
            // Only the front camera gets a transform, and only when sys_disable_camera_mirror is
            // explicitly 0; its default of 1 means no transform.
            if (!isFrontCamera()) {
                return null
            }
            if (SettingsStore.CameraPrefs.instance.getInt("sys_disable_camera_mirror", 1) == 0) {
                Logger2.i("CameraFragmentBase", "getPostProcessor: enableMirror == false")
                // Flip the frame around its centre, on the axis that matches the device direction
                val matrix = FloatArray(16)
                Matrix.setIdentityM(matrix, 0)
                Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0.0f)
                // Side effect: the orientation read here is what later recordings pass to
                // onPathSaved.
                cameraOrientation = orientationSensor.direction
                // Directions 1 and 3 flip x, while 0 and 2 flip y. With the centre translations, a
                // coordinate of 0.2 on the flipped axis maps to 0.8, and 0.5 stays put.
                if (cameraOrientation != 0 && cameraOrientation != 2) {
                    Matrix.scaleM(matrix, 0, -1.0f, 1.0f, 1.0f)
                } else {
                    Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f)
                }
                Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0.0f)
                return TransformFrameRender(matrix)
            }
            return null
        }
    }
    var deepLinkHidden = false
    private var lastFocusTime = 0L
    private var focusStartTime = 0L
    private var focusPoint: Point = Point()
    var focusLocked = false
    var focusArmed = false
    private var mSensorListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor == null) {
                return
            }
            if (mIsPauseCapturingView) {
                return
            }
            // While focus is locked the motion state and stored axes are zeroed, so movement is
            // measured afresh once it unlocks.
            if (focusLocked) {
                motionState = 0
                focusArmed = false
                mX = 0
                mY = 0
                lastSensorZ = 0
                return
            }
            // Type 1 is Sensor.TYPE_ACCELEROMETER; other sensors are ignored.
            if (event.sensor.type == 1) {
                handleSensorEvent(event)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
    var mCountDownLayout: RelativeLayout? = null
    var deepLinkContainer: ViewGroup? = null
    var deepLinkPanel: EffectUnlockShareView? = null
    private var settingLocked = false
    var mRecordStartTime: Long = 0
    private var mMirrorProcessorFactory: RenderConfig = object : RenderConfig() {
        override fun computeViewport(params: RenderConfig.RenderParams): IntArray? {
            // Offsets are looked up by params.rotation and params.scaleMode joined with "x". With
            // point (10,20), rotation 720 and scaleMode 1280 the result is [-10,-20,740,1320],
            // grown by the offset on every side. A stored value that isn't a Point throws on the
            // cast.
            val map = SvrDeviceInfo.instance.getResolutionMap()
            if (map != null) {
                val point = map["${params.rotation}x${params.scaleMode}"] as Point?
                if (point != null) {
                    return intArrayOf(-point.x, -point.y,
                            params.rotation + point.x * 2,
                            params.scaleMode + point.y * 2)
                }
            }
            return null
        }

        override fun getFrameRender(): FrameRender? {
            // Same mirror rule as mPostProcessorFactory.
            if (!isFrontCamera()) {
                return null
            }
            if (SettingsStore.CameraPrefs.instance.getInt("sys_disable_camera_mirror", 1) == 0) {
                Logger2.i("CameraFragmentBase", "getPostProcessor: enableMirror == false")
                val matrix = FloatArray(16)
                Matrix.setIdentityM(matrix, 0)
                Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0.0f)
                cameraOrientation = orientationSensor.direction
                if (cameraOrientation != 0 && cameraOrientation != 2) {
                    Matrix.scaleM(matrix, 0, -1.0f, 1.0f, 1.0f)
                } else {
                    Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f)
                }
                Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0.0f)
                return TransformFrameRender(matrix)
            }
            return null
        }
    }

    /**
     * One-shot: after the first encode-complete event it unregisters itself and clears
     * encodeCompletedListener, which the record-stop handler reads as no encode pending.
     */
    inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    // This runs later on the UI handler, so the fragment may have detached by
                    // then.
                    if (activity == null) {
                        return
                    }
                    val z1 = event as FFmpegEncodeCompletedEvent
                    setFfmpegTipVisibility(View.GONE)
                    onPathSaved(z1.outputPath, cameraOrientation, cameraFacing, getRecordFilterName(), getRecordFilterValue())
                    EventBus.instance.removeListener("FFmpegEncodeCompletedEvent", encodeCompletedListener)
                    encodeCompletedListener = null
                }
            })
        }
    }

    var guidanceShown = false
    private var mEffectClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Only the first click marks the panel opened and cancels tip 1.
            if (!effectPanelHolder.panelOpened) {
                effectPanelHolder.panelOpened = true
                effectHandler!!.cancel(1)
            }
            val map = HashMap<String, String>()
            map["enter_from"] = "camera"
            if (effectBtnView.needShowEffectTip) {
                map["tips"] = "yes"
            } else {
                map["tips"] = "no"
            }
            val projectName = SettingsStore.CameraPrefs.instance.getString("sys_effect_board_icon_project", "none")
            val deeplinkName = SettingsStore.CameraPrefs.instance.getString("sys_effect_board_icon_deeplink", "none")
            map["project"] = projectName
            map["deeplink"] = deeplinkName
            // A server icon with a deep link replaces opening the panel. The link is dispatched
            // and the icon data is reset to "none" or "", so the next click opens the panel
            // normally.
            if (effectBtnView.dynamicIcon && effectBtnView.serverIcon != null) {
                H5Report.instance.reportJsonString(
                    SettingsStore.CameraPrefs.instance.getString("sys_effect_board_icon_ad_tracker", "{}"), false
                )
                if (!TextUtils.isEmpty(deeplinkName)) {
                    Logger2.i("CameraFragmentBase", "onClick: handle deeplink=$deeplinkName")
                    StatsReporter.getInstance()
                    arrayOfNulls<StatsPltf>(1)[0] = StatsPltf.TOUTIAO
                    StatsReporter.reportEvent("open_sticker_option", map)
                    EventBus.instance
                        .dispatch(DeepLinkEvent(Uri.parse(deeplinkName)))
                    effectBtnView.serverIcon = null
                    // The URL is read before it is cleared below. boardId is the URL plus the deep
                    // link, or just the deep link if no URL is stored.
                    val iconUrl = SettingsStore.CameraPrefs.instance.get("sys_effect_board_icon_url")
                    val deeplinkSuffix = SettingsStore.CameraPrefs.instance.getString("sys_effect_board_icon_deeplink", "")
                    val boardId = StringBuilder().append(if (TextUtils.isEmpty(iconUrl)) "" else iconUrl).append(deeplinkSuffix).toString()
                    SettingsStore.CameraPrefs.instance.setString("sys_effect_board_icon_id", boardId)
                    SettingsStore.CameraPrefs.instance.setString("sys_effect_board_icon_url", "")
                    SettingsStore.CameraPrefs.instance.setString("sys_effect_board_icon_deeplink", "none")
                    SettingsStore.CameraPrefs.instance.setString("sys_effect_board_icon_project", "none")
                    effectBtnView.postDelayed(effectBtnView.dealRunnable, 100)
                    return
                }
            }
            effectPanelHolder.show(true)
            StatsReporter.getInstance()
            arrayOfNulls<StatsPltf>(1)[0] = StatsPltf.TOUTIAO
            StatsReporter.reportEvent("open_sticker_option", map)
            StatsReporter.getInstance()
            StatsReporter.reportEvent("click_effect_btn", null)
        }
    }
    var capturingTrigger = false
    var isFadingOut = false
    private var effectPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (GlobalConfig2.primaryMode && isFragmentVisible()) {
                if ((event as PanelShowEvent).isShow) {
                    onCameraStopping()
                    return
                }
                onSurfaceLost()
            }
        }
    }
    var mX = 0
    var mY = 0
    var isAnimationReady = false
    var mSettingStub: ViewStub? = null
    protected var cameraAction: CameraAction? = CameraAction.NORMAL
    var mEffectsButtonListener: EffectsButton.EffectButtonClickListener = object : EffectsButton.EffectButtonClickListener {
        override fun onClick2() {
            StatsReporter.getInstance()
            arrayOfNulls<StatsPltf>(1)[0] = StatsPltf.TOUTIAO
            StatsReporter.reportEvent("click_setting_camera_page", null)
            // The settings hint stub is hidden and dropped on the first click, so preference 20142
            // is written once per instance.
            if (mSettingStub != null) {
                SettingsStore.CameraPrefs.instance.setInt(20142, 0)
                mSettingStub!!.visibility = View.GONE
                mSettingStub = null
            }
            dismissRatioPanel(false)
            // Toggling selection decides whether the settings layout is shown or dismissed;
            // exposure resets either way.
            effectsButton!!.isSelected = !effectsButton!!.isSelected
            if (effectsButton!!.isSelected) {
                showSettingLayout()
            } else {
                dismissSettingLayout(true, null)
            }
            resetExposure()
        }
    }
    protected var aspectRatio: String? = "9:16"
    var ratioMode = 1
    /**
     * Likewise this holds 1, the value ratioMode has at construction.
     */
    var initialRatioMode = ratioMode
    private var mRecordStopListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    val b1 = event as RecoderEventPublisher.EncoderStopEvent
                    // Stop events while hidden count only in long-video mode. Re-records, and chat
                    // sends in long-video mode, are ignored.
                    if (!isFragmentVisible() && !isLongVideoMode) {
                        return
                    }
                    if (b1.recordType == RecoderEventPublisher.RecordType.RE_RECODE) {
                        return
                    }
                    if (b1.recordType == RecoderEventPublisher.RecordType.VIDEO_CHAT_SEND && isLongVideoMode) {
                        return
                    }
                    if (activity == null) {
                        return
                    }
                    if (mRecordPathTemp == null) {
                        return
                    }
                    Logger2.i("CameraFragmentBase", "receive encoder stop event.")
                    // A registered encodeCompletedListener means an FFmpeg encode is still
                    // running, so the tip is shown and that listener saves the file instead.
                    val listenerPending = if (encodeCompletedListener != null) true else false
                    // A stop counts as a recording only after more than 1500 ms of uptime and with
                    // the encoder ready. For example, a start at 10000 and a stop at 11400 give
                    // 1400, which takes the short path below.
                    if (!TextUtils.isEmpty(mRecordPathTemp) && SystemClock.uptimeMillis() - mRecordStartTime > 1500
                            && encoderReady) {
                        if (listenerPending) {
                            setFfmpegTipVisibility(View.VISIBLE)
                        } else {
                            onPathSaved(mRecordPathTemp, cameraOrientation, cameraFacing, getRecordFilterName(), getRecordFilterValue())
                        }
                        // In long-video mode the recording state and shutter are left as they are.
                        if (!isLongVideoMode) {
                            resetRecordingState()
                            FrameRateReporter.getInstance().restart(buildFramereportJson(2, false))
                            shutterButton!!.reset(2)
                        }
                        if (!TextUtils.isEmpty("5.5.4")) {
                            val countData = PicVideoCountStore.getCounts("5.5.4")
                            countData.videoCount++
                            PicVideoCountStore.saveCounts("5.5.4", countData)
                        }
                    } else {
                        Logger2.d("CameraFragmentBase", "record length less than one second")
                        // A too-short result depends on the mode: a GIF is deleted, long video
                        // only dismisses the guide, and any other mode falls back to taking a
                        // still picture.
                        if (isGifMode()) {
                            FileUtils2.safeDeleteFile(mRecordPathTemp)
                            showRecordTips()
                            shutterButton!!.visibility = 0
                            dismissPermissionGuide()
                        } else if (isLongVideoMode) {
                            dismissPermissionGuide()
                        } else {
                            resetRecordingUi()
                            if (!recordingActive) {
                                lastTraceIdText = "click_icon"
                            }
                            takePicture()
                        }
                    }
                    // These flags reset after either branch, but not after the early returns
                    // above, which leave them unchanged.
                    isCountdownFinished = false
                    initialCapture = true
                    sRecordFinished = true
                }
            })
        }
    }
    var isCountdownFinished = false
    var hasPendingGifToggle = false
    var encodeCompletedListener: EventListener? = null
    var mSnapshotManager: SnapshotHelper? = null
    var mSettingPanel: CameraSettingPresenter? = null
    var mProgressBar: ProgressBar? = null
    private var mVideoRecorder: IVideoRecorder? = null
    protected var mCurrentPath: String? = null
    var stopPending = false
    var lastTraceIdText: String? = null
    protected var captureInProgress = false
    var countdownAnimation: Animation? = null
    var countdownTimer: TimedHandler? = null
    private var mFilterClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            FilterReport.reportOpenOption(
                if (GlobalConfig2.primaryMode) "camera" else "import_album",
                beautyBtnView.beautyOpened
            )
            Logger2.i("CameraFragmentBase", "onclickFilterBtn")
            // Opening filters cancels tip 3 and applies the cached effect readiness to the
            // beautify panel.
            effectHandler!!.cancel(3)
            beautifyPanelHolder.setShown(true)
            beautifyPanelHolder.applyEffectState(
                EffectStateCache.effectsReady,
                EffectStateCache.effectsLoaded
            )
        }
    }
    protected var lastResumeTime = 0L
    var fadeAnimator: ValueAnimator? = null
    var mCountDownText: TextView? = null
    var mIsPauseCapturingView = false
    var mDeviceRotation = 0
    protected var recordingActive = false
    var initialCapture = true
    var motionState = 0
    var gifTooShortText: TextView? = null
    protected var mExposureAnimator: ObjectAnimator? = null
    var mDelayTime = 0
    protected var lastEffectTriggerTime: Long = 0
    private var mSensor: Sensor? = null
    private var beautifyPanel: BeautifyPanel? = null
    protected var capturing = false
    private var captureQueued = false
    protected var isShutterLocked = false
    protected var capturingMode = 0
    var encoderReady = false
    var mGifPathTemp: String? = null

    companion object {
        /**
         * Shared by all instances; the record-stop handler sets it after each handled stop.
         */
        protected var sRecordFinished = false
        @Volatile
        private var asyncInflaterView: View? = null
        val BG_COLOR_LIGHT = Color.parseColor("#fffbe6c7")
        val BG_COLOR_DARK = Color.parseColor("#fffef8e9")
    }
}
