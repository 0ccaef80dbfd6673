/*
 * Abstract camera fragment layer that turns accelerometer readings into automatic focus requests
 * once the phone settles after moving. It tunes the high-quality capture level from measured
 * capture times after each picture. It then sends the picture either to a decorate preview or
 * straight to onPictureCaptured. It also places the focus indicator on a detected face or the
 * frame centre, reports capture statistics, and holds listeners for face counts, rotation angle
 * and encode completion. The sensor fields form a small motion state machine that
 * handleSensorChanged updates on every event, and the capturing and captureStarted flags are
 * cleared after each reported capture.
 */
package com.sollanor.fuport.core.camera

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.hardware.SensorEvent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.sollanor.fuport.business.template.ReportTracker
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.deeplink.DeeplinkHelper
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager
import com.sollanor.fuport.effect.decoratebar.DecorateBar
import com.sollanor.fuport.effect.decoratebar.StickerTextEditor
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher
import com.lemon.faceu.plugin.camera.focus.CameraFocusHelper
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper
import com.lemon.faceu.sdk.utils.Logger as Log
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.detect.OrientationTracker
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.threadpool.ThreadPools
import com.lm.components.utils.DeviceUtils
import com.lm.faceutil.FuCvDetector
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

abstract class CameraFilterBase : CameraFragmentBase() {

    /**
     * Start of the measured span that reportVideoCaptured sends as open_capture_time, and is reset
     * to now after each report, so the next duration counts from the previous report.
     */
    protected var captureStartTime: Long = 0
    /**
     * Light setting read from settingPanel when a preview opens and applied again when
     * onPictureTaken resets the UI.
     */
    private var lightSelected: Boolean = false

    internal var captureStarted: Boolean = false
    /**
     * Third-axis value of the previous sensor event, truncated to Int, compared with the next
     * event's value.
     */
    internal var mZ: Int = 0
    /**
     * Reused and changed in place by every automatic focus, so callers must not keep a reference
     * to it.
     */
    private var focusPoint: Point = Point()
    /**
     * elapsedRealtime of the last automatic focus, which limits these focuses to one per 3000 ms.
     */
    private var lastFocusTime: Long = 0L
    /**
     * elapsedRealtime at which the device last went from moving to still.
     */
    private var stillStartTime: Long = 0L
    /**
     * Armed when motion stops and cleared when an automatic focus fires, so each still period
     * triggers at most one focus.
     */
    internal var focusPending: Boolean = false

    /** The sticker's bottom bar (DecorateBar) the sticker callback animates; null while none is shown. */
    internal var decorateBar: DecorateBar? = null

    /**
     * The text editor of the panel's text stickers, the camera twin of the decorate page's: opening it shows
     * the effect panel, closing hides it, and the typed text goes to the effect engine.
     */
    internal val decorateEditor: StickerTextEditor by lazy {
        // The lazy delegate builds the editor on first access, so mRootView and effectPanelHolder
        // must be ready by then.
        StickerTextEditor(mRootView, { open: Boolean ->
            if (open) effectPanelHolder.displayPanel(false) else effectPanelHolder.hidePanel(false)
        }, { text: String -> effectEngine.setTextEditorContent(text) }, { false })
    }

    internal fun startCapture() {
        shotPicBegin(null, false)
    }

