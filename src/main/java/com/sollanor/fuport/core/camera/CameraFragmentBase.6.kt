package com.sollanor.fuport.core.camera

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.android.maya_faceu_android.record.api.ForceLoginApi
import com.sollanor.fuport.business.guidance.GuidanceManager
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.business.template.ReportTracker
import com.sollanor.fuport.business.tips.TipsController
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.filter.AudioMixConfig
import com.sollanor.fuport.common.stats.StatsCounter
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs
import com.sollanor.fuport.common.utlis.AppConfig
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.core.camera.report.CameraReportData
import com.sollanor.fuport.core.camera.setting.SettingController
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.recorder.FFmpegMovieRecorder
import com.sollanor.fuport.core.report.CodecReporter
import com.sollanor.fuport.datareport.manager.StatsPltf
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.report.ReportRecorder
import com.sollanor.fuport.effect.CollectionGuide
import com.sollanor.fuport.effect.camerareport.CaptureReportService
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.FilterCollectionTip
import com.sollanor.fuport.uimodule.activity.BaseActivity
import com.sollanor.fuport.uimodule.activity.BaseFragment
import com.lemon.faceu.openglfilter.movie.AudioFrameSource
import com.lemon.faceu.openglfilter.movie.FrameRelay
import com.lemon.faceu.openglfilter.movie.IAudioDataSink
import com.lemon.faceu.openglfilter.movie.ISizedVideoRecorder
import com.lemon.faceu.openglfilter.movie.IVideoRecorder
import com.lemon.faceu.openglfilter.movie.MovieRecorder
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lemon.faceu.sdk.utils.DeviceUtils
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.common.Rotation
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.components.thread.TimedHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.ClickGuard
import com.lm.fucamera.display.FrameRenderTarget
import com.lm.fucamera.display.FuCameraCore
import com.lm.fucamera.display.RenderConfig
import com.lm.faceutil.FuCvDetector
import my.maya.android.sdk.service_seek.ServiceLocator
import java.io.File
import java.io.IOException
import java.util.UUID
import org.json.JSONException

abstract class CameraFragmentBase : CameraFilterBase(), GuidanceManager.Callback, SnapshotHelper.SnapshotCallback {
    protected var bAA: String? = null
    protected var isSegmentRecording = false
    internal var orientation = 0
    protected var ccM: Long = 0
    private var ccO: CameraReportData? = null
    private var ccR = false
    private var ccS: Sensor? = null
    private var ccT = false
    protected var ccb = false
    protected var ccf: ShutterButton? = null
    internal var overlayView: View? = null
    internal var ccv: View? = null
    internal var ccx: TimedHandler? = null
    internal var ccy = false
    var settingController: SettingController? = null
    var cde: SnapshotHelper? = null
    var guidanceManager: GuidanceManager? = null
    protected var cdm = false
    protected var cdy: TipsController? = null
    internal var mDelayTime = 0
    private var mSensorManager: SensorManager? = null
    internal var cco = false
    internal var ccA: EventListener? = null
    internal var ccE = false
    internal var ccN = -1L
    private var ccU = orientation
    protected var bCe = false
    internal var cdi = false
    internal var cdt = false
    protected var bAq = false

    companion object {
        @JvmStatic
        protected var ccJ = false
    }

    /**
     * Reports the first detection result once a face shows up, or null when none
     * shows up in time, and forwards every change of the face count.
     */
    internal inner class FaceCountListener : DetectEngine.DetectListener {
        private var lastFaceCount = 0
        private var firstResultReported = false
        private var timeout = 1000L
        private var startTime = 0L

        init {
            // The 1000 initializer is always replaced here, so the effective wait before reporting
            // "no face" is 500 ms from construction.
            timeout = 500L
            startTime = System.currentTimeMillis()
        }

        /**
         * The face check runs before the timeout check, so a frame with a face that arrives after
         * the timeout still reports that result rather than null, and only one of the two is ever
         * reported.
         */
        override fun onDetect(result: DetectResult) {
            if (!firstResultReported && result.faceCount > 0) {
                firstResultReported = true
                onFirstDetectResult(result)
            }
            if (!firstResultReported) {
                if (startTime == 0L) {
                    startTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - startTime >= timeout) {
                    onFirstDetectResult(null)
                    firstResultReported = true
                }
            }
            // lastFaceCount starts at 0, so leading frames without faces fire no change; the first
            // change fires when a face appears.
            if (result.faceCount != lastFaceCount) {
                val faceCount = result.faceCount
                onFaceCountChanged(faceCount)
                lastFaceCount = result.faceCount
            }
        }
    }

