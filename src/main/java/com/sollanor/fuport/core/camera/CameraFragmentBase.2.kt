package com.sollanor.fuport.core.camera

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.TextView
import com.sollanor.fuport.business.guidance.GuidanceController
import com.sollanor.fuport.business.guidance.callback.GuidanceCallback
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.business.tips.TipsController
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.events.PlatformEvent
import com.sollanor.fuport.common.events.SettingsUpdateEvent
import com.sollanor.fuport.common.events.ShutterBtnVisibleEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.core.camera.setting.CameraRatioController
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.report.CodecReporter
import com.sollanor.fuport.datareport.manager.H5Report
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.performance.AppLaunchMonitor
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.openglfilter.movie.VideoWriter
import com.lemon.faceu.plugin.camera.fps.FrameRateReporter
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.config.GlobalFlags
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.detect.OrientationTracker
import com.lm.components.thread.TimedHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.FileUtils2
import com.lm.components.utils.ToastUtils
import com.lm.fucamera.feature.PointsFeature
import org.json.JSONException
import org.json.JSONObject

abstract class CameraFragmentBase : CameraFilterBase(), GuidanceCallback, SnapshotHelper.SnapshotCallback {
    protected var mExposureAnimator: ObjectAnimator? = null

    var effectsButton: EffectsButton? = null

    protected var ratioButton: EffectsButton? = null
    var countdownAnimation: Animation? = null
    var settingPanel: CameraSettingPresenter? = null
    var gridSettingsPanel: CameraRatioController? = null

    protected lateinit var guidanceController: GuidanceController
    var mDelayTime = 0

    var stopPending = false