    // 设备移动后重新静止时，自动对焦到人脸或画面中心
    override fun handleSensorChanged(event: SensorEvent) {
        // Truncating to Int drops small jitter, for example 9.8 becomes 9.
        val x: Int = event.values[0].toInt()
        val y: Int = event.values[1].toInt()
        val z: Int = event.values[2].toInt()
        val elapsedRealtime: Long = SystemClock.elapsedRealtime()
        // State 0 has no earlier reading to compare with, so that branch only starts the still
        // timer and moves to state 1.
        if (motionState != 0) {
            val dx: Int = Math.abs(mX - x)
            val dy: Int = Math.abs(mY - y)
            val dz: Int = Math.abs(mZ - z)
            // Distance between consecutive readings: a change of 1 on two axes gives sqrt(2) ≈
            // 1.414, which counts as moving, while a change of 1 on one axis gives 1.0, which
            // counts as still.
            if (Math.sqrt((dx * dx + dy * dy + dz * dz).toDouble()) > 1.4) {
                motionState = 2
            } else {
                // Moving to still: the still timer starts here and a focus is armed.
                if (motionState == 2) {
                    stillStartTime = elapsedRealtime
                    focusPending = true
                }
                // Fires only when the device has been still over 300 ms, the last automatic focus
                // was over 3000 ms ago, and focus is not locked. For example, still since 10000
                // and now 10350 passes the first test.
                if (focusPending && elapsedRealtime - stillStartTime > 300L && elapsedRealtime - lastFocusTime > 3000L && !focusLocked) {
                    // The attempt is used up before the view checks, so a null camera view or a
                    // paused fragment still waits another 3000 ms.
                    lastFocusTime = elapsedRealtime
                    focusPending = false
                    if (mFuCameraView == null) {
                        Log.i("CameraFragmentBase", "requestCameraFocus: mFuCameraView == null")
                    } else if (!isPaused() && System.currentTimeMillis() - lastManualFocusTime > 2000L) {
                        val container = cameraContainer!!
                        // Face centres come back in container coordinates, and only the first face
                        // is used.
                        val facePoints: Array<PointF>? = FuCvDetector.InstanceHolder.instance.getFaceCenters(container.width, container.height)
                        if (facePoints != null && facePoints.size > 0) {
                            focusPoint.x = facePoints[0].x.toInt()
                            focusPoint.y = facePoints[0].y.toInt()
                        } else {
                            // No face falls back to the centre, for example (540, 960) in a
                            // 1080×1920 container.
                            val point = Point(container.width / 2, container.height / 2)
                            focusPoint.x = point.x
                            focusPoint.y = point.y
                        }
                        val locations: IntArray = IntArray(2)
                        container.getLocationInWindow(locations)
                        // Only y is shifted by the container's top in the window. The shifted
                        // point goes to both the focus view and requestFocus.
                        focusPoint.y += locations[1]
                        focusView!!.showAt(focusPoint.x.toFloat(), focusPoint.y.toFloat())
                        CameraFocusHelper.instance.requestFocus(mFuCameraView, focusPoint, container.width, container.height)
                    }
                }
                motionState = 1
            }
        } else {
            stillStartTime = elapsedRealtime
            motionState = 1
        }
        // The readings are stored on every event, so each comparison is against the previous event
        // and not against a fixed baseline.
        mX = x
        mY = y
        mZ = z
    }

    /**
     * Fades the exposure bar from full to zero alpha over 250 ms.
     */
    private fun hideExposureBar() {
        val bar = exposureBar
        // An already hidden bar is not animated again.
        if (bar != null && bar.visibility != View.INVISIBLE) {
            val animation: Animation = AlphaAnimation(1.0f, 0.0f)
            animation.duration = 250L
            animation.setAnimationListener(CameraFragmentBaseAnimationListener(this))
            bar.startAnimation(animation)
        }
    }

    private fun reportVideoCaptured() {
        captureStarted = false
        capturing = false
        // The JSON is built with mode 2; a JSONException while adding the duration is only logged,
        // and the report is still sent.
        val json: JSONObject = buildModeJson(2)
        val duration: Long = System.currentTimeMillis() - captureStartTime
        try {
            json.put("open_capture_time", duration)
        } catch (e: JSONException) {
            Log.d("CameraFragmentBase", e.toString())
        }
        CameraReportManager.instance.markFileType("video", json)
        // Story cameras report the duration as a string through ReportTracker; all other cameras
        // send a take_video event with the JSON.
        if (isStoryCameraType()) {
            ReportTracker.reportTakeStory("video", duration.toString())
        } else {
            StatsReporter.reportEventJson("take_video", json)
        }
        captureStartTime = System.currentTimeMillis()
    }