    internal inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    if (activity == null) {
                        return
                    }
                    val completedEvent = event as FFmpegEncodeCompletedEvent
                    setProgressVisibility(8)
                    onRecordFinished(completedEvent.encodeResult, orientation, recordDuration, getReportExtra(), getRecordSpeed())
                    // Unregistering here makes each registered listener deliver at most one
                    // completion; createFFmpegRecorder registers a fresh one per recording.
                    EventBus.INSTANCE.unregister("FFmpegEncodeCompletedEvent", ccA)
                    ccA = null
                }
            })
        }
    }

    private fun createFFmpegRecorder(outputFile: File, cameraCore: FuCameraCore, width: Int, height: Int, videoBitRate: Int, audioBitRate: Int): IVideoRecorder? {
        Logger2.i("CameraFragmentBase", "init FFmpegRecorder")
        if (AppConfig.useAudioMix()) bCe = true

        // ccU is refreshed only while cdm is false, so segment recordings keep the rotation
        // captured then instead of the current orientation.
        if (!cdm) ccU = orientation
        val rotation = if (isSegmentRecording) ccU else orientation

        // Registered before the recorder is built, so it stays registered even when construction
        // fails and null is returned.
        ccA = EncodeCompletedListener()
        EventBus.INSTANCE.register("FFmpegEncodeCompletedEvent", ccA)

        try {
            return FFmpegMovieRecorder(outputFile, getRotation(cameraCore), width, height, videoBitRate, audioBitRate, rotation, bAq, object : IAudioDataSink {
                override fun attach(source: AudioFrameSource?) {
                    FrameRelay.INSTANCE.attach(source)
                }

                override fun detach(source: AudioFrameSource?) {
                    FrameRelay.INSTANCE.detach(source)
                }
            })
        } catch (e: IOException) {
        }

        // Reached only when the FFmpegMovieRecorder constructor threw IOException.
        return null
    }

    private fun createMediaCodecRecorder(outputFile: File, cameraCore: FuCameraCore, width: Int, height: Int, videoBitRate: Int, audioBitRate: Int): IVideoRecorder? {
        Logger2.i("CameraFragmentBase", "init MediaCodec Recorder")
        // Any nonzero stored value selects mode 1; 0 or an absent key selects mode 0.
        val bitRateMode = if (CameraPrefs.instance.getInt(51, 0) == 0) 0 else 1

        var movieRecorder: ISizedVideoRecorder? = null
        try {
            movieRecorder = createMovieRecorder(outputFile, getRotation(cameraCore), width, height, videoBitRate, audioBitRate, bitRateMode)
            // Unlike the FFmpeg path, audio mix here is skipped when bAq is set, and bCe is set
            // only when the mix was applied.
            if (AppConfig.useAudioMix() && !bAq) {
                if (!cdm) ccU = orientation
                val rotation = if (isSegmentRecording) ccU else orientation
                movieRecorder.setAudioMix(AudioMixConfig(AppConfig.audioMixSource, rotation))
                bCe = true
            }
        } catch (e: IOException) {
        } catch (th: Throwable) {
            // Any non-IO failure switches later recordings to the FFmpeg path and stops the
            // current one.
            Logger2.e("CameraFragmentBase", "Exception occurred on startRecord, use use ffmpeg next time: " + th.message)
            SvrDeviceInfo.recordConfig.forceFFmpeg = true
            cameraCore.stopRecord()
            resetUi()
            // movieRecorder is non-null only when the failure came after construction, so a
            // failing constructor sends no codec report.
            if (movieRecorder != null) {
                val dimen = movieRecorder.videoSize
                CodecReporter.reportCodecEncodeFailed(dimen.x, dimen.y, "configure", th.javaClass.name, th.message)
            }
        }

        // Null when createMovieRecorder threw; after a later failure the constructed recorder is
        // still returned.
        return movieRecorder
    }

    override fun onStart() {
        super.onStart()
        if (orientationListenerEnabled) {
            enableOrientationListener()
        }
    }

    override fun onStop() {
        // Disabled before super.onStop so no orientation callback arrives once the fragment is
        // stopping.
        disableOrientationListener()
        super.onStop()
    }

    final override fun onUiReady() {
        super.onUiReady()
    }

    @Throws(IOException::class)
    protected open fun createMovieRecorder(outputFile: File, rotation: Rotation, width: Int, height: Int, videoBitRate: Int, audioBitRate: Int, bitRateMode: Int): ISizedVideoRecorder {
        // With the mic disabled or a music track in use no sink is passed, so the recorder
        // attaches no live audio source.
        val audioSink: IAudioDataSink? = if (!disableMic && !useMusicTrack) object : IAudioDataSink {
            override fun attach(source: AudioFrameSource?) {
                FrameRelay.INSTANCE.attach(source)
            }

            override fun detach(source: AudioFrameSource?) {
                FrameRelay.INSTANCE.detach(source)
            }
        } else null
        return MovieRecorder(outputFile, width, height, videoBitRate, audioBitRate, rotation, audioSink, bitRateMode, getRecordType())
    }

    internal fun shotPicBegin(onFinished: Runnable, silent: Boolean) {
        var save = false
        Logger2.i("CameraFragmentBase", "shotPicBegin" + System.nanoTime() / 1000)

        // The client state is set before the guards, so it reads "capture" even when the attempt
        // returns early.
        stateRecorder.setClientState("capture")

        if (!firstFrameReceived) {
            Logger2.i("CameraFragmentBase", "take picture before first frame receive")
            return
        }
        // A second tap within 600 ms of the last is dropped.
        if (ClickGuard.isFastClick(600L)) {
            Logger2.i("CameraFragmentBase", "fast click, return")
            return
        }

        coverView.visibility = View.GONE
        hintView.visibility = View.GONE
        Logger2.i("CameraFragmentBase", "take picture begin!")
        // Every early return after this point calls bD(false) to undo the capture state sent here.
        bD(true)

        ccE = false

        if (!silent && isGifMode) {
            takeGif()
            bD(false)
            Logger2.i("CameraFragmentBase", "take picture gif mode")
            return
        }
        if (!silent && ccy) {
            bD(false)
            Logger2.i("CameraFragmentBase", "take picture videoRecorded")
            return
        }
        if (ccf != null && !ccf!!.captureClickable) {
            bD(false)
            Logger2.i("CameraFragmentBase", "take picture is not clickable, skip")
            return
        }
        setPanelVisible(false)
        if (cameraView == null) {
            bD(false)
            Logger2.i("CameraFragmentBase", "gpuimageview is null!")
            return
        }

        bB(silent)
        val startTime = System.currentTimeMillis()
        bAA = UUID.randomUUID().toString()

        Logger2.i("CameraFragmentBase", "take picture processing!")
        if (Pp()) {
            save = true
        }

        // HD capture switches to the HD config; otherwise the normal capture config is used.
        val currentRecordStatus = if (save) hdCaptureConfig else captureConfig
        if (isSnapshotMode()) {
            // Cleared here and refilled with renderConfig in the result callback.
            cde!!.ready = false
        }

        // Re-enabled only from the posted result below; if no result arrives the shutter stays
        // disabled.
        ccf!!.isEnabled = false

        CameraViewHelper.INSTANCE.takePicture(cameraView, save, isSnapshotMode() || silent, currentRecordStatus, object : FrameRenderTarget.ResultListener {
            override fun onResult(renderConfig: RenderConfig, detectResult: DetectResult) {
                if (isSnapshotMode()) {
                    cde!!.renderConfig = renderConfig
                }
                mUiHandler.post(object : Runnable {
                    override fun run() {
                        ccf!!.isEnabled = true
                        // Milliseconds from just before takePicture to the UI-thread handling of
                        // the result; reportTakePicture sends it and resets it to -1.
                        ccN = System.currentTimeMillis() - startTime
                        Logger2.d("CameraFragmentBase", " mGenePicDuration = $ccN")
                        onCaptureFinished(ccN, save, silent, onFinished)
                    }
                })
            }
        })

        ccO!!.onTakePicture()
        StatsCounter.record("5.5.4")
        // ccJ lives in the companion object, so it is shared by every instance.
        ccJ = true
        ccb = true

    }

    /**
     * Silent captures skip the shutter animation and edge flash; panels are hidden and tips
     * cancelled in both cases.
     */
    open fun bB(silent: Boolean) {
        if (ccf != null && !silent) {
            if (isSnapshotMode()) {
                ccf!!.setCaptureReady(false)
                setControlsEnabled(false)

            } else {

                if (shouldPlayShutterAnim()) {
                    val button = this.ccf!!
                    val defaultStyle = isDefaultStyle()
                    button.shutterAnimationView.w()
                    button.shutterAnimationView.setRepeatCount(0)
                    button.shutterAnimationView.setSpeed(1.0f)
                    ShutterButton.loadAnimation(
                        if (defaultStyle) {
                            if (button.fullScreen) R.raw.camera_full else R.raw.camera
                        } else {
                            if (button.fullScreen) R.raw.x_camera_full else R.raw.x_camera
                        },
                        ShutterButton.AnimationLoadedListener(button)
                    )
                }
                onShutterPressed()

            }

            val clearEdges: Animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_camera_twinkling)
            clearEdges.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    this@CameraFragmentBase.ccv!!.setVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    this@CameraFragmentBase.ccv!!.setVisibility(8)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            ccv!!.startAnimation(clearEdges)
        }
        showEffectPanel(false)
        showFilterPanel(false)
        cdy!!.cancel(0)

    }

    /**
     * false shows the save-failed toast; the UI and shutter are restored either way.
     */
    protected fun bC(z1: Boolean) {
        if (getContext() == null) return
        if (!z1) {
            showToast(R.string.str_save_failed, -34182)
        }
        resetUi()
        bD(false)
        ccf!!.setCaptureReady(true)
        setControlsEnabled(true)
    }

    private fun startCamera() {
        if (cameraView != null) {
            // A failed start releases the camera before reinitialising so the next open does not
            // find it still held.
            if (!CameraViewHelper.CameraOps.startCamera(cameraView)) {
                Logger2.i("CameraFragmentBase", "initCamera by start failed~~")
                CameraViewHelper.CameraOps.releaseCamera()
                initCamera()
            }
        } else {
            Logger2.i("CameraFragmentBase", "initCamera by no fucamera view~~")
            initCamera()
        }
    }

    /**
     * HD capture needs all of: a supported, positive device level, HD support, the front camera,
     * no low-performance detection, and the user not having turned it off (pref value 1).
     */
    protected open fun Pp(): Boolean {
        if (getActivity() == null) {
            return false
        }

        val memory = SvrDeviceInfo.cameraConfig.hdCaptureLevel
        val result = isHdLevelSupported(memory)
        val support4k = DeviceUtils.isHdSupported(getActivity())
        val cameraInfo = CameraViewHelper.CameraOps.getCameraInfo(cameraView)
        var front = false
        // Without camera info the camera counts as not front, so HD capture is off.
        if (cameraInfo != null) {
            front = cameraInfo.isFront
        }
        val check3DPortrait = FuCvDetector.Holder.INSTANCE.detectConfig.lowPerformance
        val close4KMode = CameraPrefs.instance.getInt("user_high_quality_with_video_type", 0) == 1
        return result && memory > 0 && support4k && front && !check3DPortrait && !close4KMode

    }

    internal fun reportTakePicture(str: String) {
        val obj = buildReportParams(1)

        try {
            obj.put("id", str)
            ReportRecorder.setUUID(str)

            if (CameraPrefs.instance.getInt("sys_beauty_be_clicked", 0) == 1) {
                obj.put("remove_acne", CameraPrefs.instance.getInt("sys_enable_beauty_opt", 1).toString())
            } else {
                obj.put("remove_acne", "default")
            }

        } catch (e: JSONException) {
            Logger2.w("CameraFragmentBase", "reportTakePicture: ", e)
        }

        var duration = System.currentTimeMillis() - ccM
        // A clock earlier than ccM would give a negative time; it is reported as 0.
        if (duration <= 0) {
            duration = 0
        }

        try {
            obj.put("open_capture_time", duration)
            obj.put("save_time", ccN.toString())
            // Reset so a later report with no new capture sends "-1".
            ccN = -1L
        } catch (e2: JSONException) {
            Logger2.w("CameraFragmentBase", e2.toString())
        }

        CaptureReportService.getInstance().report("pic", obj)

        if (isTemplateMode()) {
            ReportTracker.report("pic", duration.toString())
        } else {
            StatsReporter.getInstance()
            arrayOfNulls<StatsPltf>(1)[0] = StatsPltf.TOUTIAO
            StatsReporter.report("take_picture", obj)
        }

    }

    override fun onFragmentVisible() {
        Logger2.i("CameraFragmentBase", "onFragmentVisible")
        // 128 is FLAG_KEEP_SCREEN_ON; it is cleared again in onFragmentInvisible.
        activity!!.window.setFlags(128, 128)
        this.cco = false
        isFragmentShown = true
        showEffectPanel(false)
        showFilterPanel(false)
        resetUi()
        super.onFragmentVisible()
        if (!isTemplateMode()) {
            showControlBar()
        } else {
            templateTopBar.visibility = View.VISIBLE
            templateBackButton.visibility = View.VISIBLE
            templateSwitchButton.visibility = View.VISIBLE
            templateBottomBar.visibility = View.VISIBLE
        }
        ccf!!.visibility = View.VISIBLE

        if (isGifMode) {
            showGifUi()
        }
        bD(false)
        ccf!!.setUpClickAble(true)
        ccf!!.setEnabled(true)
        if (cdi) {
            applyPendingAction()
            cdi = false
        }
        val reportData = this.ccO!!
        EventBus.INSTANCE.register("EffectOrFilterBarShowEvent", reportData.barShowListener)
        EventBus.INSTANCE.register("FilterTypeSelectedEvent", reportData.filterTypeListener)
        // Delayed 100 ms; the front camera uses the screen light when needed, the back camera
        // lights when lightMode is nonzero or HD capture is off.
        mUiHandler.postDelayed(object : Runnable {
            override fun run() {
                if (settingController!!.getLightSelected() &&
                    (if (isFrontCamera()) isScreenLightNeeded() else (lightMode != 0 || !Pp()))) {
                    setLightOn(true)
                }
            }
        }, 100L)
        cdt = true
        // Registered only when a sensor exists and ccT is set; onFragmentInvisible unregisters
        // under the same condition.
        if (ccS != null && ccT) {
            mSensorManager!!.registerListener(sensorListener, ccS, SensorManager.SENSOR_DELAY_NORMAL)
        }

        CollectionGuide.Holder.INSTANCE.enabled = true

        if (this.guidanceManager != null) {
            val guidanceManager = this.guidanceManager!!
            val isNewUser = FuCore.getCore().isNewUser
            val forceLoginEnable = CameraPrefs.instance.getInt("sys_force_login_func_enable", 0) == 1
            val login = UserInfo.isLogin()
            StringBuilder("isNewUser: ").append(isNewUser).append(", settings forceLoginEnable: ").append(forceLoginEnable)
                .append(", isLogin: ").append(login)
            // The login state is observed only for non-new users with force login enabled who are
            // not logged in and have not seen the guidance.
            if (!(isNewUser || !forceLoginEnable || login || guidanceManager.hasShown)) {
                ServiceLocator.getService(ForceLoginApi::class.java).getLoginState()
                    .observe(this, GuidanceManager.LoginStateObserver(guidanceManager))
            }
        }

    }

    override fun onFragmentInvisible(fragment: BaseFragment?, flag: Boolean) {
        // Without an activity nothing runs, including the unregistering below.
        if (getActivity() == null) {
            return
        }
        Logger2.i("CameraFragmentBase", "onFragmentInvisible")
        setProgressVisibility(8)
        bD(false)
        getActivity()!!.window.clearFlags(128)
        if (ccx != null) {
            ccx!!.stop()
        }
        mDelayTime = 0
        if (isFragmentShown) {
            restoreCameraState()
        }
        if (settingController!!.getLightSelected()) {
            setLightOn(false)
        }
        // skipCameraClose skips the close once and is then cleared.
        if (!skipCameraClose) {
            closeCamera()
        } else {
            skipCameraClose = false
        }
        clearTips()
        // Controls stay visible while segment recording, when kept visible, before the camera
        // opens, while locked, or with no fragment.
        if (!isSegmentRecording && !keepShutterVisible() && cameraOpened && !controlsLocked && fragment != null) {
            hideControlBar()
            ccf!!.visibility = View.GONE
        }
        ccv!!.visibility = View.GONE
        ccv!!.clearAnimation()
        cdt = false
        if (ccS != null && ccT) {
            mSensorManager!!.unregisterListener(sensorListener, ccS)
        }
        super.onFragmentInvisible(fragment, flag)
        val reportData = this.ccO!!
        EventBus.INSTANCE.unregister("EffectOrFilterBarShowEvent", reportData.barShowListener)
        EventBus.INSTANCE.unregister("FilterTypeSelectedEvent", reportData.filterTypeListener)
        val collectionGuide = CollectionGuide.Holder.INSTANCE
        collectionGuide.enabled = false
        collectionGuide.dismiss()
        FilterCollectionTip.hide()
        // Remembers whether the light was selected when the fragment hid.
        ccR = settingController!!.getLightSelected()
        overlayView!!.visibility = View.GONE
    }

    /**
     * Does nothing when the host is not a BaseActivity.
     */
    protected open fun bD(state: Boolean) {
        val baseActivity = getActivity() as? BaseActivity
        baseActivity?.onCaptureStateChanged(state, this)
    }
}