    protected var cameraAction = CameraAction.NORMAL

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read on restore; each key holds the field written beside
        // it.
        outState.putBoolean("is_gif_mode", isSquareRatio)
        outState.putBoolean("is_long_video_mode", isLongVideoMode)
        outState.putBoolean("is_mix_audio", hasFilter)
    }

    override fun onPause() {
        super.onPause()
        val hostActivity: Activity? = activity
        if (hostActivity != null && FuCore.instance.isScreenLightEnabled()) {
            val window: Window = hostActivity.window
            val attributes: WindowManager.LayoutParams = window.attributes
            // -1 drops the window override so the system brightness applies again.
            attributes.screenBrightness = -1.0f
            window.attributes = attributes
        }
        // Unregistered on pause, so an encode that finishes while paused is not delivered here.
        EventBus.Holder.instance.removeListener("FFmpegEncodeCompletedEvent", encodeCompletedListener)
        FrameRateReporter.getInstance().stop()
        effectHandler.cancel(0)
    }

    override fun onResume() {
        super.onResume()
        val screenLightEnabled = FuCore.instance.isScreenLightEnabled()
        val hostActivity: Activity? = activity
        if (hostActivity != null && screenLightEnabled) {
            try {
                // Keep the screen at least at half brightness while the screen light is on.
                val brightness = Settings.System.getInt(hostActivity.contentResolver, "screen_brightness")
                // Brightness runs 0 to 255, and values up to 127 are raised to 127. A setting of
                // 80 gives 127 / 255 ≈ 0.498, and 200 gives 200 / 255 ≈ 0.784. If the setting is
                // missing, the window keeps its current brightness.
                val level = if (brightness <= 127) 127f else brightness.toFloat()
                val window: Window = hostActivity.window
                val attributes: WindowManager.LayoutParams = window.attributes
                attributes.screenBrightness = level / 255.0f
                window.attributes = attributes
            } catch (e: Settings.SettingNotFoundException) {
            }
        }
    }

    inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount = 0

        private var faceDetected: Boolean = false

        private var detectTimeoutMillis: Long = 1000
        private var detectStartTime: Long = 0


        init {
            // This replaces the 1000 set above, so a face must appear within 500 ms of
            // construction.
            detectTimeoutMillis = 500
            detectStartTime = System.currentTimeMillis()
        }

        override fun onResult(result: DetectResult?) {
            // result must be non-null; the !! throws on null.
            if (!faceDetected && result!!.faceCount > 0) {
                faceDetected = true
                notifyFaceDetected(result)
            }

            // Report once without a result when no face shows up before the timeout.
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - detectStartTime >= detectTimeoutMillis) {
                    notifyFaceDetected(null)
                    // Setting the flag after the null report makes notifyFaceDetected run at most
                    // once per listener.
                    faceDetected = true
                }
            }

            // Orientation is updated only when the face count changes, not on every frame.
            if (result!!.faceCount != lastFaceCount) {
                onDisplayOrientationChanged(result.faceCount)
                lastFaceCount = result.faceCount
            }
        }
    }

    private var faceCountListener: FaceCountListener? = null

    override fun getBackgroundColor(): Int {
        return R.color.transparent
    }


    var isCountdownGif = false


    override fun getContentLayout(): Int {
        return R.layout.frag_camera
    }

    protected var isLongVideoMode = false

    protected var recordingActive: Boolean = false


    var lastTraceIdText: String? = null
    var lastEffectText: String? = null
    var hasPendingGifToggle = false
    var capturing: Boolean = false
    var hasPendingFilterApply = false
    var hasPendingFilterRefresh = false

    var cameraOrientation = 0

    protected lateinit var shutterButton: ShutterButton

    protected var shutterListener: ShutterButton.ShutterNormalVideoEventListener = object : ShutterButton.ShutterNormalVideoEventListener {


        private var delayedStart: Runnable? = null


        private var recordStopTime: Long = 0


        override fun onTouchDown() {
            // In picture mode nothing is scheduled, so a long press never records.
            if (cameraAction == CameraAction.PICTURE) {
                return
            }
            // Recording begins only if the press lasts 300 ms, because onShortTap removes this
            // runnable first. Presses that are already blocked or recording do nothing.
            delayedStart = Runnable {
                if (shutterButton.isBlocked) {
                } else if (shutterButton.isRecording) {
                } else {
                    // Below API 18 a toast is shown and recording never starts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        ToastUtils.makeText(shutterButton.mContext, R.string.str_api_low).show()
                    } else {
                        shutterButton.isRecording = true
                        shutterButton.recordStartTime = SystemClock.uptimeMillis()
                        // The progress timer fires every 50 ms from the moment recording starts.
                        shutterButton.progressTimer.startRepeating(0L, 50L)
                        shutterButton.playCameraFullAnimation()
                        if (shutterButton.eventListener != null) {
                            shutterButton.eventListener!!.onRecordStart()
                        }
                    }
                }
            }
            shutterButton.postDelayed(delayedStart, 300L)
        }

        override fun onShortTap() {
            mExposureAnimator?.cancel()
            shutterButton.lottieProgressAnimator?.cancel()
            shutterButton.cancelProgressAnimation()
            if (delayedStart != null) {
                shutterButton.removeCallbacks(delayedStart)
            }
            // The shutter returns to 0.625 scale while a panel is showing, and to full size
            // otherwise.
            shutterButton.setScale(if (isPanelShowing()) 0.625f else 1f)
        }

        override fun onRecordStart() {
            if (orientationListener != null) {
                lastOrientation = OrientationTracker.lastOrientation
                cameraOrientation = orientationListener!!.getDirection()
            }
            startHideControls()
            effectHandler.cancel(0)

            // A return of 0 means recording did not start. onRecordStop checks for it and skips
            // the stop.
            recordStopTime = startRecord()
            if (recordStopTime == 0L) {
                return
            }

            tryHandleBack(true)

        }

        override fun onRecordStop() {
            if (recordStopTime == 0L) {
                return
            }
            if (!capturing) {
                lastEffectText = "click_icon"
            }
            if (isSquareRatio) {
                shutterButton.visibility = View.GONE
            }
            stopRecord2(recordStopTime)
        }

        override fun onTapFinished() {
            if (!recordingActive) {
                lastTraceIdText = "click_icon"
            }
            // Time-lapse starts a countdown unless this is the story camera type. Otherwise the
            // light setting picks the capture path.
            if (settingPanel!!.timeLapseSelected && !isStoryCameraType()) {
                startCountdown(false)
            } else {
                if (settingPanel!!.lightSelected) {
                    runCaptureFlowDefault()
                } else {
                    takePicture()
                }
            }
        }

        // Returning true blocks the shutter. The checks run in order: camera switching, permission
        // request, then free storage against the "sys_sdcard_memory_threshold" preference, which
        // defaults to 50.
        override fun isBusy(): Boolean {
            if (cameraSwitching) {
                return true
            }
            if (requestCameraPermission()) {
                enableGesture()
                return true
            }
            if (!FileUtils2.hasEnoughSpace(
                        SettingsStore.CameraPrefs.instance.getInt(
                                "sys_sdcard_memory_threshold",
                                50
                        )
                )
            ) {
                showMessage(
                        getString(R.string.storage_insufficient_tips),
                        -0x8586,
                        2 * 1000,
                        0
                )
                return true
            }
            // stopPending is set on every path that lets the shutter proceed, including the
            // square-ratio early return.
            stopPending = true
            if (isSquareRatio && isCountdownFinished) {
                return false
            }

            hasPendingGifToggle = isFsPanelShowing()
            // Both pending flags stick: once true they are not overwritten here.
            if (!hasPendingFilterApply) {
                hasPendingFilterApply = beautifyPanelHolder!!.isBusy
            }
            if (!hasPendingFilterRefresh) {
                hasPendingFilterRefresh = filterPanelHolder!!.needsRefresh
            }

            return false
        }

        override fun isOverlayShowing(): Boolean {
            val effectInfo: EffectInfo? = EffectStgManager.getInstance().getEffectInfo(mEffectId)
            return ShareInfo.shouldShowShareEntry(effectInfo) && !ShareInfo.isImShare(effectInfo)
        }

        override fun dismissOverlay() {
            if (!recordingActive) {
                lastTraceIdText = "click_icon"
            }
            // Unlike onTapFinished, there is no story-camera check, and the capture paths receive
            // true.
            if (settingPanel!!.timeLapseSelected) {
                startCountdown(true)
            } else {
                if (settingPanel!!.lightSelected) {
                    runCaptureFlow(true)
                } else {
                    runCaptureFlowWith(null, true)
                }
            }
        }
    }

    var countdownText: TextView? = null
    lateinit var countdownTimer: TimedHandler
    var isCountdownFinished = false
    var countdownListener: TimedHandler.TimerListener = object : TimedHandler.TimerListener {
        override fun onTick() {
            // Without a countdown text view the timer stops at once.
            val text = countdownText ?: run {
                countdownTimer.cancel()
                return
            }
            // The timer is cancelled, but the rest of this tick still runs.
            if (!isFragmentVisible()) {
                enableGesture()
                countdownTimer.cancel()
            }

            // Each tick shows mDelayTime and then decrements it. With mDelayTime = 3 the text
            // shows 3, 2, 1, and the capture runs on the fourth tick.
            if (mDelayTime != 0) {
                text.clearAnimation()
                text.text = mDelayTime.toString()
                text.startAnimation(countdownAnimation)
                mDelayTime--
            } else {
                // Long video mode without the GIF countdown only re-enables gestures and captures
                // nothing.
                if (!isCountdownGif && isLongVideoMode) {
                    enableGesture()
                } else {
                    if (settingPanel!!.lightSelected) {
                        runCaptureFlow(isCountdownGif)
                    } else {
                        runCaptureFlowWith(null, isCountdownGif)
                    }
                }
                countdownTimer.cancel()
            }
        }
    }
    var countdownAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        // The countdown text is visible only while the animation runs; countdownText must be set
        // by then.
        override fun onAnimationStart(animation: Animation) {
            countdownText!!.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation) {
            countdownText!!.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }


    var encoderReady = false
    private var encoderReadyListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Events are ignored while the fragment is hidden, so encoderReady stays unchanged.
            if (!isFragmentVisible()) {
                return
            }
            Logger2.i("CameraFragmentBase", "receive encoder ready event.")
            encoderReady = true
        }
    }

    protected lateinit var effectHandler: TipsController


    private var cachedFlag: Boolean? = null

    var hideSettingContentListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // The dismissal is posted, so it runs on mUiHandler and is skipped if the views are
            // not created yet.
            mUiHandler.post(hideSettingContentTask)
        }
    }

    var hideSettingContentTask: Runnable = object : Runnable {
        override fun run() {
            if (settingPanel == null || effectsButton == null) {
                return
            }

            dismissSettingContent(true)
        }
    }

    var encoderInfoListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (isFragmentVisible()) {
                // The flag is set before the report, and only while the fragment is visible.
                SvrDeviceInfo.recordConfig.encoderInfoReported = true
                val info = event as VideoWriter.EncoderInfoEvent
                CodecReporter.reportEncoderInfo(info.w, info.h, info.bitRate, info.frameRate, info.profile)
            }
        }
    }

    var platformEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Only status 1 triggers the deep-link handling.
            if (isFragmentVisible() && (event as PlatformEvent).status == 1) {
                handleDeepLinkResult()
            }
        }
    }

    var settingModeListener: EffectsButton.EffectButtonClickListener = (object :
            EffectsButton.EffectButtonClickListener {
        override fun onClick2() {
            StatsReporter.getInstance()
            StatsReporter.reportEvent("click_setting_mode_page", null)
            loadGridSettings()
            val wasSelected = ratioButton!!.isSelected
            ratioButton!!.isSelected = !wasSelected
            dismissSettingContent(false)
            if (ratioButton!!.isSelected) {
                val extraTopMargin = needsExtraTopMargin()
                gridSettingsPanel!!.showRatioSelectPanel(rootView as ViewGroup, ratioButton!!, extraTopMargin)
                closeEffectPanelIfShown()
            } else {
                gridSettingsPanel!!.dismissRatioLayout(true)
                ratioButton!!.isSelected = false
            }

            refreshSettingPanel()

            ratioButton!!.setOnVisibilityChanged(null)
            guidanceController.onEffectPanelClosed()
            // A pending guide is consumed once and marked as shown.
            if (GuidanceController.hasPendingGuide) {
                GuidanceController.hasPendingGuide = false
                GuidanceController.Helper.markTipShown()
            }
        }
    })

    var hideSettingRatioListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(filterSettingsRunnable)
        }
    }

    var filterSettingsRunnable: Runnable = object : Runnable {
        override fun run() {
            if (gridSettingsPanel == null || ratioButton == null) {
                return
            }

            dismissRatioPanel(true)
        }
    }

    var encodeCompletedListener: EventListener? = null


    /**
     * One-shot listener: after handling the event it unregisters itself and clears the field.
     */
    inner class EncodeCompletedListener : EventListener {

        override fun onEvent(event: Event) {

            mUiHandler.post(object : Runnable {
                override fun run() {
                    // With no activity it returns before the removal, and the listener stays
                    // registered.
                    if (activity == null) {
                        return
                    }
                    val result = event as FFmpegEncodeCompletedEvent
                    setFfmpegTipVisibility(View.GONE)
                    onPathSaved(result.outputPath, cameraOrientation, lastOrientation, lastFilterName(), lastFilterValue())
                    EventBus.Holder.instance.removeListener("FFmpegEncodeCompletedEvent", encodeCompletedListener)
                    encodeCompletedListener = null
                }
            })

        }
    }

    private var sensorInfoListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    updateLightSoft()
                }
            })

            // These flags are copied on the event's thread; only the light update is posted to
            // mUiHandler.
            GlobalFlags.cameraReady = SvrDeviceInfo.cameraConfig.cameraReady
            GlobalFlags.autoEnabled = SvrDeviceInfo.cameraConfig.autoEnabled
        }

    }

    /**
     * Handles focus only for the rear camera with the views present. It always returns false,
     * whatever it handles.
     */
    var focusPointListener: com.lm.camerabase.event.EventListener = object : com.lm.camerabase.event.EventListener {
        override fun onEvent(event: com.lm.camerabase.event.Event2?): Boolean {
            if (cameraView == null) {
                return false
            }
            val pointsFeature = event as PointsFeature
            if (!isFrontCamera() && focusView != null && cameraContainer != null) {
                val containerWidth = cameraContainer!!.width
                val containerHeight = cameraContainer!!.height

                val points = pointsFeature.points
                var sourcePoint: Point? = null
                val focusPoint: Point?

                if (points != null && points.size > 0) {
                    val first = points[0]
                    if (first != null) {
                        val detected = Point(first.x.toInt(), first.y.toInt())
                        sourcePoint = detected

                        // Scale the detected point from the preview size to the container size.
                        val scale = containerWidth.toFloat() / pointsFeature.anchor.x.toFloat()
                        val scaled = Point((detected.x * scale).toInt(), (detected.y * scale).toInt())
                        if (1 == mPictureType) {
                            // Picture type 1 maps the point into the central 65% of the screen
                            // with a 17.5% margin on each side (0.175 + 0.65 + 0.175 = 1). With a
                            // 1080-wide screen, x = 0 becomes 189 and x = 1080 becomes 891.
                            scaled.x = (scaled.x * 0.65f + DeviceUtils.getScreenWidth(activity) * 0.175f).toInt()
                            scaled.y = (scaled.y * 0.65f + DeviceUtils.getScreenHeight(activity) * 0.175f).toInt()
                        }
                        focusPoint = scaled
                    } else {
                        // A null first point leaves focusPoint null, so neither the focus
                        // indicator nor the picture size is updated.
                        focusPoint = null
                    }
                } else {
                    // With no points, focus goes to the container center and sourcePoint stays
                    // null.
                    val center = Point()
                    center.x = containerWidth / 2
                    center.y = containerHeight / 2
                    focusPoint = center
                }

                if (focusPoint != null) {
                    // Only the focus target is shifted down by the toolbar height; a detected
                    // source point is left as it was.
                    if (cameraRatio == 2) {
                        focusPoint.y += CameraFilterBase.topToolBarHeight
                    }
                    val focusTarget = focusPoint
                    // The area center uses the raw detected point, still in preview coordinates,
                    // when there is one. Otherwise it uses the same Point object as the focus
                    // target, so it includes the toolbar offset added above.
                    val areaCenter = sourcePoint ?: focusPoint

                    mUiHandler.post(object : Runnable {
                        override fun run() {
                            focusView!!.showFocus(focusTarget.x, focusTarget.y)
                            CameraViewHelper.instance.setPictureSize(cameraView, areaCenter, containerWidth, containerHeight)
                        }
                    })
                }
            }

            return false
        }

    }


    private var shutterVisibleListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (!isFragmentVisible()) {
                return
            }
            if ((event as ShutterBtnVisibleEvent).isVisible) {
                shutterButton.visibility = View.VISIBLE
                return
            }
            // INVISIBLE keeps the button's layout space, unlike the GONE used in square ratio.
            shutterButton.visibility = View.INVISIBLE
        }
    }

    private var stickerIconListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            val settingsUpdateEvent = event as SettingsUpdateEvent
            // Runs 500 ms later. Type 1 updates the sticker icon and type 2 the filter icon; other
            // types are ignored.
            mUiHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (settingsUpdateEvent.type == 1) {
                        effectBtnView.setIconUrl(settingsUpdateEvent.iconUrl)
                        reportOptionShow(
                                "show_sticker_option",
                                "sys_effect_board_icon_project",
                                "sys_effect_board_icon_deeplink"
                        )
                        // The tracker JSON defaults to "{}". Malformed JSON skips the show report
                        // silently.
                        val showData = SettingsStore.CameraPrefs.instance.getString(
                                "sys_effect_board_icon_ad_tracker",
                                "{}"
                        )
                        try {
                            H5Report.reportShow(JSONObject(showData), false)
                        } catch (e: JSONException) {
                        }

                    } else if (settingsUpdateEvent.type == 2) {
                        filterBtnView.setIconUrl(settingsUpdateEvent.iconUrl)
                        reportOptionShow(
                                "show_filter_option",
                                "sys_filter_board_icon_project",
                                "sys_filter_board_icon_deeplink"
                        )
                    }
                }
            }, 500)
        }
    }

    /**
     * Hands over the pre-inflated view once. The holder is cleared, so a second call returns null.
     * The log line prints the companion field, not the view returned.
     */
    override fun getAsyncInflatedView(): View? {
        Logger2.d("sliver", "mAsyncInflaterView: $asyncInflaterView")
        AppLaunchMonitor.adShowStart = System.currentTimeMillis()
        AsyncViewHolder.contentReady = true
        val asyncView = AsyncViewHolder.asyncView
        AsyncViewHolder.asyncView = null
        return asyncView
    }

    companion object {

        /**
         * Volatile, so a write from another thread is seen by later reads.
         */
        @Volatile
        private var asyncInflaterView: View? = null
    }


}