    /**
     * Does nothing once the fragment manager is missing or destroyed.
     */
    override fun onPictureTaken(costTime: Long, adjustQuality: Boolean, resetUi: Boolean, runnable: Runnable?) {
        val manager = fragmentManager
        if (manager != null && !manager.isDestroyed) {
            val camera = CameraFocusHelper.instance.getCameraDevice(mFuCameraView)
            var duration: Long = costTime
            // 根据拍照耗时调整高清拍照档位
            run adjust@{
                if (adjustQuality) {
                    // A recorded last duration replaces costTime; -1 means none is recorded.
                    val lastDuration: Long = HqTakePictureHelper.getLastCaptureDuration()
                    if (lastDuration != -1L) {
                        duration = lastDuration
                    }
                    val ultraQuality: Boolean = HqTakePictureHelper.isUltraQualityEnabled()
                    var level = 2
                    if (!ultraQuality) {
                        val currentLevel = if (HqTakePictureHelper.isHighQualityEnabled()) 2 else 1
                        // A capture counts as fast below half the threshold; with a threshold of
                        // 1000, a 400 ms capture counts.
                        if (duration < HqTakePictureHelper.captureDurationThreshold / 2L) {
                            HqTakePictureHelper.fastCaptureCount++
                        } else {
                            HqTakePictureHelper.fastCaptureCount = 0
                        }
                        // The counter is reset just above on any slower capture, so a single fast
                        // capture promotes at once: high (2) goes to ultra and normal (1) goes to
                        // high. The slow check is then skipped.
                        if (HqTakePictureHelper.fastCaptureCount > 0) {
                            HqTakePictureHelper.fastCaptureCount = 0
                            if (currentLevel == 2) {
                                HqTakePictureHelper.setUltraQuality(1)
                                HqTakePictureHelper.setNormalQuality(0)
                            } else {
                                HqTakePictureHelper.setHighQuality(1)
                                HqTakePictureHelper.setNormalQuality(0)
                            }
                            HqTakePictureHelper.applyQuality(camera)
                            return@adjust
                        }
                    }
                    // The slow-capture check runs only when the setting
                    // user_high_quality_with_x_type is not 1. When ultra quality is on, the fast
                    // branch above is skipped and only this branch can change the level.
                    if ((if (SettingsStore.getInstance().getInt("user_high_quality_with_x_type", 0) == 1) 1 else 0) == 0) {
                        if (duration > HqTakePictureHelper.captureDurationThreshold) {
                            HqTakePictureHelper.slowCaptureCount++
                        } else {
                            HqTakePictureHelper.slowCaptureCount = 0
                        }
                        if (HqTakePictureHelper.isUltraQualityEnabled()) {
                            level = 3
                        }
                        // After slowCaptureLimit slow captures in a row, ultra switches to normal;
                        // any other level turns high on and normal off.
                        if (HqTakePictureHelper.slowCaptureCount >= HqTakePictureHelper.slowCaptureLimit) {
                            HqTakePictureHelper.slowCaptureCount = 0
                            if (level == 3) {
                                HqTakePictureHelper.setNormalQuality(1)
                                HqTakePictureHelper.setUltraQuality(0)
                            } else {
                                HqTakePictureHelper.setNormalQuality(0)
                                HqTakePictureHelper.setHighQuality(1)
                            }
                            HqTakePictureHelper.applyQuality(camera)
                        }
                    }
                }
            }
            if (resetUi) {
                resetRecordingUi()
                shutterButton.setButtonStatus(0)
                applyLightSelection(lightSelected)
            }
            // These flags are cleared whether or not resetUi is set. The report is posted to the
            // reportData handler and the runnable to the UI handler.
            capturing = false
            captureStarted = false
            ThreadPools.obtainHandler("reportData").post(CaptureReportTask(this))
            if (runnable != null) {
                mUiHandler.post(runnable)
            }
            val info: EffectInfo? = EffectStgManager.getInstance().getEffect(mEffectId)
            // Deeplink effects and templates skip the preview, as does a subclass that turns it
            // off; the return keeps onPictureCaptured from also running.
            if (isPreviewEnabled() && !DeeplinkHelper.isDeeplinkEffect(info)
                    && !DeeplinkHelper.isDeeplinkTemplate(info)) {
                lightSelected = settingPanel.getLightSelected()
                applyLightSelection(lightSelected)
                showPicturePreview(orientationListener!!.getDirection(), OrientationTracker.lastOrientation, getRecordFilterName(), getRecordFilterValue())
                effectEngine.setClientState("preview")
                onPreviewStarted()
                return
            }
            // The direct path passes no bitmap.
            onPictureCaptured(null, orientationListener!!.getDirection(), OrientationTracker.lastOrientation, getRecordFilterName(), getRecordFilterValue())
        }
    }

    /**
     * Needs a resumed fragment, a focus view and a container. Otherwise it does nothing.
     */
    override fun focusOnFace(result: DetectResult?) {
        val container = cameraContainer
        if (!isPaused() && focusView != null && container != null) {
            var point: Point? = null
            val w: Int = container.width
            val h: Int = container.height
            val displayPoint: Point
            if (result != null && result.faceCount > 0) {
                point = Point(result.faceRect.centerX(), result.faceRect.centerY())
                // The same width-based scale is used for both axes. For example, a result width of
                // 720 in a 1080-wide container gives 1.5, so a face centre of (360, 400) maps to
                // (540, 600).
                val scale: Float = w.toFloat() / result.width
                displayPoint = Point((point.x * scale).toInt(), (point.y * scale).toInt())
                if (1 == mPictureType) {
                    // Picture type 1 pulls the point toward the screen centre: on a 1080-wide
                    // screen, x = 540 stays 540 (351 + 189), and x = 0 becomes 189.
                    displayPoint.x = (displayPoint.x * 0.65f + DeviceUtils.getScreenWidth(activity) * 0.175f).toInt()
                    displayPoint.y = (displayPoint.y * 0.65f + DeviceUtils.getScreenHeight(activity) * 0.175f).toInt()
                }
            } else {
                displayPoint = Point()
                displayPoint.x = w / 2
                displayPoint.y = h / 2
            }
            if (cameraRatio == 2) {
                // Camera ratio 2 moves the point down by the top toolbar height.
                displayPoint.y += CameraFragmentBase.topToolBarHeight
            }
            val locations: IntArray = IntArray(2)
            container.getLocationInWindow(locations)
            displayPoint.y += locations[1]
            // With a face, the raw centre in detection coordinates is posted next to the display
            // point. Without one, both arguments are the display point.
            val finalPoint: Point = point ?: displayPoint
            mUiHandler.post(CameraFragmentBasePreviewRunnable(this, displayPoint, finalPoint, w, h))
        }
    }

    /**
     * Final, so no subclass can report itself as busy.
     */
    final override fun isBusy(): Boolean {
        return false
    }

    /** The effect panel's view is built with the camera's sticker callbacks when the panel first opens. */
    override fun attachEffectPanel() {
        effectPanelHolder.show(CameraFilterBaseStickerCallback(this), CameraFilterBaseTextStickerCallback(this))
    }

    protected open fun onResumeHook() {}

    protected open fun onPreviewStarted() {}

    /** Lays the camera views out again once the anchor view they follow has its size. */
    internal fun refreshAnchor() {
        mRootView?.requestLayout()
    }

    /** Whether a taken picture opens the decorate preview; false hands it straight to onPictureCaptured. */
    protected open fun isPreviewEnabled(): Boolean = true

    protected open fun canCapture(): Boolean {
        return true
    }

    abstract override fun getRecordType(): RecoderEventPublisher.RecordType

    open fun isVideoOnly(): Boolean {
        return false
    }

    protected open fun onPreviewSizeChanged(width: Int, height: Int) {}

    protected abstract fun showPicturePreview(direction: Int, orientation: Int, filterName: String?, filterValue: Float)

    /**
     * onPictureTaken calls this with a null bitmap when it skips the preview.
     */
    protected abstract fun onPictureCaptured(bitmap: Bitmap?, direction: Int, orientation: Int, filterName: String?, filterValue: Float)

    protected abstract override fun setOutputPath(path: String?, direction: Int, orientation: Int, filterName: String?, filterValue: Float)

    protected abstract fun onInitView(bundle: Bundle?)

    /**
     * Focuses once per instance: on the first result that holds a face, or at the centre once the
     * timeout passes without one.
     */
    private inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount: Int = 0
        private var faceDetected: Boolean = false

        private var detectTimeoutMillis: Long = 1000
        private var detectStartTime: Long = 0

        init {
            // The 1000 ms default is replaced by 500, and the clock starts at construction, so the
            // zero-start branch below is taken only if detectStartTime is 0 again.
            detectTimeoutMillis = 500
            detectStartTime = System.currentTimeMillis()
        }

        override fun onResult(detectResult: DetectResult) {
            if (!faceDetected && detectResult.faceCount > 0) {
                faceDetected = true
                focusOnFace(detectResult)
            }
            // For example, created at t = 0 and getting only faceless results, it calls
            // focusOnFace(null) at the first result at or after t = 500, then stops.
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - detectStartTime >= detectTimeoutMillis) {
                    focusOnFace(null)
                    faceDetected = true
                }
            }
            // lastFaceCount starts at 0, so leading faceless results do not call
            // onDisplayOrientationChanged; only a change in the count does.
            if (detectResult.faceCount != lastFaceCount) {
                val faceCount: Int = detectResult.faceCount
                this@CameraFilterBase.onDisplayOrientationChanged(faceCount)
                lastFaceCount = detectResult.faceCount
            }
        }
    }

    /**
     * Updates the hint text and mDeviceRotation through the UI handler. An angle of -1 selects the
     * message that has no number in it.
     */
    private inner class AngleChangeListener : OrientationTracker.OrientationCallback {
        override fun onOrientation(angle: Int) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    angleHintText.text  = java.lang.String.format(
                            Locale.CHINA,
                            if (angle == -1) "角度不可识别，请反馈" else "手机旋转角度：%d", angle
                    )
                    mDeviceRotation = angle
                }
            })
        }
    }

    /**
     * Handles one encode-completed event on the UI handler, then unregisters itself through the
     * encodeCompletedListener field and clears that field.
     */
    private inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    // When the activity is gone it returns before unregistering, so the listener
                    // stays registered.
                    if (getActivity() == null) {
                        return
                    }
                    // The cast throws ClassCastException if any other event type reaches this
                    // listener.
                    val event: FFmpegEncodeCompletedEvent = event as FFmpegEncodeCompletedEvent
                    setFfmpegTipVisibility(View.GONE)
                    // cameraOrientation and cameraFacing fill setOutputPath's direction and
                    // orientation parameters.
                    setOutputPath(event.outputPath, cameraOrientation,
                            cameraFacing, getRecordFilterName(), getRecordFilterValue())
                    encodeCompletedListener?.let { EventBus.Holder.instance.removeListener("FFmpegEncodeCompletedEvent", it) }
                    encodeCompletedListener = null
                }
            })
        }
    }

    companion object {
        /**
         * Reads the project and deeplink values from two settings keys, with none as the default
         * for each, and reports them as one event map.
         */
        private fun reportDeeplinkEvent(event: String, projectKey: String, deeplinkKey: String) {
            val map: HashMap<String, String> = HashMap(2)
            map["project"] = SettingsStore.getInstance().getString(projectKey, "none")
            map["deeplink"] = SettingsStore.getInstance().getString(deeplinkKey, "none")
            StatsReporter.reportEvent(event, map)
        }
    }
}
