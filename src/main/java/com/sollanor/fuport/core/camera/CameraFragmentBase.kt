/*
 * Provides the abstract camera screen that the capture pages extend. onViewReady builds the
 * shutter, settings, ratio, exposure, beauty, filter, effect and story-template controls, and each
 * bus listener added there is unregistered in onDestroyView. Shutter input arrives through
 * shutterListener, the tap and long-press handlers and onKeyDown. Photos go through
 * startCountdown, runCaptureFlow or shotPicBegin, and video goes through startRecord and
 * stopRecord2. The EncoderStopEvent listener then does one of three things: it hands
 * mRecordPathTemp to the subclass's setOutputPath, waits for an FFmpeg encode event, or turns a
 * too-short hold into a photo. Shared flags such as captureInProgress, isCountdownFinished,
 * initialCapture and the pending-panel flags link these paths, with disableGesture and
 * enableGesture marking where capture state begins and ends.
 */
package com.sollanor.fuport.core.camera

import com.airbnb.lottie.LottieComposition
import com.sollanor.fuport.business.animation.ShutterCallback
import com.sollanor.fuport.business.animation.ShutterManager
import com.sollanor.fuport.effect.LevelListener
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.opengl.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.maya_faceu_android.record.api.ForceLoginApi
import com.lemon.faceu.openglfilter.movie.AudioDataHandler
import com.lemon.faceu.openglfilter.movie.AudioManager
import com.lemon.faceu.openglfilter.movie.FrameRelay
import com.lemon.faceu.openglfilter.movie.GifRecorder
import com.lemon.faceu.openglfilter.movie.IAudioDataSink
import com.lemon.faceu.openglfilter.movie.ISizedVideoRecorder
import com.lemon.faceu.openglfilter.movie.IVideoRecorder
import com.lemon.faceu.openglfilter.movie.MovieRecorder
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher
import com.lemon.faceu.openglfilter.movie.VideoWriter
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.filter.RecordFilter
import com.lemon.faceu.plugin.camera.fps.FrameRateReporter
import com.lemon.faceu.plugin.camera.fragment.CuteCameraFragment
import com.lemon.faceu.plugin.camera.grid.GridConfig
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lemon.faceu.sdk.exceptions.AudioUninitializedException
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.util.DataWrapper
import com.lemon.ltcommon.util.DefaultGuardedBase
import com.lm.camerabase.common.Rotation
import com.lm.camerabase.config.GlobalFlags
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.detect.OrientationTracker
import com.lm.camerabase.event.EventDispatcher
import com.lm.camerabase.utils.CameraFlags
import com.lm.components.permission.PermissionChecker
import com.lm.components.permission.PermissionRequest
import com.lm.components.permission.callback.PermissionListener
import com.lm.components.permission.callback.PermissionSet
import com.lm.components.thread.TimedHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.ClickGuard
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.DirUtils
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.FileUtils
import com.lm.components.utils.ScreenUtils
import com.lm.components.utils.ToastUtils
import com.lm.faceutil.FuCvDetector
import com.lm.fucamera.display.FaceFrame
import com.lm.fucamera.display.FrameRenderTarget
import com.lm.fucamera.display.FuCameraCore
import com.lm.fucamera.display.RenderConfig
import com.lm.fucamera.feature.PointsFeature
import com.lm.fucamera.render.FrameRender
import com.lm.fucamera.render.TransformFrameRender
import com.sollanor.fuport.business.decorate.EffectStats
import com.sollanor.fuport.business.guidance.GuidanceController
import com.sollanor.fuport.business.guidance.ForceLoginManager
import com.sollanor.fuport.business.mainpage.HomeAbKitProvider
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.business.template.ReportTracker
import com.sollanor.fuport.business.tips.TipsController
import com.sollanor.fuport.business.tips.TipsModel
import com.sollanor.fuport.business.tips.TipsModelAction
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.bitmap.FileStorage
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.events.DeepLinkEvent
import com.sollanor.fuport.common.effectstg.EffectItem
import com.sollanor.fuport.common.events.EffectSelectEvent
import com.sollanor.fuport.common.events.GridChangedEvent
import com.sollanor.fuport.common.events.HideFilterPanelEvent
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.events.PlatformEvent
import com.sollanor.fuport.common.events.SettingsUpdateEvent
import com.sollanor.fuport.common.events.ShutterBtnVisibleEvent
import com.sollanor.fuport.common.filter.AudioMixConfig
import com.sollanor.fuport.common.filter.FilterStrengthManager
import com.sollanor.fuport.common.picvideo.PicVideoCountStore
import com.sollanor.fuport.common.stats.StatsCounter
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.common.utlis.AppConfig
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.contants.SavePaths
import com.sollanor.fuport.core.camera.report.CameraReportData
import com.sollanor.fuport.core.camera.setting.CameraRatioController
import com.sollanor.fuport.core.camera.setting.CameraSettingLayout
import com.sollanor.fuport.core.camera.setting.CameraSettingListeners
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.setting.PresenterDismissListener
import com.sollanor.fuport.core.camera.setting.HideAnimationListener
import com.sollanor.fuport.core.camera.setting.SettingsBase
import com.sollanor.fuport.core.camera.setting.SettingPanelState
import com.sollanor.fuport.core.camera.setting.ShowAnimationListener
import com.sollanor.fuport.core.camera.view.CameraBgView
import com.sollanor.fuport.core.camera.view.GalleryBtnView
import com.sollanor.fuport.core.camera.view.GuideLineView
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.camera.view.ShutterButtonEndListener
import com.sollanor.fuport.core.camera.view.ShutterButtonUpdateListener
import com.sollanor.fuport.core.deeplink.DeeplinkRouter
import com.sollanor.fuport.core.deeplink.EffectUnlockShareView
import com.sollanor.fuport.core.recorder.FFmpegMovieRecorder
import com.sollanor.fuport.core.report.CodecReporter
import com.sollanor.fuport.datareport.manager.H5Report
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.report.ReportRecorder
import com.sollanor.fuport.effect.ActivityCallback
import com.sollanor.fuport.effect.CollectionGuide
import com.sollanor.fuport.effect.EffectBtnView
import com.sollanor.fuport.effect.EffectManagerLayout
import com.sollanor.fuport.effect.EffectPanelConfig
import com.sollanor.fuport.effect.EffectPanelController
import com.sollanor.fuport.effect.EffectPanelStatusEvent
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig
import com.sollanor.fuport.effect.decoratebar.CameraRatio
import com.sollanor.fuport.effect.panel.ui.EffectLoadErrorView
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.effect.share2.ShareListener
import com.sollanor.fuport.effect.storypanel.StoryEffectPanel
import com.sollanor.fuport.effect.storypanel.StoryTemplateController
import com.sollanor.fuport.effect.storypanel.StoryTemplateList
import com.sollanor.fuport.effect.storypanel.StoryTemplateLoader
import com.sollanor.fuport.effect.storypanel.StoryTemplatePanel
import com.sollanor.fuport.effect.storypanel.TemplateListAdapter
import com.sollanor.fuport.effect.storypanel.TemplatePanelStatusEvent
import com.sollanor.fuport.effect.util.EffectChecker
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.BeautifyController
import com.sollanor.fuport.filter.FilterCollectionTip
import com.sollanor.fuport.filter.FilterController
import com.sollanor.fuport.filter.data.data.FilterDataCenter
import com.sollanor.fuport.filter.db.FilterStorage
import com.sollanor.fuport.filter.event.FilterChangeEvent
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent
import com.sollanor.fuport.filter.filterpanel.ScrollIntoViewRunnable
import com.sollanor.fuport.filter.report.FilterReport
import com.sollanor.fuport.filter.view.BeautifyPanel
import com.sollanor.fuport.filter.view.BeautyBtnView
import com.sollanor.fuport.filter.view.FilterBtnView
import com.sollanor.fuport.filter.view.FilterPanel
import com.sollanor.fuport.performance.AppLaunchMonitor
import com.sollanor.fuport.uimodule.activity.BaseActivity
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.sollanor.fuport.uimodule.anim.AnimationHelper
import com.sollanor.fuport.uimodule.anim.EaseInterpolators
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.sollanor.fuport.uimodule.view.ImageTextBtn
import com.sollanor.fuport.uimodule.view.VideoCompileLayout
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import my.maya.android.sdk.service_seek.ServiceLocator
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Abstract base for the camera pages, also acting as the force-login listener and the snapshot
 * callback. It keeps the capture state shared by its shutter, key, gesture and event-bus handlers.
 * Subclasses supply the record type, sensor handling, the picture result, the output path and face
 * focus through the abstract methods. The lateinit views and controllers are assigned in
 * onViewReady, so code that reaches them before that call throws.
 */
abstract class CameraFragmentBase : CuteCameraFragment(),
        ForceLoginManager.ForceLoginListener,
        SnapshotHelper.SnapshotCallback {

    /**
     * Bottom-bar buttons and the controllers of their panels; each lateinit one is assigned in
     * onViewReady and is then read by the capture, tap, key and panel-status handlers.
     */
    protected lateinit var beautyBtnView: BeautyBtnView
    internal lateinit var filterBtnView: FilterBtnView
    protected lateinit var effectBtnView: EffectBtnView
    protected var galleryButton: GalleryBtnView? = null
    protected var lightButton: EffectsButton? = null
    protected var shutterTextBtn: ImageTextBtn? = null
    protected lateinit var storyTemplatePanel: StoryTemplatePanel
    internal lateinit var beautifyPanelHolder: BeautifyController
    internal lateinit var filterPanelHolder: FilterController
    protected lateinit var effectPanelHolder: EffectPanelController
    protected lateinit var storyPanelHolder: StoryTemplateController

    /** Ratio of the preview: 0 full screen, 1 for 3:4, 2 for 1:1, 3 for the wide ratio. */
    protected var cameraRatio = 0
    /**
     * Current camera type, changed through updateCameraType. Types 0 and 3 show the ratio guide
     * tip; 4 is the story type (isStoryCameraType), which skips time-lapse on a plain tap and
     * reports through ReportTracker; any non-zero type lets switchFlash set the light directly.
     */
    @set:JvmName("storeCameraType")
    protected var cameraType = 0
    /** True in GIF mode (saved as "is_gif_mode"). */
    protected var isSquareRatio = false
    /** True when the effect mixes its own audio into the video (saved as "is_mix_audio"). */
    protected var isMixAudio = false
    /**
     * Set from the selected effect's isVoiceChange flag in handleEffectChange; when true, recorded
     * audio is routed through the effect engine's sound processing by the handler installed there.
     */
    protected var isPictureModeEnabled = false
    /**
     * True for a voice-recognition effect; handleEffectChange then calls the startSoundRender
     * hook.
     */
    protected var tipsHidden = false
    /**
     * Set at the end of a completed recorder setup in startRecord and cleared again by
     * stopRecord2.
     */
    protected var captureBlocked = false
    /**
     * Exposure offset last sent to the renderer as Internal_Exposure; 0 means no change, as
     * resetExposure sets it. See mExposureListener for how the bar level maps to it.
     */
    protected var exposureValue = 0f
    /**
     * Holds the GIF flag from before setGifMode changed it, so onGifModeChanged can pass the old
     * state to cameraBgView.switchMode; onGifModeChanged clears it right after.
     */
    protected var hasBottomInset = false
    /**
     * Set true by onFragmentVisible and back to false by restoreCameraState when the page hides.
     */
    protected var isFragmentShown = false
    /**
     * Cleared, together with isWaitingForResult, when onActivityResult receives request code 14.
     */
    protected var isPausedForResult = false
    protected var isWaitingForResult = false
    /**
     * One-shot switch: when set, the next onFragmentInvisible keeps the camera open instead of
     * calling releaseCamera, and clears the flag.
     */
    protected var skipCameraClose = false
    /**
     * OrientationTracker.lastOrientation captured when a recording starts, before the controls
     * hide.
     */
    protected var lastOrientation = 0
    /**
     * Open-camera report data, created in onViewReady. Its bar and filter listeners are registered
     * only while the page is visible, and its committed tag and collect flag feed
     * buildFramereportJson.
     */
    private lateinit var cameraOpenInfo: CameraReportData

    /**
     * Exposure slider; updatePreviewLayout places it beside the preview, and mExposureListener
     * turns its level into exposureValue.
     */
    internal lateinit var exposureBar: DecorateExposureBar

    /**
     * Ratio (setting mode) button. Its selected state records whether the ratio panel is open, and
     * most taps, touches and keys close that panel before doing anything else.
     */
    protected lateinit var ratioButton: EffectsButton

    /**
     * Force-login helper created in onViewReady with this fragment as its listener;
     * onFragmentVisible may start observing the login state with it.
     */
    lateinit var guidanceManager: ForceLoginManager

    /**
     * Output file of the last recorder, taken in stopRecord2. The encoder-stop handler returns
     * early while it is null. Otherwise it passes the file to setOutputPath, or deletes it for a
     * too-short GIF.
     */
    var mRecordPathTemp: String? = null

    /**
     * Controls the ratio-button guide tip; the tip is shown from idle handlers and removed once
     * the ratio panel is used or the camera type changes to one without it.
     */
    protected lateinit var guidanceController: GuidanceController

    /** Internal face count change listener */
    internal inner class FaceCountListener : DetectEngine.ResultCallback {
        /**
         * Starts at 0, so a first frame with no face reports nothing and the first frame with
         * faces reports its count.
         */
        private var lastFaceCount: Int = 0
        private var faceDetected: Boolean = false
        /**
         * The init block replaces this with 500 before any frame arrives.
         */
        private var detectTimeoutMillis: Long = 1000L
        private var detectStartTime: Long = 0L

        /**
         * Starts the timeout clock when the listener is built. registerFaceListener builds a new
         * listener on each onFirstFrame, so the 500 ms window restarts with every camera start.
         */
        init {
            detectStartTime = System.currentTimeMillis()
            detectTimeoutMillis = 500L
        }

        /**
         * focusOnFace runs at most once per listener: with the first frame that has a face,
         * or with null once 500 ms have passed since construction without one. The init block
         * overrides the 1000 ms default.
         */
        override fun onResult(result: DetectResult) {
            if (!faceDetected && result.faceCount > 0) {
                faceDetected = true
                focusOnFace(result)
            }

            // Timeout path: after 500 ms without a face, focusOnFace(null) focuses on the centre
            // and faceDetected stops further tries. Example: built at 10000 ms, a faceless frame
            // at 10300 does nothing and one at 10550 triggers the centre focus.
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - detectStartTime >= detectTimeoutMillis) {
                    focusOnFace(null)
                    faceDetected = true
                }
            }

            // Every change in face count, including a drop back to 0, is passed to
            // onDisplayOrientationChanged, separately from the one-shot focus above.
            if (result.faceCount != lastFaceCount) {
                onDisplayOrientationChanged(result.faceCount)
                lastFaceCount = result.faceCount
            }
        }
    }

    /** 待处理：显示滤镜面板 */
    var hasPendingFilterRefresh = false

    /**
     * Guide tips container, hidden when a picture begins.
     */
    lateinit var guideTipsLayout: RelativeLayout

    /**
     * Long-video mode, saved and restored with the instance state. It changes how a recording stop
     * is handled, how volume keys and taps act, and which bar setUiVisible toggles.
     */
    protected var isLongVideoMode = false

    /**
     * Popup out animation, played by mCountDownListener when it hides the scan tip.
     */
    lateinit var tipsPopupOutAnim: Animation

    /** 高画质拍照配置提供者 */
    private var mSettingListener: CameraSettingLayout.HqConfigProvider? = null

    /** 倒计时文字提示 */
    lateinit var countdownText: TextView

    /** 快门按钮（拍照/录制触发按钮） */
    protected lateinit var shutterButton: ShutterButton

    var guidanceCircleView: View? = null

    /**
     * Filter panel status, handled only in primary mode while the page is visible. A
     * user-triggered event runs the back handling. A show stops the camera UI through
     * onCameraStopping, which hides the bottom buttons and locks the shutter, and a hide restores
     * it through onSurfaceLost.
     */
    private var mFilterEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (GlobalConfig.primaryMode && isFragmentVisible()) {
                val statusEvent = event as FilterPanelStatusEvent
                val isShow = statusEvent.isShow
                if (statusEvent.userTriggered) {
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


    /**
     * Timer on the main looper that drives mCountDownListener; built in onViewReady.
     */
    lateinit var mCountDownTimer: TimedHandler

    /**
     * Angle readout text, assigned only when preference 20095 is 1; onCameraReady checks
     * isInitialized before attaching AngleChangeListener.
     */
    lateinit var angleHintText: TextView

    /**
     * Light selection kept across a camera release: onCameraReleased saves it from the settings
     * presenter, and onFirstFrame puts it back unless a result page is attached.
     */
    private var lightSelected = false

    lateinit var tipsPopupInAnim: Animation

    /**
     * Maps the exposure bar to exposureValue and sends it to the renderer; a reset from the bar
     * goes through resetExposure, which also puts the bar back to 50.
     */
    var mExposureListener: DecorateExposureBar.OnExposureChangeListener = object : DecorateExposureBar.OnExposureChangeListener {
        override fun onExposureChanged(value: Int) {
            // Inverting the bar value puts no change at level 50. Example: value 20 gives level 80
            // and (80 − 50) × 0.017 = 0.51; value 80 gives level 20 and (50 − 20) × −0.0265 ≈
            // −0.795; value 50 gives 0.
            val level = 100 - value
            // Above the middle of the bar the exposure rises, below it falls with a steeper slope
            exposureValue = if (level > 50) (level - 50) * 0.017f else (50 - level) * -0.026500002f
            // Without a renderer the value is kept in exposureValue but not applied.
            if (frameRenderer != null) {
                frameRenderer!!.setPercentage("Internal_Exposure", exposureValue)
            }
        }

        override fun onExposureReset() {
            resetExposure()
        }
    }

    /**
     * Saves the measured device rotation when the angle readout is tapped, to CameraFlags and to
     * preference 1 as a small XML string. A rotation of −1 (unrecognised) fails the check and is
     * not saved.
     */
    var mDeviceSaveListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (mDeviceRotation >= 0) {
                CameraFlags.deviceRotation = mDeviceRotation
                // Example: a rotation of 90 stores
                // <faceu><camera><twelvedegree>90</twelvedegree></camera></faceu>.
                val s = String.format(
                    "<faceu><camera><twelvedegree>%d</twelvedegree></camera></faceu>",
                    mDeviceRotation
                )
                SettingsStore.CameraPrefs.INSTANCE.setString(1, s)
                ToastUtils.makeText(activity,
                        activity!!.getString(R.string.str_device_saved), 1).show()
            }
        }
    }

    /**
     * System sensor service, fetched in onViewReady; the accelerometer listener is registered with
     * it while the page is visible.
     */
    private var mSensorManager: SensorManager? = null

    /**
     * Zeroed together with mX, mY and motionState while focusLocked is set.
     */
    var lastSensorZ = 0

    lateinit var effectsButton: EffectsButton

    /**
     * On each tick, hides the scan tip text and its layout (4 is INVISIBLE) with the out
     * animation, but only while the text is shown (0 is VISIBLE) and the progress bar is not.
     */
    var mCountDownListener: TimedHandler.TimerListener = object : TimedHandler.TimerListener {
        override fun onTick() {
            if (mCountDownText!!.getVisibility() == 0 && mProgressBar!!.getVisibility() != 0) {
                mCountDownText!!.setVisibility(4)
                mCountDownLayout!!.setVisibility(4)
                mCountDownLayout!!.startAnimation(tipsPopupOutAnim)
            }
        }
    }

    var mLastFaceTime: Long = -1

    /**
     * Set by resetShutterState when a locked shutter is released.
     */
    var isShutterReady = false

    /**
     * Cleared by enableGesture along with the other capture flags.
     */
    var isTimeLapsePending = false

    /**
     * The setter is exported to Java as setIsCapturing.
     */
    @set:JvmName("setIsCapturing")
    protected var isCapturing = false

    var focusOverlay: View? = null

    /** 待处理：显示美颜面板 */
    var hasPendingFilterApply = false

    /** Whether swipe gestures may switch effects */
    protected var autoShowEffectTips = true

    /**
     * Story template panel status, handled like the effect panel's: a show stops the camera UI, a
     * hide restores it, only in primary mode while visible.
     */
    private var mStoryPanelEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (GlobalConfig.primaryMode && isFragmentVisible()) {
                if ((event as TemplatePanelStatusEvent).isShow) {
                    onCameraStopping()
                    return
                }
                onSurfaceLost()
            }
        }
    }

    /**
     * Device direction used for recording output and video reports. It is refreshed from
     * orientationListener when a recording starts and whenever a front-camera mirror transform is
     * built.
     */
    var cameraOrientation = 0

    /**
     * Captured once at construction, while cameraOrientation still holds 0.
     */
    private var mDefaultDirection = cameraOrientation

    /**
     * Cover over the preview; hidden at startup and each time a picture begins.
     */
    lateinit var takePicCoverView: View

    /** Cover bars around the preview for the current ratio. */
    protected lateinit var cameraBgView: CameraBgView

    /** 倒计时结束后是否为GIF拍摄 */
    var isCountdownGif = false

    /**
     * Render config for normal (non-HD) pictures. It keeps the default viewport and, on the front
     * camera, adds a flip when the mirror preference is 0.
     */
    private var mPostProcessorFactory: RenderConfig = object : RenderConfig {
        // Null keeps the default viewport.
        override fun computeViewport(params: RenderConfig.RenderParams): IntArray? {
            return null
        }

        // Only the front camera gets a transform; with sys_disable_camera_mirror at its default 1
        // no transform is added and the frame is left as is.
        override fun getFrameRender(): FrameRender? {
            if (!isFrontCamera()) {
                return null
            }
            if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_disable_camera_mirror", 1) == 0) {
                Logger.i("CameraFragmentBase", "getPostProcessor: enableMirror == false")
                // Flip the frame around its centre, on the axis that matches the device direction
                val matrix = FloatArray(16)
                // Translating to the centre, scaling and translating back flips about the texture
                // centre. Example on a horizontal flip: u = 0.2 becomes 0.2 − 0.5 = −0.3, then 0.3
                // after the scale, then 0.8.
                Matrix.setIdentityM(matrix, 0)
                Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0.0f)
                // Side effect: the orientation read here is what later recordings pass to
                // setOutputPath.
                cameraOrientation = orientationListener?.getDirection() ?: cameraOrientation
                // Directions 0 and 2 flip vertically; any other direction flips horizontally.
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
     * Set by the deep-link share panel's setLoading, together with hasPendingDeepLink.
     */
    var deepLinkHidden = false

    private var lastFocusTime = 0L

    private var focusStartTime = 0L

    private var focusPoint: Point = Point()

    /**
     * While true, each accelerometer event clears the motion state instead of being handled.
     */
    var focusLocked = false

    /**
     * Cleared with the motion state while focus is locked.
     */
    var focusArmed = false

    /**
     * Accelerometer listener; onFragmentVisible registers it only when a sensor exists and
     * sensorFocusEnabled is set, and onFragmentInvisible unregisters it under the same condition.
     */
    private var mSensorListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor == null) {
                return
            }
            if (mIsPauseCapturingView) {
                return
            }
            // A locked focus resets the motion tracking, so handling restarts from zero once the
            // lock is released.
            if (focusLocked) {
                motionState = 0
                focusArmed = false
                mX = 0
                mY = 0
                lastSensorZ = 0
                return
            }
            // Type 1 is Sensor.TYPE_ACCELEROMETER; events from other sensors are dropped.
            if (event.sensor.type == 1) {
                handleSensorChanged(event)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    /**
     * Scan tip layout, hidden by mCountDownListener.
     */
    lateinit var mCountDownLayout: RelativeLayout

    /**
     * Container of the deep-link share panel; its visibility decides whether the back key closes
     * it.
     */
    lateinit var deepLinkContainer: ViewGroup

    // Deep link share
    var deepLinkPanel: EffectUnlockShareView? = null

    private var settingLocked = false

    /**
     * Holds the wall-clock start time from startRecord until stopRecord2 replaces it with the
     * elapsed time in ms; the video report divides it by 1000. Example: start 100000, stop 112500
     * gives 12500, reported as 12.
     */
    var mRecordStartTime: Long = 0

    /**
     * Render config for HD pictures (chosen when isHdCaptureEnabled holds). It uses a per-device
     * enlarged viewport and the same front-camera flip as mPostProcessorFactory.
     */
    private var mMirrorProcessorFactory: RenderConfig = object : RenderConfig {
        override fun computeViewport(params: RenderConfig.RenderParams): IntArray? {
            val map = SvrDeviceInfo.cameraConfig.getPortraitSizes()
            if (map != null) {
                // Looks up a margin point keyed by the two params joined with an x. Example:
                // params.rotation 1080, params.scaleMode 1440 and a stored point (10, 20) give key
                // "1080x1440" and the viewport [−10, −20, 1100, 1480].
                val point = map["${params.rotation}x${params.scaleMode}"] as Point?
                if (point != null) {
                    return intArrayOf(-point.x, -point.y,
                            params.rotation + point.x * 2,
                            params.scaleMode + point.y * 2)
                }
            }
            // No device entry: the default viewport.
            return null
        }

        // Same flip rule as mPostProcessorFactory.getFrameRender, including the refresh of
        // cameraOrientation.
        override fun getFrameRender(): FrameRender? {
            if (!isFrontCamera()) {
                return null
            }
            if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_disable_camera_mirror", 1) == 0) {
                Logger.i("CameraFragmentBase", "getPostProcessor: enableMirror == false")
                val matrix = FloatArray(16)
                Matrix.setIdentityM(matrix, 0)
                Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0.0f)
                cameraOrientation = orientationListener?.getDirection() ?: cameraOrientation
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
     * Waits for the FFmpeg encode to finish. createFFmpegRecorder registers it, and while the
     * field holds it the stop handler only shows the encoding tip instead of passing the path.
     */
    inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            // Handled on the UI handler; with no activity the posted task does nothing.
            mUiHandler.post(object : Runnable {
                override fun run() {
                    if (activity == null) {
                        return
                    }
                    val completedEvent = event as FFmpegEncodeCompletedEvent
                    setFfmpegTipVisibility(View.GONE)
                    // Hands the encoded file to the subclass with the current orientation, camera
                    // facing and face-model section name and progress.
                    setOutputPath(completedEvent.outputPath, cameraOrientation, cameraFacing, getRecordFilterName(), getRecordFilterValue())
                    // Removing the listener and clearing the field marks that no encode is pending
                    // for the next recording.
                    encodeCompletedListener?.let { EventBus.instance.removeListener("FFmpegEncodeCompletedEvent", it) }
                    encodeCompletedListener = null
                }
            })
        }
    }

    /**
     * The story panel's level bar, as the decorate page's style level listener: a pick sets the
     * face-model section's level, a change the style filter level and a removal the style makeup
     * level (0..100, sent to the renderer as 0..1).
     */
    protected var delegate: LevelListener = object : LevelListener {
        override fun onIndexSelected(index: Int) {
            if (effectMiddleware != null && effectMiddleware!!.isSectionEnabled()) {
                effectMiddleware!!.setSectionProgress(index)
            }
        }

        override fun onIndexChanged(index: Int) {
            // Example: index 40 sends 0.4.
            frameRenderer?.setPercentage("Sytle_Filter", index / 100.0f)
        }

        override fun onIndexRemoved(index: Int) {
            frameRenderer?.setPercentage("Sytle_Makeup", index / 100.0f)
        }
    }

    /** A filter picked for the camera's set goes to the engine, as the decorate page's filterChangeListener does for its own. */
    private val filterChangeListener: EventListener = object : EventListener {
        // Only visible changes are applied; the event's id, path, type, sort index and version are
        // copied into a new EffectItem for applyEffect.
        override fun onEvent(event: Event?) {
            val change = event as FilterChangeEvent
            if (change.visible) {
                applyEffect(EffectItem().apply {
                    effectID = change.resourceId.toInt()
                    path = change.path
                    type = change.type
                    filterLevel = change.sortIndex
                    version = change.version.toInt()
                })
            }
        }
    }

    /** The filter panel's down arrow closes it, as the decorate page's hideFilterPanelListener does. */
    private val hideFilterPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            closeFilterPanelIfShown()
        }
    }

    /**
     * Set by the first effect-button click, which also cancels tip 1 once.
     */
    var guidanceShown = false

    /**
     * Effect button click: reports the open with tip, project and deep-link fields. When the
     * button shows a dynamic server icon with a stored deep link, the link opens instead of the
     * panel and the stored icon settings are consumed.
     */
    private var mEffectClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (!guidanceShown) {
                guidanceShown = true
                tipsController!!.cancel(1)
            }
            val map = HashMap<String, String>()
            map["enter_from"] = "camera"
            // tips records whether the button was showing its effect tip at the click.
            if (effectBtnView.needShowEffectTip) {
                map["tips"] = "yes"
            } else {
                map["tips"] = "no"
            }
            val projectName = SettingsStore.CameraPrefs.INSTANCE.getString("sys_effect_board_icon_project", "none")
            val deeplinkName = SettingsStore.CameraPrefs.INSTANCE.getString("sys_effect_board_icon_deeplink", "none")
            map["project"] = projectName
            map["deeplink"] = deeplinkName
            // The ad tracker JSON is reported whenever a dynamic server icon is shown, whether or
            // not a deep link follows.
            if (effectBtnView.dynamicIcon && effectBtnView.serverIcon != null) {
                H5Report.reportJsonString(
                    SettingsStore.CameraPrefs.INSTANCE.getString("sys_effect_board_icon_ad_tracker", "{}"), false
                )
                if (!TextUtils.isEmpty(deeplinkName) && deeplinkName != "none") {
                    Logger.i("CameraFragmentBase", "onClick: handle deeplink=$deeplinkName")
                    StatsReporter.reportEvent("open_sticker_option", map)
                    // The deep link goes out on the event bus as a DeepLinkEvent.
                    EventBus.instance
                        .dispatch(DeepLinkEvent(Uri.parse(deeplinkName)))
                    effectBtnView.serverIcon = null
                    val iconUrl = SettingsStore.CameraPrefs.INSTANCE.get("sys_effect_board_icon_url")
                    val deeplinkSuffix = SettingsStore.CameraPrefs.INSTANCE.getString("sys_effect_board_icon_deeplink", "")
                    // Board id is the icon URL followed by the deep link, read before both are
                    // reset. Example: URL "u" and link "d" give "ud"; an empty URL gives just "d".
                    val boardId = StringBuilder().append(if (TextUtils.isEmpty(iconUrl)) "" else iconUrl).append(deeplinkSuffix).toString()
                    SettingsStore.CameraPrefs.INSTANCE.setString("sys_effect_board_icon_id", boardId)
                    // Resetting the stored icon settings makes the next click open the panel.
                    SettingsStore.CameraPrefs.INSTANCE.setString("sys_effect_board_icon_url", "")
                    SettingsStore.CameraPrefs.INSTANCE.setString("sys_effect_board_icon_deeplink", "none")
                    SettingsStore.CameraPrefs.INSTANCE.setString("sys_effect_board_icon_project", "none")
                    // The button's dealRunnable runs 100 ms later, and the panel is not opened on
                    // this click.
                    effectBtnView.postDelayed(effectBtnView.dealRunnable, 100)
                    return
                }
            }
            // Builds the panel view if needed, then shows it with animation.
            attachEffectPanel()
            effectPanelHolder.displayPanel(true)
            StatsReporter.reportEvent("open_sticker_option", map)
            StatsReporter.reportEvent("click_effect_btn", null)
        }
    }

    var capturingTrigger = false

    /**
     * Set by markFadingOut.
     */
    var isFadingOut = false

    /** 特效面板显示状态变化时暂停/恢复相机 */
    private var effectPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (GlobalConfig.primaryMode && isFragmentVisible()) {
                if ((event as EffectPanelStatusEvent).isShow) {
                    onCameraStopping()
                    return
                }
                onSurfaceLost()
            }
        }
    }

    /**
     * Motion values zeroed, with motionState and lastSensorZ, while focus is locked.
     */
    var mX = 0

    var mY = 0

    /**
     * Set by markReady.
     */
    var isAnimationReady = false

    /**
     * One-time settings stub: the first settings click hides it, writes 0 to preference 20142 and
     * drops the reference.
     */
    var mSettingStub: ViewStub? = null

    /**
     * PICTURE keeps a shutter touch from scheduling a recording.
     */
    protected var cameraAction = CameraAction.NORMAL

    /**
     * Settings button toggle. The ratio panel is closed first, so at most one of the two panels is
     * open at a time, and exposure is reset on every click.
     */
    var mEffectsButtonListener: EffectsButton.EffectButtonClickListener = object : EffectsButton.EffectButtonClickListener {
        override fun onClick2() {
            StatsReporter.reportEvent("click_setting_camera_page", null)
            if (mSettingStub != null) {
                SettingsStore.CameraPrefs.INSTANCE.setInt(20142, 0)
                mSettingStub!!.visibility = View.GONE
                mSettingStub = null
            }
            dismissRatioPanel(false)
            // The button's selected state is the record of whether the settings panel is open;
            // dismissSettingContent checks it.
            effectsButton!!.isSelected = !effectsButton!!.isSelected
            if (effectsButton!!.isSelected) {
                showSettingLayout()
            } else {
                dismissSettingLayout(true, null)
            }
            resetExposure()
        }
    }

    /**
     * Ratio label for the photo report and the video scale; a GIF reports 1:1 instead.
     */
    protected var aspectRatio: String = "9:16"

    /** 当前画面比例类型 */
    var ratioMode = 1

    /**
     * Ratio mode at construction, restored by switchWideToSquareRatio when GIF mode is left on the
     * 1:1 ratio.
     */
    var initialRatioMode = ratioMode

    /**
     * Decides what a stopped recording becomes: a video handed to the subclass, a wait for an
     * FFmpeg encode, or, when too short, a discarded GIF, a long-video reset or a photo.
     */
    private var mRecordStopListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Handled on the UI handler.
            mUiHandler.post(object : Runnable {
                override fun run() {
                    val stopEvent = event as RecoderEventPublisher.EncoderStopEvent
                    // A hidden page still handles the stop in long-video mode.
                    if (!isFragmentVisible() && !isLongVideoMode) {
                        return
                    }
                    // Re-record events do not end a recording here.
                    if (stopEvent.recordType == RecoderEventPublisher.RecordType.RE_RECODE) {
                        return
                    }
                    // A video-chat send in long-video mode is left to that flow.
                    if (stopEvent.recordType == RecoderEventPublisher.RecordType.VIDEO_CHAT_SEND && isLongVideoMode) {
                        return
                    }
                    if (activity == null) {
                        return
                    }
                    // No output path means stopRecord2 did not take a file.
                    if (mRecordPathTemp == null) {
                        return
                    }
                    Logger.i("CameraFragmentBase", "receive encoder stop event.")
                    // A registered FFmpeg encode listener means the file is not finished yet.
                    val listenerPending = if (encodeCompletedListener != null) true else false
                    // A stop counts as a recording only after more than 1500 ms of uptime since
                    // startRecord (mRecordStopTime) and with the encoder ready. For example, a
                    // start at 10000 and a stop at 11400 give 1400, which takes the short path below.
                    if (!TextUtils.isEmpty(mRecordPathTemp) && SystemClock.uptimeMillis() - mRecordStopTime > 1500
                            && encoderReady) {
                        // Shows the encoding tip; EncodeCompletedListener hands the path over when
                        // the encode completes.
                        if (listenerPending) {
                            setFfmpegTipVisibility(View.VISIBLE)
                        } else {
                            setOutputPath(mRecordPathTemp, cameraOrientation, cameraFacing, getRecordFilterName(), getRecordFilterValue())
                        }
                        // Long-video mode keeps its own UI; the normal mode returns to preview,
                        // restarts frame-rate reporting and resets the shutter.
                        if (!isLongVideoMode) {
                            resetRecordingUi()
                            // Type 2 report data, keeping the current report UUID.
                            FrameRateReporter.getInstance().restart(buildFramereportJson(2, false))
                            shutterButton!!.reset(2)
                        }
                        // The literal is never empty, so on this path the stored video count for
                        // that key always goes up by one.
                        if (!TextUtils.isEmpty("5.5.4")) {
                            val countData = PicVideoCountStore.getCounts("5.5.4")
                            countData.videoCount++
                            PicVideoCountStore.saveCounts("5.5.4", countData)
                        }
                    } else {
                        Logger.d("CameraFragmentBase", "record length less than one second")
                        // Too short, or the encoder never reported ready.
                        if (isGifMode()) {
                            // A short GIF is discarded and the hold-to-record tip shows again with
                            // the shutter.
                            FileUtils.safeDeleteFile(mRecordPathTemp)
                            showRecordTips()
                            shutterButton!!.visibility = 0
                            dismissPermissionGuide()
                        } else if (isLongVideoMode) {
                            // Long-video mode only restores the top controls.
                            dismissPermissionGuide()
                        } else {
                            // The normal mode turns a short hold into a non-silent photo.
                            resetRecordingUi()
                            if (!recordingActive) {
                                lastTraceIdText = "click_icon"
                            }
                            shotPicBegin(null, false)
                        }
                    }
                    // Capture is over: the recording flag is cleared, the story panel becomes
                    // ready again, and the shared finished flag is set.
                    isCountdownFinished = false
                    initialCapture = true
                    sRecordFinished = true
                }
            })
        }
    }

    /** 是否已完成倒计时 */
    var isCountdownFinished = false

    /** 待处理：显示特效面板 */
    var hasPendingGifToggle = false

    /**
     * Non-null from createFFmpegRecorder until the encode-completed event clears it; onPause also
     * removes its bus registration.
     */
    var encodeCompletedListener: EventListener? = null

    lateinit var mSnapshotManager: SnapshotHelper

    var mSettingPanel: CameraSettingPresenter? = null

    lateinit var mProgressBar: ProgressBar

    /**
     * Recorder built by startRecord; stopRecord2 reads its output file.
     */
    private var mVideoRecorder: IVideoRecorder? = null

    internal var mCurrentPath: String? = null

    /**
     * Set when isBusy lets a press through, cleared by stopRecord2.
     */
    var stopPending = false

    /**
     * Photo report pageTitle; the tap and stop paths set it to "click_icon" unless recordingActive
     * is set.
     */
    var lastTraceIdText: String? = null

    /** 是否正在拍照中 */
    internal var captureInProgress = false

    /**
     * Scale animation replayed for each countdown digit.
     */
    lateinit var countdownAnimation: Animation

    /** 倒计时定时器 */
    var countdownTimer: TimedHandler? = null

    /**
     * Click listener of the beauty button (set on beautyBtnView): reports the open as camera or
     * import_album, cancels tip 3 and opens the beautify panel with the cached effect flags.
     */
    private var mFilterClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            FilterReport.reportOpenOption(
                if (GlobalConfig.primaryMode) "camera" else "import_album",
                beautyBtnView.beautyEntryEnabled
            )
            Logger.i("CameraFragmentBase", "onclickFilterBtn")
            tipsController!!.cancel(3)
            beautifyPanelHolder.show(true)
            beautifyPanelHolder.setPanelFlags(
                EffectStateCache.effectsReady,
                EffectStateCache.effectsLoaded
            )
        }
    }

    /**
     * Wall-clock time of the last onCameraReady.
     */
    protected var lastResumeTime = 0L

    /**
     * Fade started by fadeOutControls; dismissPermissionGuide and resetRecordingUi cancel it
     * before the controls are shown again.
     */
    var fadeAnimator: ValueAnimator? = null

    lateinit var mCountDownText: TextView

    /**
     * Accelerometer events are ignored while set.
     */
    var mIsPauseCapturingView = false

    /**
     * Last rotation from AngleChangeListener, −1 when unrecognised; mDeviceSaveListener saves only
     * values of 0 or more.
     */
    var mDeviceRotation = 0

    /**
     * When false, tap paths label the photo report "click_icon".
     */
    protected var recordingActive = false

    /* Returned to the story-template panel as its ready state. */
    var initialCapture = true

    /**
     * Reset to 0 while focus is locked.
     */
    var motionState = 0

    /**
     * Hold-to-record tip for GIF mode, shown by showRecordTips and hidden by hideTips2.
     */
    lateinit var gifTooShortText: TextView

    /**
     * Cancelled on a short shutter tap.
     */
    protected var mExposureAnimator: ObjectAnimator? = null

    /** 倒计时剩余秒数 */
    var mDelayTime = 0

    protected var lastEffectTriggerTime: Long = 0

    private var mSensor: Sensor? = null

    /**
     * Beautify panel view; onDestroyView unregisters its effect events and releases it.
     */
    private lateinit var beautifyPanel: BeautifyPanel

    /**
     * When false, a record stop labels the video report "click_icon".
     */
    var capturing = false

    private var captureQueued = false

    /** 快门锁定标记 */
    protected var isShutterLocked = false

    protected var capturingMode = 0

    /** 编码器是否已就绪 */
    var encoderReady = false

    var mGifPathTemp: String? = null

    /**
     * Settings presenter built in onViewReady; its light, touch, time-lapse and auto-save
     * selections steer the capture paths and reports.
     */
    lateinit var settingPanel: CameraSettingPresenter

    /**
     * Only these three flags survive recreation, and onViewReady reads them back; the GIF flag is
     * stored under is_gif_mode.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("is_gif_mode", isSquareRatio)
        outState.putBoolean("is_long_video_mode", isLongVideoMode)
        outState.putBoolean("is_mix_audio", isMixAudio)
    }

    override fun onPause() {
        super.onPause()
        val hostActivity: Activity? = activity
        // Hands the window back to the system brightness (−1) when the screen light was raising
        // it.
        if (hostActivity != null && FuCore.instance.isScreenLightEnabled()) {
            val window: Window = hostActivity.window
            val attributes: WindowManager.LayoutParams = window.attributes
            attributes.screenBrightness = -1.0f
            window.attributes = attributes
        }
        // The FFmpeg encode listener leaves the bus on pause.
        encodeCompletedListener?.let { EventBus.Holder.instance.removeListener("FFmpegEncodeCompletedEvent", it) }
        FrameRateReporter.getInstance().stop()
        tipsController.cancel(0)
    }

    /**
     * Raises the window brightness while the screen light is enabled.
     */
    override fun onResume() {
        super.onResume()
        val screenLightEnabled = FuCore.instance.isScreenLightEnabled()
        val hostActivity: Activity? = activity
        if (hostActivity != null && screenLightEnabled) {
            try {
                // Keep the screen at least at half brightness while the screen light is on.
                val brightness = Settings.System.getInt(hostActivity.contentResolver, "screen_brightness")
                // Example: system brightness 100 gives 127 / 255 ≈ 0.50; 200 gives 200 / 255 ≈
                // 0.78. A missing setting leaves the window unchanged.
                val level = if (brightness <= 127) 127f else brightness.toFloat()
                val window: Window = hostActivity.window
                val attributes: WindowManager.LayoutParams = window.attributes
                attributes.screenBrightness = level / 255.0f
                window.attributes = attributes
            } catch (e: Settings.SettingNotFoundException) {
            }
        }
    }

    // ==================== Fields ====================
    private var faceCountListener: FaceCountListener? = null

    override fun getBackgroundColor(): Int {
        return R.color.transparent
    }

    /**
     * The same layout that preloadLayout passes to its preload task.
     */
    override fun getContentLayout(): Int {
        return R.layout.frag_camera
    }

    var lastEffectText: String? = null

    /** 1 main page, 2 IM publisher, 3 avatar (CameraRecorder); the effect panel is told on setup. */
    @JvmField
    var fromScene = 1

    /**
     * Must be set before onViewReady, because the scene reaches the effect panel only there.
     */
    fun setFromScene(scene: Int) {
        fromScene = scene
    }

    /** Group, path and corner-mark order of the selected effect, from its EffectSelectEvent. */
    protected var effectGroupName: String? = null

    /** The trace id of the selected effect's group; the effect panel sends it as effectName. */
    protected var currentTraceId: String? = null
    /**
     * Effect name from the last EffectSelectEvent, reported as the sticker.
     */
    protected var effectSource: String? = null
    /**
     * Small icon type of the effect, turned into the corner-mark name in the report.
     */
    protected var effectType: Int = 0

    protected var shutterListener: ShutterButton.ShutterNormalVideoEventListener = object : ShutterButton.ShutterNormalVideoEventListener {


        // Recording start posted 300 ms after a touch; a short tap removes it before it runs.
        private var delayedStart: Runnable? = null


        // Uptime returned by startRecord; 0 means the start failed, and onRecordStop then does
        // nothing.
        private var recordStopTime: Long = 0


        // A hold longer than 300 ms starts a timed recording; a release before that goes to
        // onShortTap, which removes the pending start. In the PICTURE action nothing is scheduled.
        override fun onTouchDown() {
            if (cameraAction == CameraAction.PICTURE) {
                return
            }
            delayedStart = Runnable {
                // Empty branches: no recording starts while up clicks are blocked or one already
                // runs.
                if (!shutterButton.upClickable) {
                } else if (shutterButton.timedRecording) {
                } else {
                    // Recording needs API 18 (JELLY_BEAN_MR2); older devices get a toast.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        ToastUtils.makeText(shutterButton.mContext, R.string.str_api_low).show()
                    } else {
                        shutterButton.timedRecording = true
                        shutterButton.lastFrameTime = SystemClock.uptimeMillis()
                        // The press timer ticks every 50 ms from now.
                        shutterButton.pressTimer.startRepeating(0L, 50L)
                        shutterButton.playCameraFullAnimation()
                        if (shutterButton.normalVideoListener != null) {
                            shutterButton.normalVideoListener!!.onRecordStart()
                        }
                    }
                }
            }
            shutterButton.postDelayed(delayedStart, 300L)
        }

        // Release before the 300 ms start: stops the exposure and progress animations, drops the
        // pending start and rescales the shutter, to 0.625 while a panel is open and 1 otherwise.
        override fun onShortTap() {
            mExposureAnimator?.cancel()
            shutterButton.lottieProgressAnimator?.cancel()
            shutterButton.cancelProgressAnimation()
            if (delayedStart != null) {
                shutterButton.removeCallbacks(delayedStart)
            }
            shutterButton.setScale(if (isPanelShowing()) 0.625f else 1f)
        }

        // Takes the orientation before hiding the controls, so the file and reports use the
        // direction at the start.
        override fun onRecordStart() {
            if (orientationListener != null) {
                lastOrientation = OrientationTracker.lastOrientation
                cameraOrientation = orientationListener!!.getDirection()
            }
            hideControls()
            tipsController.cancel(0)

            // 0 means startRecord failed; the controls stay hidden and nothing more is done here.
            recordStopTime = startRecord()
            if (recordStopTime == 0L) {
                return
            }

            // startRecord's disableGesture has set captureInProgress, so a locked shutter is not
            // reset here; the base back handling still runs.
            tryHandleBack(true)

        }

        // Ignored when the start failed.
        override fun onRecordStop() {
            if (recordStopTime == 0L) {
                return
            }
            if (!capturing) {
                lastEffectText = "click_icon"
            }
            // A GIF hides the shutter until the stop handler shows it again.
            if (isSquareRatio) {
                shutterButton.visibility = View.GONE
            }
            // Passes the start uptime on for the length check in the stop handler.
            stopRecord2(recordStopTime)
        }

        // Tap routing: time-lapse (not on the story type) counts down, a selected light runs the
        // lit capture, otherwise a plain shot; every path here is non-silent.
        override fun onTapFinished() {
            if (!recordingActive) {
                lastTraceIdText = "click_icon"
            }
            if (settingPanel!!.timeLapseSelected && !isStoryCameraType()) {
                startCountdown(false)
            } else {
                if (settingPanel!!.lightSelected) {
                    runCaptureFlowDefault()
                } else {
                    shotPicBegin(null, false)
                }
            }
        }

        // Returns true to refuse the press. The checks run in order: camera switching, a pending
        // permission request, then free storage against sys_sdcard_memory_threshold (default 50).
        override fun isBusy(): Boolean {
            if (cameraSwitching) {
                return true
            }
            if (requestCameraPermission()) {
                enableGesture()
                return true
            }
            if (!FileUtils.hasEnoughSpace(
                        SettingsStore.CameraPrefs.INSTANCE.getInt(
                                "sys_sdcard_memory_threshold",
                                50
                        )
                )
            ) {
                // Storage tip shown for 2 × 1000 = 2000 ms.
                showMessage(
                        getString(R.string.storage_insufficient_tips),
                        -0x8586,
                        2 * 1000,
                        0
                )
                return true
            }
            // From here the press goes through.
            stopPending = true
            // During a GIF recording no panel state is remembered.
            if (isSquareRatio && isCountdownFinished) {
                return false
            }

            // Remembers open panels so consumePendingAction can reopen them when the page shows
            // again. The beauty and filter flags are only raised here, never cleared.
            hasPendingGifToggle = effectPanelHolder.visible
            if (!hasPendingFilterApply) {
                hasPendingFilterApply = beautifyPanelHolder.showing
            }
            if (!hasPendingFilterRefresh) {
                hasPendingFilterRefresh = filterPanelHolder.showing
            }

            return false
        }

        // An overlay counts as showing for an effect with a share entry that is not an IM share.
        override fun isOverlayShowing(): Boolean {
            val effectInfo: EffectInfo? = EffectStgManager.getInstance().getEffect(mEffectId)
            return ShareInfo.shouldShowShareEntry(effectInfo) && !ShareInfo.isImShare(effectInfo)
        }

        // Same routing as onTapFinished, but silent, and time-lapse applies even on the story
        // type.
        override fun dismissOverlay() {
            if (!recordingActive) {
                lastTraceIdText = "click_icon"
            }
            if (settingPanel!!.timeLapseSelected) {
                startCountdown(true)
            } else {
                if (settingPanel!!.lightSelected) {
                    runCaptureFlow(true)
                } else {
                    shotPicBegin(null, true)
                }
            }
        }
    }

    /**
     * Runs once per second from startCountdown. With mDelayTime 3, ticks at 0, 1 and 2 s show 3, 2
     * and 1; the tick at 3 s captures and cancels the timer.
     */
    var countdownListener: TimedHandler.TimerListener = object : TimedHandler.TimerListener {
        override fun onTick() {
            val text = countdownText ?: run {
                countdownTimer?.cancel()
                return
            }
            // A hidden page re-enables gestures and cancels the timer.
            if (!isFragmentVisible()) {
                enableGesture()
                countdownTimer?.cancel()
            }

            if (mDelayTime != 0) {
                text.clearAnimation()
                text.text = mDelayTime.toString()
                text.startAnimation(countdownAnimation)
                mDelayTime--
            } else {
                // Long-video mode without the GIF flag only ends the countdown, with no capture.
                if (!isCountdownGif && isLongVideoMode) {
                    enableGesture()
                } else {
                    if (settingPanel!!.lightSelected) {
                        runCaptureFlow(isCountdownGif)
                    } else {
                        shotPicBegin(null, isCountdownGif)
                    }
                }
                countdownTimer?.cancel()
            }
        }
    }

    /**
     * Shows each countdown digit only for the length of its animation.
     */
    var countdownAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            countdownText!!.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation) {
            countdownText!!.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }

    /**
     * Marks the encoder ready; startRecord clears the flag, and the stop handler needs it for a
     * recording to count.
     */
    private var encoderReadyListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (!isFragmentVisible()) {
                return
            }
            Logger.i("CameraFragmentBase", "receive encoder ready event.")
            encoderReady = true
        }
    }

    /**
     * Front flash availability from camera2, cached by checkFrontFlash; null means not looked up
     * yet.
     */
    private var cachedFlag: Boolean? = null

    /** The settings panel's Grid (GridChangedEvent): the lines over the preview show while the panel posts it open and the saved grid setting is on. */
    private val gridChangedListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            view?.findViewById<GuideLineView>(R.id.guide_line_view)?.setShow((event as GridChangedEvent).isOpen && SettingsStore.CameraPrefs.INSTANCE.getInt("sys_camera_composition", 0) == 1)
        }
    }

    /** 隐藏设置内容面板 */
    var hideSettingContentListener: EventListener = object : EventListener {
        // Hands the dismiss to mUiHandler rather than running it on the sender's thread.
        override fun onEvent(event: Event) {
            mUiHandler.post(hideSettingContentTask)
        }
    }

    /**
     * Animated settings dismiss; onDestroyView removes pending posts of it.
     */
    var hideSettingContentTask: Runnable = object : Runnable {
        override fun run() {
            if (settingPanel == null || effectsButton == null) {
                return
            }

            dismissSettingContent(true)
        }
    }

    /**
     * Marks encoder info as reported and forwards the encoder's width, height, bit rate, frame
     * rate and profile, only while visible.
     */
    var encoderInfoListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (isFragmentVisible()) {
                SvrDeviceInfo.INSTANCE.encoderInfoReported = true
                val info = event as VideoWriter.EncoderInfoEvent
                CodecReporter.reportEncoderInfo(info.w, info.h, info.bitRate, info.frameRate, info.profile)
            }
        }
    }

    var platformEventListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (isFragmentVisible() && (event as PlatformEvent).platformType == 1) {
                handleDeepLinkResult()
            }
        }
    }

    var settingModeListener: EffectsButton.EffectButtonClickListener = (object :
            EffectsButton.EffectButtonClickListener {
        // Ratio button toggle: loads grid items and closes the settings panel. It then opens the
        // ratio panel under the button, with the notch offset, and closes the filter panel, or
        // closes the ratio panel, and refreshes the icon.
        override fun onClick2() {
            StatsReporter.reportEvent("click_setting_mode_page", null)
            loadGridSettings()
            val wasSelected = ratioButton!!.isSelected
            ratioButton!!.isSelected = !wasSelected
            dismissSettingContent(false)
            if (ratioButton!!.isSelected) {
                val extraTopMargin = isNotchOffsetNeeded()
                cameraRatioController!!.showRatioSelectPanel(mRootView as ViewGroup, ratioButton!!, extraTopMargin)
                closeFilterPanelIfShown()
            } else {
                cameraRatioController!!.dismissRatioLayout(true)
                ratioButton!!.isSelected = false
            }

            refreshSettingPanel()

            // Once used, the ratio button stops driving the guide tip.
            ratioButton!!.setOnVisibilityChanged(null)
            guidanceController.removeTipFromParent()
            // The shared guide-ready flag is cleared once and the ratio guide disabled.
            if (GuidanceController.guideReady) {
                GuidanceController.guideReady = false
                GuidanceController.disableRatioGuide()
            }
        }
    })

    /** 隐藏比例设置面板 */
    var hideSettingRatioListener: EventListener = object : EventListener {
        // Posted to mUiHandler, like the settings hide.
        override fun onEvent(event: Event) {
            mUiHandler.post(filterSettingsRunnable)
        }
    }

    /** 在UI线程隐藏比例设置面板 */
    var filterSettingsRunnable: Runnable = object : Runnable {
        // Animated ratio-panel dismiss; onDestroyView removes pending posts of it.
        override fun run() {
            if (cameraRatioController == null || ratioButton == null) {
                return
            }

            dismissRatioPanel(true)
        }
    }

    /**
     * Device info update: the light-soft state is refreshed on the UI handler, while two camera
     * config flags are copied to GlobalFlags on the sender's thread.
     */
    private var sensorInfoListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post(object : Runnable {
                override fun run() {
                    updateLightSoft()
                }
            })

            GlobalFlags.cameraReady = SvrDeviceInfo.cameraConfig.forcePortrait
            GlobalFlags.autoEnabled = SvrDeviceInfo.cameraConfig.forbidPboReader
        }

    }

    /**
     * Face point feature handler, registered with EventDispatcher in onViewReady. On the rear
     * camera it moves the focus view to the first point, or to the centre when there are no
     * points. It always returns false.
     */
    var focusPointListener: com.lm.camerabase.event.EventListener = object : com.lm.camerabase.event.EventListener {
        override fun onEvent(event: com.lm.camerabase.event.Event?): Boolean {
            if (cameraView == null) {
                return false
            }
            val pointsFeature = event as PointsFeature
            if (!isFrontCamera() && focusView != null && cameraContainer != null) {
                val containerWidth = cameraContainer!!.width
                val containerHeight = cameraContainer!!.height

                val points = pointsFeature.points
                // Unscaled point, used for the focus area; the scaled copy places the focus view.
                var sourcePoint: Point? = null
                val focusPoint: Point?

                if (points != null && points.size > 0) {
                    // A null first point shows nothing.
                    val first = points[0]
                    if (first != null) {
                        val detected = Point(first.x.toInt(), first.y.toInt())
                        sourcePoint = detected

                        // Scale the detected point from the preview size to the container size.
                        val scale = containerWidth.toFloat() / pointsFeature.anchor.x.toFloat()
                        // Scales from preview to container by width. Example: container width 1080
                        // and anchor.x 720 give 1.5, so (100, 200) becomes (150, 300).
                        val scaled = Point((detected.x * scale).toInt(), (detected.y * scale).toInt())
                        // Picture type 1 pulls the point into the centred 65% box. Example: screen
                        // width 1080 turns x 1000 into 650 + 189 = 839.
                        if (1 == mPictureType) {
                            scaled.x = (scaled.x * 0.65f + DeviceUtils.getScreenWidth(activity) * 0.175f).toInt()
                            scaled.y = (scaled.y * 0.65f + DeviceUtils.getScreenHeight(activity) * 0.175f).toInt()
                        }
                        focusPoint = scaled
                    } else {
                        focusPoint = null
                    }
                } else {
                    // No points: focus on the container centre.
                    val center = Point()
                    center.x = containerWidth / 2
                    center.y = containerHeight / 2
                    focusPoint = center
                }

                if (focusPoint != null) {
                    // On the 1:1 ratio the preview starts below the top tool bar.
                    if (cameraRatio == 2) {
                        focusPoint.y += topToolBarHeight
                    }
                    val focusTarget = focusPoint
                    val areaCenter = sourcePoint ?: focusPoint

                    // View and camera work run on the UI handler.
                    mUiHandler.post(object : Runnable {
                        override fun run() {
                            focusView!!.showAt(focusTarget.x.toFloat(), focusTarget.y.toFloat())
                            CameraViewHelper.setPictureSize(cameraView, areaCenter, containerWidth, containerHeight)
                        }
                    })
                }
            }

            return false
        }

    }

    /** 根据事件显示或隐藏快门按钮 */
    private var shutterVisibleListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (!isFragmentVisible()) {
                return
            }
            // INVISIBLE keeps the shutter's layout space.
            if ((event as ShutterBtnVisibleEvent).visible) {
                shutterButton.visibility = View.VISIBLE
                return
            }
            shutterButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Server icon update, handled after 500 ms. Type 1 loads the effect-button icon and reports
     * its show and its ad tracker; type 2 loads the filter-button icon.
     */
    private var stickerIconListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            val settingsUpdateEvent = event as SettingsUpdateEvent
            mUiHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (settingsUpdateEvent.type == 1) {
                        effectBtnView.loadServerIcon(settingsUpdateEvent.iconUrl)
                        reportOptionShow(
                                "show_sticker_option",
                                "sys_effect_board_icon_project",
                                "sys_effect_board_icon_deeplink"
                        )
                        val showData = SettingsStore.CameraPrefs.INSTANCE.getString(
                                "sys_effect_board_icon_ad_tracker",
                                "{}"
                        )
                        // A malformed tracker JSON is skipped.
                        try {
                            H5Report.reportShow(JSONObject(showData), false)
                        } catch (e: JSONException) {
                        }

                    } else if (settingsUpdateEvent.type == 2) {
                        filterBtnView.loadIcon(settingsUpdateEvent.iconUrl)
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
     * Returns the preloaded view once: the holder is cleared, so a later call gets null.
     */
    override fun getAsyncInflatedView(): View? {
        Logger.d("sliver", "mAsyncInflaterView: $asyncInflaterView")
        AppLaunchMonitor.adShowStart = System.currentTimeMillis()
        AsyncViewHolder.contentReady = true
        val asyncView = AsyncViewHolder.asyncView
        AsyncViewHolder.asyncView = null
        return asyncView
    }

    /**
     * Accelerometer from the sensor service; null when there is none.
     */
    private var focusSensor: Sensor? = null

    /**
     * Read from sys_enable_sensor_focus in onViewReady; gates the sensor listener registration.
     */
    private var sensorFocusEnabled = false

    /**
     * Long-video reset bar; in long-video mode setUiVisible toggles it instead of the top buttons.
     */
    lateinit var bottomBar: View

    /**
     * Full-screen light overlay pulsed by runCaptureFlow on a front camera without a flash unit.
     */
    internal lateinit var flashOverlay: View

    lateinit var cameraRatioController: CameraRatioController

    /**
     * Tips controller built in onViewReady; tips are cancelled by id on pause, capture and record
     * start.
     */
    internal lateinit var tipsController: TipsController

    /** 分享结果监听器 */
    internal val shareResultListener: EventListener = object : EventListener {
        // Platform type 1 results settle a pending deep-link unlock.
        override fun onEvent(e: Event) {
            if (!this@CameraFragmentBase.isFragmentVisible()) {
                return
            }

            if ((e as PlatformEvent).platformType == 1) {
                this@CameraFragmentBase.handleDeepLinkResult()
            }
        }
    }

    /**
     * Shows the raw device rotation in the angle readout; onCameraReady attaches it only when the
     * readout exists.
     */
    internal inner class AngleChangeListener : OrientationTracker.OrientationCallback {
        override fun onOrientation(orientation: Int) {
            // Callbacks are moved to the UI handler.
            mUiHandler.post { setDeviceRotationState(orientation) }
        }

        private fun setDeviceRotationState(mDeviceRotation: Int) {
            val binders = this@CameraFragmentBase
            val angleHintText = binders.angleHintText
            val locale = Locale.CHINA
            // −1 picks the first string, any other value the second, formatted with the rotation.
            val str = if (mDeviceRotation == -1) {
                "\u89d2\u5ea6\u4e0d\u53ef\u8bc6\u522b\uff0c\u8bf7\u53cd\u9988"
            } else {
                "\u624b\u673a\u65cb\u8f6c\u89d2\u5ea6\uff1a%d"
            }
            angleHintText!!.text = String.format(locale, str, mDeviceRotation)
            // Kept for mDeviceSaveListener.
            this@CameraFragmentBase.mDeviceRotation = mDeviceRotation
        }
    }

    /**
     * Builds the page once its view exists. Primary mode is set before the beautify controller,
     * and topToolBarHeight and exposureBar before updatePreviewLayout. The saved flags are read
     * before refreshTimeLapseState, and restoreState runs after all views. The bus, dispatcher and
     * filter-data listeners added here are removed in onDestroyView.
     */
    final override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // This must come before BeautifyController is built and before any listener checks
        // GlobalConfig.isPrimaryMode.
        GlobalConfig.primaryMode = true

        tipsController = TipsController(view)
        // Runs on the first layout; bindLayoutListener removes it, so the tips load once.
        mRootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                bindLayoutListener(this)
            }
        })

        guidanceManager = ForceLoginManager()
        guidanceManager.listener = this
        mSnapshotManager = SnapshotHelper()

        // The ratio panel reports [gridIndex, ratio] through onSizeHook.
        cameraRatioController = CameraRatioController(context)
        cameraRatioController.ratioListener = object : CameraRatioController.RatioListener {
            override fun onRatioChanged(size: IntArray) {
                onSizeHook(size[0], size[1])
            }
        }
        settingPanel = CameraSettingPresenter(context)

        // Light toggles in the panel drive switchFlash; touch and time-lapse toggles are only
        // reported.
        settingPanel.addWriter(object : CameraSettingListeners.DefaultSettingsWriter() {
            override fun setLightSelected(isSelect: Boolean) {
                switchFlash(isSelect)
            }

            override fun setTouchModeSelected(isSelect: Boolean) {
                StatsReporter.getInstance().reportStatus("click_touch_switch", isSelect)
            }

            override fun setTimeLapseSelected(isSelect: Boolean) {
                StatsReporter.getInstance().reportStatus("click_delay_take_switch", isSelect)
            }
        })

        settingPanel.observers.add(object : CameraSettingListeners.SettingsObserver {
            override fun isAvailable(): Boolean {
                return true
            }
        })

        // Shared tool bar height (companion field), read by updatePreviewLayout, the focus mapping
        // and computeBottomHeight.
        topToolBarHeight = CameraLayoutConfig.topMargin
        flashOverlay = mRootView.findViewById<View>(R.id.fl_front_increase_light)

        mCountDownLayout = mRootView.findViewById<RelativeLayout>(R.id.rl_scanner_ctn)
        mCountDownText = mRootView.findViewById<TextView>(R.id.tv_camera_scan_tips)
        mProgressBar = mRootView.findViewById<ProgressBar>(R.id.pb_scan_progressing)

        bottomBar = view.findViewById(R.id.ly_long_video_reset)

        mCountDownTimer = TimedHandler(Looper.getMainLooper(), mCountDownListener)

        tipsPopupInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_tips_popup_in)
        tipsPopupOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_tips_popup_out)

        effectsButton = mRootView.findViewById<EffectsButton>(R.id.btn_camera_setting)
        AccessibilityHelper.setContentDescription(effectsButton, "more_settings")
        lightButton = mRootView.findViewById<EffectsButton>(R.id.btn_store_template_flash)
        // Template-page flash button: flips the light and its stored selection, then picks the
        // icon. It is pressed when on, dark on the wide ratio with a top margin, and white
        // otherwise.
        lightButton!!.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                val isFlashOn = settingPanel.getLightSelected()

                switchFlash(!isFlashOn)

                settingPanel.setLightSelected(!isFlashOn)

                val iconResId: Int
                if (cameraRatio == 3 && CameraBgView.hasSurfaceViewMarginTop()) {
                    iconResId = R.drawable.more_ic_flash_b
                } else {
                    iconResId = R.drawable.camera_ic_light_w
                }
                lightButton!!.setBackgroundResource(
                    if (settingPanel.getLightSelected()) R.drawable.camera_ic_light_p else iconResId
                )
            }
        })

        ratioButton = mRootView.findViewById<EffectsButton>(R.id.btn_ratio)
        AccessibilityHelper.setContentDescription(ratioButton, "aspect_setting")
        ratioButton.setOnClickEffectButtonListener(settingModeListener)
        ratioButton.setSelected(false)

        mRootView.findViewById<View>(R.id.fl_goto_home)

        countdownText = mRootView.findViewById<TextView>(R.id.tv_frag_camera_time_lapse_number)
        gifTooShortText = mRootView.findViewById<TextView>(R.id.txt_gif_too_short)
        gifTooShortText.setVisibility(View.GONE)
        guideTipsLayout = mRootView.findViewById<RelativeLayout>(R.id.rl_guid_tips_layout)
        // Restored before refreshTimeLapseState below reads the GIF flag.
        if (savedInstanceState != null) {
            isSquareRatio = savedInstanceState.getBoolean("is_gif_mode", false)
            isLongVideoMode = savedInstanceState.getBoolean("is_long_video_mode", false)
            isMixAudio = savedInstanceState.getBoolean("is_mix_audio", false)
        }

        deepLinkContainer = view.findViewById<ViewGroup>(R.id.effect_share_main_container)

        effectsButton.setOnClickEffectButtonListener(mEffectsButtonListener)
        mPictureType = 0
        effectsButton.setSelected(false)
        countdownAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_text_scale)
        countdownAnimation.setAnimationListener(countdownAnimationListener)

        exposureBar = mRootView.findViewById<DecorateExposureBar>(R.id.exposure_adjust_bar)
        // Needs exposureBar and topToolBarHeight, both set above.
        updatePreviewLayout(cameraRatio)
        exposureBar.setOnLevelChangeListener(mExposureListener)
        shutterButton = mRootView.findViewById<ShutterButton>(R.id.btn_shutter)
        AccessibilityHelper.setContentDescription(shutterButton, "shutter")

        beautifyPanel = mRootView.findViewById<BeautifyPanel>(R.id.beautify_manager_layout)
        beautyBtnView = mRootView.findViewById<BeautyBtnView>(R.id.btn_switch_beauty)
        beautyBtnView.setOnClickListener(mFilterClickListener)

        beautyBtnView.show()
        beautyBtnView.setClickable(true)
        beautyBtnView.setBtnTextVisible(true)
        beautyBtnView.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        // Reads the primary mode set at the top of this method.
        beautifyPanelHolder = BeautifyController(beautifyPanel, GlobalConfig.isPrimaryMode())
        // The panels are set up and fed by the filter data as the decorate page does (DecoratePageLayout).
        beautifyPanelHolder.init()
        beautifyPanelHolder.register()

        val panel = mRootView.findViewById<FilterPanel>(R.id.filter_manager_layout)
        filterPanelHolder = FilterController(panel)
        filterPanelHolder.init(this)
        filterPanelHolder.register()
        // The filter data listener is removed in onDestroyView.
        FilterDataCenter.getInstance().addStatusListener(resultCallback)
        FilterDataCenter.getInstance().loadData()
        filterBtnView = mRootView.findViewById<FilterBtnView>(R.id.btn_switch_filter)
        filterBtnView.setOnClickListener(CameraFragmentBaseFilterClickListener(this))

        filterBtnView.show()
        filterBtnView.setClickable(true)
        filterBtnView.setBtnTextVisible(true)
        filterBtnView.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        filterBtnView.setDynamicIcon(true)
        AccessibilityHelper.setContentDescription(beautyBtnView, "switch beautify")
        AccessibilityHelper.setContentDescription(filterBtnView, "switch filter")

        effectBtnView = mRootView.findViewById<EffectBtnView>(R.id.btn_switch_face)
        effectBtnView.setOnClickListener(mEffectClickListener)
        effectBtnView.show()
        effectBtnView.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        effectBtnView.setClickable(true)
        effectBtnView.setBtnTextVisible(true)
        effectBtnView.setDynamicIcon(true)

        storyTemplatePanel = mRootView.findViewById<StoryTemplatePanel>(R.id.story_template_manager_layout)
        storyPanelHolder = StoryTemplateController(storyTemplatePanel)

        // Template button opens the story template panel.
        shutterTextBtn = mRootView.findViewById<ImageTextBtn>(R.id.btn_store_template)
        shutterTextBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val params: MutableMap<String, String> = LinkedHashMap()
                StatsReporter.reportEvent("click_template_option", params)

                storyPanelHolder.showTemplatePanel(true, false)
            }
        })

        val ctvRlTemplateDownloadLoadingView = mRootView.findViewById<VideoCompileLayout>(R.id.rlTemplateDownloadLoadingView)
        // Falls back to the application context when detached.
        val ctx: Context = activity ?: FuCore.mContext
        // The template panel is ready only while initialCapture is true, which startRecord clears
        // and the stop handler sets again.
        val readyChecker = object : StoryTemplateController.ReadyChecker {
            override fun isReady(): Boolean {
                return this@CameraFragmentBase.initialCapture
            }
        }
        // Builds the template panel once: the block runs only while panelEnabled is false, and it
        // sets panelEnabled true.
        storyPanelHolder.apply {
            if (!panelEnabled) {
                mContext = ctx
                this.readyChecker = readyChecker
                downloadLoadingView = ctvRlTemplateDownloadLoadingView
                downloadLoadingView.textProcessing = (FuCore.mContext.getString(com.sollanor.fuport.libeffect.R.string.str_template_first_item_downloading))
                downloadLoadingView.textFinish = (FuCore.mContext.getString(com.sollanor.fuport.libeffect.R.string.str_template_first_item_download_success))
                downloadLoadingView.textFailed = (FuCore.mContext.getString(com.sollanor.fuport.libeffect.R.string.str_template_first_item_download_fail))
                panelEnabled = true

                val templatePanelView = templatePanel
                val selectListener = this.selectListener
                val panelLoadErrorListener = this.panelListener
                // The panel's handler runs on its context's main looper.
                templatePanelView.mContext?.let { panelContext ->
                    templatePanelView.mUiHandler = Handler(panelContext.mainLooper)
                }
                templatePanelView.contentView = LayoutInflater.from(templatePanelView.context)
                    .inflate(com.sollanor.fuport.libeffect.R.layout.layout_story_template_panel, templatePanelView as ViewGroup)

                (templatePanelView.findViewById<View>(com.sollanor.fuport.libeffect.R.id.llTemplateDownArrow) as LinearLayout)
                    .setOnClickListener(StoryTemplatePanel.PanelShowEventClickListener(templatePanelView))
                // Show and hide animations, 200 ms each.
                templatePanelView.showAnimation = AnimationHelper.loadAnimation(
                    com.sollanor.fuport.libeffect.R.anim.anim_choosed_show, 200L, templatePanelView.showAnimationListener
                )
                templatePanelView.hideAnimation = AnimationHelper.loadAnimation(
                    com.sollanor.fuport.libeffect.R.anim.anim_choosed_hide, 200L, templatePanelView.hideAnimationListener
                )
                templatePanelView.isTemplateLoaded = true

                // Template list: listeners, inflated content, adapter and a horizontal recycler.
                val templateList = templatePanelView.findViewById<View>(com.sollanor.fuport.libeffect.R.id.story_template_panel_manage_layout) as StoryTemplateList
                templateList.selectListener = selectListener
                templateList.loadErrorListener = panelLoadErrorListener
                val listContext = templateList.context
                templateList.panelView = LayoutInflater.from(listContext)
                    .inflate(com.sollanor.fuport.libeffect.R.layout.layout_story_template_list, templateList as ViewGroup)
                templateList.adapter = TemplateListAdapter(listContext, templateList.templateActionListener)

                (templateList.findViewById<View>(com.sollanor.fuport.libeffect.R.id.storyTemplateRecycler) as RecyclerView).scrollToPosition(0)
                (templateList.findViewById<View>(com.sollanor.fuport.libeffect.R.id.storyTemplateRecycler) as RecyclerView).layoutManager =
                        LinearLayoutManager(listContext, LinearLayoutManager.HORIZONTAL, false) // 水平滚动
                (templateList.findViewById<View>(com.sollanor.fuport.libeffect.R.id.storyTemplateRecycler) as RecyclerView).adapter = templateList.adapter

                // Error view recoloured black and given the reload listener and the template error
                // text.
                val errorView = templateList.findViewById<View>(com.sollanor.fuport.libeffect.R.id.templateLoadErrorTipView) as EffectLoadErrorView
                errorView.tvErrorTip.setTextColor(errorView.context.resources.getColor(com.sollanor.fuport.libeffect.R.color.black))
                errorView.tvRetry.setTextColor(errorView.context.resources.getColor(com.sollanor.fuport.libeffect.R.color.black))
                errorView.tvLoadingTip.setTextColor(errorView.context.resources.getColor(com.sollanor.fuport.libeffect.R.color.black))
                errorView.loadingView.setIndeterminateDrawable(errorView.context.resources.getDrawable(com.sollanor.fuport.libeffect.R.drawable.progress_sticker_loading_b))
                (templateList.findViewById<View>(com.sollanor.fuport.libeffect.R.id.templateLoadErrorTipView) as EffectLoadErrorView)
                        .setReloadListener(templateList.loadErrorListener)
                (templateList.findViewById<View>(com.sollanor.fuport.libeffect.R.id.templateLoadErrorTipView) as EffectLoadErrorView)
                        .setTvErrorTipText(listContext.getString(com.sollanor.fuport.libeffect.R.string.str_load_template_error_tip))

                templatePanelView.bottomContentLayout = templatePanelView.contentView?.findViewById<RelativeLayout>(com.sollanor.fuport.libeffect.R.id.rl_adjust_container)
                templatePanelView.effectPanel = StoryEffectPanel(templatePanelView.contentView)

                // Reapplies a remembered open state, otherwise hides the panel.
                if (panelShown) {
                    showTemplatePanel(true, false)
                } else {
                    templatePanel.visibility = View.GONE
                }
                TemplateStorage.InstanceHolder.instance.registerListener(2, storageListener)
                TemplateStorage.InstanceHolder.instance.registerListener(1, deleteListener)

                // Templates already in storage (request state 3 with at least one item) fill the
                // list at once and record the first item's download state. Otherwise a loader
                // callback is added and fed the current load state immediately.
                val shouldWait = if (requestState == 3) run {
                    templateDatas = TemplateStorage.InstanceHolder.instance.getAllEffects()
                    if (templateDatas.size > 0) {
                        updateTemplateDatas(templateDatas)
                        firstItemState = templateDatas.get(0).downloadState
                        false
                    } else {
                        true
                    }
                } else {
                    true
                }
                if (shouldWait) {
                    val loadCallback = TemplateListCallback()
                    StoryTemplateLoader.listeners.add(loadCallback)
                    loadCallback.onStateChanged(StoryTemplateLoader.loadState)
                }

                // A first entry (preference default 1) sets refreshPending; any other value clears
                // it.
                val firstEnterCheck = if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_first_enter_story_template", 1) == 1) {
                    refreshPending = true
                    DataWrapper(Unit)
                } else DefaultGuardedBase
                when (firstEnterCheck) {
                    is DefaultGuardedBase -> {
                        refreshPending = false
                    }
                    is DataWrapper<*> -> Unit
                }
            }
        }

        storyPanelHolder.setLevelListener(delegate)
        AccessibilityHelper.setContentDescription(effectBtnView, "switch effect")

        val effectManagerLayout = mRootView.findViewById<EffectManagerLayout>(R.id.effect_manager_layout)
        effectManagerLayout.setFromScene(fromScene)
        effectPanelHolder = EffectPanelController(effectManagerLayout)

        // Set on the shared EffectPanelConfig instance: deep links from the effect panel open
        // through DeeplinkRouter.
        EffectPanelConfig.getInstance().activityCallback = object : ActivityCallback {
            override fun onResult(activity: Activity?, url: String?) {
                DeeplinkRouter.launchDeeplink(activity, url)
            }
        }

        galleryButton = mRootView.findViewById<GalleryBtnView>(R.id.btn_switch_gallery)
        galleryButton!!.setVisibility(View.VISIBLE)
        galleryButton!!.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        galleryButton!!.setClickable(true)
        galleryButton!!.setBtnTextVisible(true)

        edgeFlashView = mRootView.findViewById<View>(R.id.view_camera_edge_flash)
        overlayView = mRootView.findViewById<View>(R.id.view_camera_overlay)
        h5EntranceLayout = mRootView.findViewById<View>(R.id.rl_h5_entrance)
        filterNameView = mRootView.findViewById<TextView>(R.id.tv_filter_name)
        switchCameraButton = mRootView.findViewById<View>(R.id.btn_switch_camera)
        // Toggles between the front and rear cameras.
        switchCameraButton.setOnClickListener { switchCamera(!isFrontCamera()) }
        templateTopBar = mRootView.findViewById<View>(R.id.rl_template_top_bar)
        templateBackButton = mRootView.findViewById<View>(R.id.btn_template_back)
        templateSwitchButton = mRootView.findViewById<View>(R.id.btn_template_switch)
        templateBottomBar = mRootView.findViewById<View>(R.id.rl_template_bottom_bar)
        // Subclass hook, after every view above exists.
        restoreState(savedInstanceState)

        shutterButton.setShutterNormalVideoEventListener(shutterListener)

        // Preference 20095 at 1 shows the angle readout and its save tap.
        val phoneDirectionState = SettingsStore.CameraPrefs.INSTANCE.getInt(20095, 0)
        if (phoneDirectionState == 1) {
            mRootView.findViewById<View>(R.id.vs_phone_direction).setVisibility(View.VISIBLE)
            angleHintText = mRootView.findViewById<TextView>(R.id.tv_phone_direction)
            angleHintText.setOnClickListener(mDeviceSaveListener)
        }

        cameraBgView = mRootView.findViewById<CameraBgView>(R.id.view_camera_bg)
        takePicCoverView = mRootView.findViewById<View>(R.id.take_pic_cover_view)
        takePicCoverView.setVisibility(View.GONE)
        // A restored GIF mode resets the picture type and time-lapse state.
        if (isSquareRatio) {
            refreshTimeLapseState()
        }
        // The shutter stays off until onFirstDrawFrame sets it clickable.
        shutterButton.setUpClickAble(false)
        cameraOpenInfo = CameraReportData()

        EventBus.instance.addListener("HideSettingContentEvent", hideSettingContentListener)
        EventBus.instance.addListener("HideSettingRatioEvent", hideSettingRatioListener)
        EventBus.instance.addListener("GuideLineEvent", gridChangedListener)
        // Applies the saved grid setting at once, as if the settings panel had posted it open.
        gridChangedListener.onEvent(GridChangedEvent(true))

        val dispatcher = EventDispatcher.INSTANCE
        val eventId = PointsFeature.ID
        val detectListener = this.focusPointListener
        // The dispatcher's listener map is shared; the list is created if missing and changed
        // under its lock, as onDestroyView does when removing.
        synchronized(EventDispatcher.LOCK) {
            var listeners = dispatcher.listeners[eventId]
            if (listeners == null) {
                listeners = LinkedList()
                dispatcher.listeners[eventId] = listeners
            }
            listeners.add(detectListener)
        }
        EventBus.instance.addListener("UpdateDeviceInfoEvent", this.sensorInfoListener)
        EventBus.instance.addListener("MediaCodecCrashEvent", encoderInfoListener)
        EventBus.instance.addListener("EncoderReadyEvent", encoderReadyListener)
        EventBus.instance.addListener("EncoderStopEvent", mRecordStopListener)
        EventBus.instance.addListener("ShareResultEvent", shareResultListener)
        EventBus.instance.addListener("ShutterBtnVisibleEvent", shutterVisibleListener)
        EventBus.instance.addListener(SettingsUpdateEvent.ID, stickerIconListener)
        EventBus.instance.addListener("FilterPanelStatusEvent", mFilterEventListener)
        EventBus.instance.addListener("FilterChangeEvent", filterChangeListener)
        EventBus.instance.addListener(HideFilterPanelEvent.ID, hideFilterPanelListener)
        EventBus.instance.addListener("EffectPanelStatusEvent", effectPanelListener)
        EventBus.instance.addListener("TemplatePanelStatusEvent", mStoryPanelEventListener)

        // 传感器对焦动作，通过Sp开关实现
        sensorFocusEnabled =
            if (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_sensor_focus", 0) == 1) {
                true
            } else {
                false
            }

        // 传感器监听
        mSensorManager = FuCore.mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

        if (mSensorManager != null) {
            focusSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }

        guidanceController = GuidanceController()

        // One-shot idle task (returning false removes it): shows the ratio guide tip if the button
        // and the page are visible.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                if (ratioButton.getVisibility() == View.VISIBLE && this@CameraFragmentBase.isFragmentVisible()) {
                    guidanceController.showTip((mRootView as ViewGroup), ratioButton)
                }
                return false
            }
        })

        // The guide tip follows the ratio button's visibility.
        ratioButton.setOnVisibilityChanged(object : EffectsButton.VisibilityListener {
            override fun onVisibilityStateChanged(newState: Int) {
                guidanceController.setVisibility(newState)
            }
        })
    }

    /**
     * Where the shutter was triggered, click_volumn or click_blank.
     */
    internal var shutterSource: String? = null

    /**
     * Where a recording was triggered, with the same values.
     */
    internal var recordSource: String? = null

    /**
     * Set when a key or a long press starts recording.
     */
    internal var recordTriggered: Boolean = false

    /**
     * Checked with isCountdownFinished before key and long-press captures.
     */
    internal var countingDown: Boolean = false

    /**
     * Pairs a volume-key down with its key up, so the shutter gets a matching triggerUp and key
     * repeats are ignored.
     */
    internal var volumeKeyPressed: Boolean = false

    /**
     * Blocks tap focus while set.
     */
    internal var tapFocusBlocked: Boolean = false

    /**
     * isCountdownFinished is set during a recording, so the base surface handling is skipped then.
     * The bottom buttons hidden by onCameraStopping come back in every case.
     */
    override fun onSurfaceLost() {
        if (!this.isCountdownFinished) {
            super.onSurfaceLost()
        }
        this.updateH5EntranceVisibility()
        this.updateTipsMargin(false)
        if (galleryButton?.visibility == View.INVISIBLE) galleryButton?.visibility = View.VISIBLE
        beautyBtnView.show()
        filterBtnView.show()
        effectBtnView.show()
    }

    /**
     * Back from the system goes through tryHandleBack with flag false.
     */
    final override fun shouldHandleBack(): Boolean = this.tryHandleBack(false)

    /**
     * Releases a locked shutter when no capture is in progress, then defers to the base class.
     */
    final override fun tryHandleBack(flag: Boolean): Boolean {
        if (this.isShutterLocked && this.canHandleTouch(flag)) {
            this.resetShutterState()
        }
        return super.tryHandleBack(flag)
    }

    /**
     * Releases a locked shutter whatever the capture state.
     */
    final override fun canDismissOverlay(): Boolean {
        if (this.isShutterLocked) {
            this.resetShutterState()
        }
        return super.canDismissOverlay()
    }

    override fun onCameraReady() {
        super.onCameraReady()
        this.lastResumeTime = System.currentTimeMillis()
        // The angle readout is hooked up only when it was created.
        if (this.orientationListener != null && this::angleHintText.isInitialized) {
            this.orientationListener!!.callback = AngleChangeListener()
        }
        updateLightSoft()
    }

    /**
     * Lets the shutter work even though the camera failed.
     */
    override fun onCameraInitFailed() {
        super.onCameraInitFailed()
        this.setShutterClickable(true)
    }

    /**
     * Changes the preview ratio. The shutter is disabled when the ratio changes, the exposure bar
     * is moved, and the preview container is fitted between the cover bars.
     */
    override fun onCameraModeChanged(i: Int, flag: Boolean) {
        if (this.cameraRatio != i) {
            this.setShutterClickable(false)
        }
        updatePreviewLayout(i)
        super.onCameraModeChanged(i, flag)
        // The preview takes the ratio's place between the cover bars; mode 0 fills the screen.
        cameraRatio = i
        cameraBgView.switchMode(i, isSquareRatio, isSquareRatio)
        val container = cameraContainer!!
        // Mode 0 is full screen.
        container.setIsFullScreenMode(i == 0)
        val params = container.layoutParams as RelativeLayout.LayoutParams
        // Container margins come from the cover bars for the new mode.
        params.topMargin = cameraBgView.targetRectTopHeight
        params.bottomMargin = cameraBgView.targetRectBottomHeight
        container.layoutParams = params
    }

    /**
     * Places the exposure bar in the vertical middle of the preview for ratio mode i, then below
     * the status bar.
     */
    private fun updatePreviewLayout(i: Int) {
        var pixelsAbove: Int
        val fullScreenDevice = DeviceUtils.isFullScreenDevice()
        val h: Int
        // Full-screen devices centre a 1:1 preview within a 3:4 area: for width 1080 the offset is
        // (1440 − 1080) / 2 = 180.
        if (fullScreenDevice && i == 2) {
            pixelsAbove = ((ScreenInfo.getDisplayMetrics().widthPixels.toDouble() * 1.3333333333333333 - ScreenInfo.getDisplayMetrics().widthPixels.toDouble()) / 2.0).toInt()
        } else {
            pixelsAbove = 0
        }
        val dimensionPixelSize = ScreenInfo.getDisplayMetrics().widthPixels
        // Every mode but 2 uses a 3:4 height (width 1080 gives 1440) and, off full-screen devices,
        // subtracts the tool bar height.
        when (i) {
            0, 3 -> {
                h = (ScreenInfo.getDisplayMetrics().widthPixels * 4.0f / 3.0f).toInt()
                if (!fullScreenDevice) {
                    pixelsAbove -= topToolBarHeight
                }
            }
            1 -> {
                h = (ScreenInfo.getDisplayMetrics().widthPixels * 4.0f / 3.0f).toInt()
                if (!fullScreenDevice) {
                    pixelsAbove -= topToolBarHeight
                }
            }
            2 -> {
                h = dimensionPixelSize
            }
            else -> {
                h = (ScreenInfo.getDisplayMetrics().widthPixels * 4.0f / 3.0f).toInt()
                if (!fullScreenDevice) {
                    pixelsAbove -= topToolBarHeight
                }
            }
        }
        val binders = this
        val exposureBar = binders.exposureBar
        val layoutParams = exposureBar!!.layoutParams as RelativeLayout.LayoutParams
        // Example: full-screen device, mode 2, width 1080: top = bar height + (1080 − 170 dp) / 2
        // + 180.
        val exposureBarTop = topToolBarHeight + (h - DisplayUtils.dpToPx(170.0f)) / 2 + pixelsAbove
        val binders2 = this
        val context = binders2.context
        layoutParams.topMargin = exposureBarTop + DeviceUtils.getStatusBarHeight(context)
    }

    /**
     * Light switch: reports the toggle. A non-zero camera type sets the light directly. Type 0
     * sets it only when the front flash is usable or the camera reports no flash unit, and
     * otherwise does nothing.
     */
    protected fun switchFlash(bz: Boolean) {
        StatsReporter.getInstance().reportStatus("click_flash_switch", bz)

        if (this.cameraType != 0) {
            setAutoFocusEnabled(bz)
        } else if (this.canUseFlash() || !this.isEffectReady()) {
            this.setAutoFocusEnabled(bz)
            return
        }
    }

    /**
     * Loads tips on the io scheduler, then removes this layout listener so it runs once.
     */
    protected open fun bindLayoutListener(onLayoutChangeListener: View.OnLayoutChangeListener) {
        val effectsPanelStatusEvents = TipsModel(this.tipsController)
        val context = this.context
        Observable.create(TipsModelAction(effectsPanelStatusEvents, context)).subscribeOn(Schedulers.io()).subscribe()
        mRootView!!.removeOnLayoutChangeListener(onLayoutChangeListener)
    }

    /**
     * Re-enables the shutter after a camera switch.
     */
    override fun doCameraSwitch() {
        super.doCameraSwitch()
        setShutterClickable(true)
    }

    open fun setShutterClickable(flag: Boolean) {
        val binders = this
        if (binders.shutterButton != null) {
            binders.shutterButton!!.setUpClickAble(flag)
        }
    }

    /**
     * Grid items for the ratio panel.
     */
    open fun loadGridSettings() {
        val treeMap = GridConfig.getMenuItems(false)
        this.cameraRatioController!!.setGridItems(treeMap)
    }

    /**
     * Key handling. Back closes the deep-link share panel or its container first. Volume (24, 25)
     * and media-previous (88) keys act as the shutter in the right state. During a countdown or
     * recording other keys are swallowed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val handled: Boolean
            // Back is handled when the share panel dismisses itself, or else when its container is
            // visible.
            if (deepLinkPanel == null || !deepLinkPanel!!.isVisible() || !deepLinkPanel!!.dismissSharePanel()) {
                if (deepLinkContainer == null || deepLinkContainer!!.visibility != View.VISIBLE) {
                    handled = false
                } else {
                    hideDeepLink()
                    handled = true
                }
            } else {
                handled = true
            }
            if (handled) {
                return true
            }
        }
        if (!isFragmentVisible()) {
            return super.onKeyDown(keyCode, event)
        }
        // Volume keys keep their normal use while a share panel, a panel, a filter dialog or a
        // volume-controlled effect is active.
        if (keyCode == 25 || keyCode == 24) {
            if ((deepLinkPanel != null && deepLinkPanel!!.isVisible()) || effectPanelHolder.visible || filterPanelHolder.panel.activeDialog != null
                || isVolumeControlEnabled() || isPanelShowing()) {
                return super.onKeyDown(keyCode, event)
            }
            CollectionGuide.InstanceHolder.instance.dismissGuide()
        }
        // A held key repeats; only the first down triggers.
        if (volumeKeyPressed) {
            return true
        }
        // In video or gif mode a volume or media key presses the shutter directly
        if ((!isLongVideoMode && !isSquareRatio) || (keyCode != 25 && keyCode != 24 && keyCode != 88)) {
            // Idle state: back closes an open settings or ratio panel; a volume key in photo mode
            // presses the shutter if the camera is ready and no recording is under way.
            if (!countingDown && !isCountdownFinished) {
                if (keyCode != 25 && keyCode != 24 && keyCode != 88) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && (effectsButton!!.isSelected || ratioButton!!.isSelected)) {
                        dismissSettingContent(false)
                        dismissRatioPanel(false)
                        return true
                    }
                } else {
                    dismissSettingContent(true)
                    dismissRatioPanel(true)
                    // initialCapture false means a recording is running.
                    if (cameraReady && !isLongVideoMode && !isSquareRatio && initialCapture) {
                        volumeKeyPressed = true
                        shutterSource = "click_volumn"
                        captureInProgress = true
                        recordSource = "click_volumn"
                        recordTriggered = true
                        shutterButton!!.triggerDown()
                        return true
                    }
                }
                return super.onKeyDown(keyCode, event)
            }
            // Countdown or recording: the key is swallowed.
            return true
        }
        // Long-video or GIF mode with a volume or media key: press the shutter to record.
        shutterButton!!.triggerDown()
        volumeKeyPressed = true
        recordTriggered = true
        recordSource = "click_volumn"
        return true
    }

    /**
     * While visible, releases the shutter pressed by a volume key on the next key up.
     */
    final override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (!isFragmentVisible()) {
            return super.onKeyUp(keyCode, event)
        }
        if (volumeKeyPressed) {
            volumeKeyPressed = false
            shutterButton!!.triggerUp()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Also hides the top buttons, the tips and the kit entrance.
     */
    override fun hideControls() {
        super.hideControls()
        effectsButton!!.visibility = View.GONE
        ratioButton!!.visibility = View.GONE
        openMouthText!!.visibility = View.GONE
        tipsContainer!!.visibility = View.GONE
        HomeAbKitProvider.getKit2().setEntranceVisibility(View.GONE)
    }

    override fun setControlsAlpha(f:Float) {
        super.setControlsAlpha(f)
        effectsButton!!.alpha = f
        ratioButton!!.alpha = f
        HomeAbKitProvider.getKit2().setEntranceAlpha(f)
    }

    /**
     * Same as setControlsAlpha, but calls the base implementation, so subclass overrides of
     * setControlsAlpha are skipped.
     */
    protected open fun setControlsAlphaInstant(f:Float) {
        super.setControlsAlpha(f)
        effectsButton!!.alpha = f
        ratioButton!!.alpha = f
        HomeAbKitProvider.getKit2().setEntranceAlpha(f)
    }

    /**
     * Fades the controls over 280 ms: true goes from 0.3 to 1, false from 1 to 0.3.
     */
    private fun animateControlsFade(z: Boolean) {
        val animator = ValueAnimator.ofFloat(if (z) 0.3f else 1.0f, if (!z) 0.3f else 1.0f)
        animator.setDuration(280L).start()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                if (this@CameraFragmentBase.activity != null) {
                    this@CameraFragmentBase.setControlsAlphaInstant((valueAnimator.animatedValue as Float))
                }
            }
        })
    }

    /**
     * Fades the controls out over 150 ms, then hides them and resets alpha to 1 so they reappear
     * opaque.
     */
    protected open fun fadeOutControls() {
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        fadeAnimator!!.setDuration(150L).start()
        fadeAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                if (this@CameraFragmentBase.activity != null) {
                    this@CameraFragmentBase.setControlsAlpha((valueAnimator.animatedValue as Float))
                }
            }
        })
        // Animator.cancel also runs this end callback, so a cancelled fade still hides the
        // controls; the callers that cancel it show them again afterwards.
        fadeAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                if (this@CameraFragmentBase.activity == null) {
                    return
                }
                this@CameraFragmentBase.hideControls()
                this@CameraFragmentBase.setControlsAlpha(1.0f)
            }
        })
    }

    /**
     * Lit capture: fires the rear flash or a front light, disables gestures, then takes the
     * picture after a delay, 0 ms with a rear flash unit and 500 ms otherwise.
     */
    internal fun runCaptureFlow(flag: Boolean) {
        captureInProgress = true
        val effectReady = isEffectReady()
        val i: Int

        if (!isFrontCamera()) {
            // Rear camera with a flash unit: flash on, shoot at once.
            if (effectReady) {
                val cameraController = CameraViewHelper.getController(cameraView)
                if (cameraController != null && cameraController.camera != null) {
                    cameraController.camera.setFlashOn(true)
                }
                i = 0
            } else {
                // Rear camera without one: light on and wait 500 ms.
                setAutoFocusEnabled(true)
                i = 500
            }
        } else {
            // Front camera with a flash unit: light on.
            if (canUseFlash()) {
                setAutoFocusEnabled(true)
            } else if (isFrontCamera() && !isSquareRatio) {
                // Front camera without one, outside GIF mode: close the panels and pulse the
                // overlay light, dark, light over 450 ms.
                hideSettingContentTask.run()
                filterSettingsRunnable.run()
                flashOverlay!!.visibility = View.VISIBLE
                setAutoFocusEnabled(true)
                val ofInt = ObjectAnimator.ofInt(
                    flashOverlay, "backgroundColor",
                    *intArrayOf(BG_COLOR_LIGHT, BG_COLOR_DARK, BG_COLOR_LIGHT)
                )
                ofInt.repeatCount = 0
                ofInt.repeatMode = ValueAnimator.REVERSE
                ofInt.interpolator = AccelerateInterpolator(0.8f)
                ofInt.duration = 450L
                ofInt.setEvaluator(ArgbEvaluator())
                ofInt.start()
            }
            // Both front cases wait 500 ms.
            i = 500
        }

        disableGesture()
        // The light state is checked again when the task runs. With the effect ready and not
        // square, the overlay is hidden from the callback given to shotPicBegin; otherwise it is
        // hidden right after the call.
        mUiHandler.postDelayed({
            if (effectReady && !isSquareRatio) {
                shotPicBegin(Runnable {
                    if (!canUseFlash() && isFrontCamera()) {
                        flashOverlay!!.visibility = View.GONE
                    }
                }, flag)
            } else {
                shotPicBegin(null, flag)
                if (!canUseFlash() && isFrontCamera()) {
                    flashOverlay!!.visibility = View.GONE
                }
            }
        }, i.toLong())
    }

    internal fun runCaptureFlowDefault() {
        this.runCaptureFlow(false)
    }

    /**
     * Light off in the fragment and the presenter, panels closed, light-soft refreshed.
     */
    final override fun onLightModeReset() {
        lightSelected = false
        settingPanel!!.lightSelected = false
        dismissSettingContent(true)
        dismissRatioPanel(true)
        updateLightSoft()
    }

    /**
     * A tap first closes any open settings or ratio panel and does nothing else. Focus runs only
     * with touch mode off, no recording and no block.
     */
    final override fun handleTapFocus(event: MotionEvent) {
        val selected = effectsButton!!.isSelected
        var panelClosed = false
        if (selected || ratioButton!!.isSelected) {
            dismissSettingContent(false)
            dismissRatioPanel(false)
            panelClosed = true
        }
        if (panelClosed) {
            return
        }
        if (!settingPanel!!.touchModeSelected && !isCountdownFinished && !tapFocusBlocked) {
            super.handleTapFocus(event)
            return
        }
    }

    /**
     * A touch with a panel open closes it and is consumed.
     */
    final override fun handleTouchDown(event: MotionEvent): Boolean {
        if (!effectsButton!!.isSelected && !ratioButton!!.isSelected) {
            return super.handleTouchDown(event)
        }
        dismissSettingContent(false)
        dismissRatioPanel(false)
        return true
    }

    /**
     * Single tap on the preview: closes panels, lets the base class act, then captures in touch
     * mode or shows the exposure bar. In long-video or GIF touch mode it presses the shutter
     * instead.
     */
    override fun handleSingleTap(event: MotionEvent): Boolean {
        // A disabled shutter swallows the tap.
        if (!shutterButton!!.isEnabled) {
            return true
        }
        val selected = effectsButton!!.isSelected
        var manualTrigger = false
        if (!selected && !ratioButton!!.isSelected) {
            if (super.handleSingleTap(event)) {
                return true
            }
            shutterSource = "click_blank"
            // The photo path runs unless a long-video or GIF page is in touch mode with no result
            // page.
            if ((!isLongVideoMode && !isSquareRatio) || !settingPanel!!.touchModeSelected || isShowingResult()) {
                // Idle only: no recording, countdown or capture.
                if (!isCountdownFinished && !countingDown && !captureInProgress) {
                    // In touch-shutter mode a tap on the preview starts the capture
                    if (settingPanel!!.touchModeSelected && shutterButton!!.isEnabled && !isShowingResult()) {
                        val info = EffectStgManager.getInstance().getEffect(mEffectId)
                        // manualTrigger is true only for a trigger effect that is not auto-triggered; it is
                        // passed on to whichever capture path runs.
                        if (EffectChecker.isTriggerEffect(info) && !EffectChecker.isAutoTriggered(info)) {
                            manualTrigger = true
                        }
                        if (settingPanel!!.timeLapseSelected) {
                            startCountdown(manualTrigger)
                        } else if (settingPanel!!.lightSelected) {
                            runCaptureFlow(manualTrigger)
                        } else {
                            shotPicBegin(null, manualTrigger)
                        }
                        return true
                    }
                    // Fades the exposure bar in over 250 ms; its hide controller hides it again
                    // after 2000 ms.
                    if (exposureBar!!.visibility == View.INVISIBLE) {
                        val animation = AlphaAnimation(0.0f, 1.0f)
                        animation.duration = 250L
                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationEnd(animation: Animation) {
                                if (this@CameraFragmentBase.exposureBar != null) {
                                    this@CameraFragmentBase.exposureBar!!.visibility = View.VISIBLE
                                }
                            }

                            override fun onAnimationRepeat(animation: Animation) {}

                            override fun onAnimationStart(animation: Animation) {}
                        })
                        exposureBar!!.startAnimation(animation)
                        exposureBar!!.setIsGifMode(isSquareRatio)
                        exposureBar!!.setIsWhite(true)
                        exposureBar!!.hideController.setDelay(2000L)
                    }
                    // The front camera leaves the tap unconsumed; the rear one consumes it.
                    return !isFrontCamera()
                }
                // Busy: swallow the tap.
                return true
            }
            // Touch mode in long-video or GIF: a tap starts recording.
            shutterButton!!.triggerDown()
            return true
        }
        dismissSettingContent(false)
        dismissRatioPanel(false)
        return true
    }

    /**
     * Touch mode: a long press starts recording unless a result page shows; ignored during a
     * countdown or recording.
     */
    final override fun onLongPressStart() {
        if (!countingDown && !isCountdownFinished) {
            if (settingPanel!!.touchModeSelected && !isShowingResult()) {
                recordSource = "click_blank"
                recordTriggered = true
                shutterSource = "click_blank"
                captureInProgress = true
                shutterButton!!.triggerDown()
            }
            return
        }
    }

    final override fun onLongPressEnd() {
        // Releases a touch-mode recording on long-press end, unless a volume key holds it.
        if (settingPanel!!.touchModeSelected && !volumeKeyPressed && isCountdownFinished) {
            shutterButton!!.triggerUp()
        }
    }

    /** Whether the story (store template) mode, item type 4 of CameraTypeView, is the current camera type. */
    protected fun isStoryCameraType(): Boolean = cameraType == 4

    /**
     * Stores the type, reapplies a selected light and shows the ratio guide only for types 0 and
     * 3.
     */
    protected fun updateCameraType(cameraType: Int) {
        this.cameraType = cameraType
        if (settingPanel!!.lightSelected) {
            applyLightSelection(true)
        }
        if (cameraType != 0 && cameraType != 3) {
            guidanceController!!.removeTipFromParent()
            return
        }
        guidanceController!!.showTip(mRootView as ViewGroup, ratioButton)
    }

    final override fun onCameraReleased() {
        super.onCameraReleased()
        // Remembers the light for onFirstFrame.
        this.lightSelected = this.settingPanel!!.lightSelected
        // Shutter off until the next first draw frame.
        this.setShutterClickable(false)
    }

    override fun onFirstDrawFrame() {
        super.onFirstDrawFrame()
        this.setShutterClickable(true)
    }

    override fun onFirstFrame() {
        super.onFirstFrame()
        // The light is restored only when no result page is attached.
        if (this.childFragment == null) {
            this.settingPanel!!.lightSelected = this.lightSelected
            this.applyLightSelection(this.lightSelected)
        }

        // A new face listener for this camera start.
        this.registerFaceListener()
    }

    /**
     * Sets the light to z where allowed. A front camera without a flash unit and a type-0 rear
     * camera with one keep it off; the rear flash fires at capture in runCaptureFlow instead.
     * Other cases follow z.
     */
    protected fun applyLightSelection(z:Boolean) {
        if (this.isFrontCamera()) {
            if (!canUseFlash()) {
                setAutoFocusEnabled(false)
                return
            }
        } else if (this.cameraType == 0) {
            if (this.isEffectReady()) {
                setAutoFocusEnabled(false)
                return
            }
            setAutoFocusEnabled(z)
            return
        }
        setAutoFocusEnabled(z)
    }

    /**
     * A panel opened over the preview: close the settings and ratio panels, lock and shrink the
     * shutter, hide the tips and the bottom buttons.
     */
    override fun onCameraStopping() {
        super.onCameraStopping()
        if (h5EntranceLayout != null) {
            h5EntranceLayout!!.clearAnimation()
            h5EntranceLayout!!.visibility = View.GONE
        }
        this.dismissSettingContent(true)
        this.dismissRatioPanel(true)
        // Locked until back or an overlay dismiss runs resetShutterState.
        isShutterLocked = true
        val button = this.shutterButton
        // The shutter shrinks from 1 to 0 (its 0.625 size) over 300 ms.
        val ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300L)
        ofFloat.addUpdateListener(ShutterButtonUpdateListener(button!!))
        ofFloat.start()
        // An idle full-video shutter plays its scale animation once.
        if (button.isFullVideoIdle) {
            button.lottieView.repeatCount = 0
            ShutterButton.applyRawRes(R.raw.button_scale, ShutterButtonEndListener(button))
        }

        hideTips2()
        if (effectBtnView != null) {
            effectBtnView!!.stopServerIconAnimation()
        }
        // The bottom buttons give way to the open panel (hide keeps their place); onSurfaceLost shows them again.
        galleryButton?.visibility = View.INVISIBLE
        beautyBtnView.hide()
        filterBtnView.hide()
        effectBtnView.hide()
    }

    override fun dismissPermissionGuide() {
        // Cancels the fade before the base shows the controls again.
        if (fadeAnimator != null) {
            fadeAnimator!!.cancel()
        }
        super.dismissPermissionGuide()
        effectsButton!!.visibility = View.VISIBLE
        ratioButton!!.visibility = View.VISIBLE
        HomeAbKitProvider.getKit2().setEntranceVisibility(View.VISIBLE)
    }

    override fun updateH5EntranceVisibility(): Boolean {
        return super.updateH5EntranceVisibility()
    }

    /**
     * Report data for a capture mode, always with a fresh UUID.
     */
    protected open fun buildModeJson(ratioCode: Int): JSONObject {
        return this.buildFramereportJson(ratioCode, true)
    }

    /**
     * Fills the shared photo and video report singletons and ReportRecorder from the camera,
     * effect, filter and settings state, then returns ReportRecorder's JSON for param. Callers
     * here pass 1 for a photo and 2 when frame-rate reporting restarts after a video.
     */
    public final override fun buildFramereportJson(param: Int, regenerateUuid: Boolean): JSONObject {
        com.sollanor.fuport.decorate.report.VideoReport.reset()
        com.sollanor.fuport.decorate.report.PhotoReport.clearInstances()
        // Light state goes in as the referrer.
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
        Logger.d("CameraReportData", "getCurOpenBroadType = " + reportData.committedTag)
        val curTag = reportData.committedTag
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().extraOne = curTag
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraOne = curTag
        val blockId = this.cameraOpenInfo.collectFlag
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().extraFour = blockId
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraFour = blockId
        com.sollanor.fuport.decorate.report.ReportRecorder.setStickerCornerMark(
            if (this.mEffectId > 0) CornerMarkConfig.getInstance().getNameByType(this.effectType) else "none"
        )
        // Gender beauty preference: −1 default, 0 off, 1 on, any other value empty.
        val sex = when (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_is_gender_beauty_enable", -1)) {
            -1 -> "default"
            0 -> "off"
            1 -> "on"
            else -> ""
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix = sex
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().extraSix = sex
        if (com.sollanor.fuport.common.utlis.AppConfig.hasWatermarkList()) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setWatermark(com.sollanor.fuport.common.utlis.AppConfig.getWatermarkInfo())
        }
        // regenerateUuid true always makes a new UUID; false keeps the current one and makes a new
        // one only when it is empty.
        var uuid = if (!regenerateUuid) com.sollanor.fuport.decorate.report.ReportRecorder.uuid else ""
        if (DirUtils.isEmptyString(uuid)) {
            uuid = UUID.randomUUID().toString()
        }
        com.sollanor.fuport.decorate.report.ReportRecorder.setUUID(uuid)
        // Custom reshape ids are reported only while effects are not ready.
        if (!EffectStateCache.effectsReady) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeCustomId(SettingsStore.CameraPrefs.INSTANCE.getString("sys_decorate_face_uuid", ""))
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeEnterFrom(SettingsStore.CameraPrefs.INSTANCE.getString("sys_decorate_face_uuid_from", ""))
        }
        // Each of the four known type names goes to its own setter; other names are ignored.
        val filterTypeNames = com.sollanor.fuport.filter.report.FilterIdStore.fillFilterTypeNames(null)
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
        // Touch mode on (outside the story type) is reported as pageUrl.
        val pageUrl = if (this.settingPanel.getTouchModeSelected() && !this.isStoryCameraType()) "on" else "off"
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().pageUrl = pageUrl
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().pageUrl = pageUrl
        // Video title from lastEffectText, photo title from lastTraceIdText.
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().pageTitle = this.lastEffectText
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().pageTitle = this.lastTraceIdText
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().sourceTag = if (FuCore.instance.isDenoisingOn()) "on" else "off"
        val userId = UserInfo.getUserId()
        // User id and current time joined by an underscore.
        com.sollanor.fuport.decorate.report.ReportRecorder.setMakeupThree(userId.toString() + "_" + System.currentTimeMillis())
        // Ids and versions for filter type 5, smoothing 3, reshape 4 and type 21.
        val filterId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(5)
        val filterRate = FilterStrengthManager.getInstance().getStrengthByName(filterId)
        val filterVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(5)
        val smoothId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(3)
        val smoothVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(3)
        val reshapeId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(4)
        val reshapeVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(4)
        val makeupOneId = com.sollanor.fuport.filter.report.FilterIdStore.getFilterResourceIdByType(21)
        val makeupOneVer = com.sollanor.fuport.filter.report.FilterIdStore.getFilterVersionByType(21)
        // Any failure reading the beauty data clears the reshape params.
        try {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeParams(
                FilterDataCenter.getInstance().getBeautyData(),
                FilterDataCenter.getInstance().getDecorateData()
            )
        } catch (e: Exception) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setReshapeParams(null, null)
        }
        // Per-part makeup ids are reported only under this condition.
        if (GlobalConfig.delayTime == -413L) {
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
        // setMakeupTwo receives the type-21 version.
        com.sollanor.fuport.decorate.report.ReportRecorder.setMakeupTwo(makeupOneVer)
        // Collection flag 1 when the selected filter has a collection time.
        val filterInfo = if (!TextUtils.isEmpty(filterId)) {
            FilterStorage.InstanceHolder.instance.getFilterById(DirUtils.safeParseLong(filterId, 0L))
        } else {
            null
        }
        if (filterInfo != null) {
            com.sollanor.fuport.decorate.report.ReportRecorder.setFilterCollection(
                if (filterInfo.getCollectionTime() > 0L) 1 else 0
            )
        }
        // Photos read the live direction (1 without a listener) and the mirror preference (missing
        // value −1 gives default); other types use the recorded cameraOrientation.
        if (param == 1) {
            val direction = this.orientationListener?.getDirection() ?: 1
            com.sollanor.fuport.decorate.report.ReportRecorder.setOrientation(direction)
            when (SettingsStore.CameraPrefs.INSTANCE.getInt("sys_disable_camera_mirror", -1)) {
                -1 -> com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix2 = "default"
                0 -> com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix2 = "off"
                1 -> com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraSix2 = "on"
            }
        } else {
            com.sollanor.fuport.decorate.report.ReportRecorder.setOrientation(this.cameraOrientation)
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraTwo2 = this.aspectRatio
        // GIFs report 1:1 whatever aspectRatio holds.
        if (this.isSquareRatio) {
            com.sollanor.fuport.decorate.report.VideoReport.getInstance().videoScale = "1:1"
        } else {
            com.sollanor.fuport.decorate.report.VideoReport.getInstance().videoScale = this.aspectRatio
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraOne2 =
            if (this.settingPanel.getTimeLapseSelected() && !this.isStoryCameraType()) "on" else "off"
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().gifEmoji = if (this.isSquareRatio) "1" else "0"
        // Whole seconds: 12500 ms gives 12.
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().duration = this.mRecordStartTime / 1000
        com.sollanor.fuport.decorate.report.VideoReport.getInstance().isReady = this.isLongVideoMode
        // Reports 2 unless preference 20237 is 1. In that case it reports 1 or 0 from preference
        // 20171, forced to 0 when the device HD level is not positive.
        val hasMicSetting = SettingsStore.CameraPrefs.INSTANCE.getInt(20237, 0)
        var zoomCapability = 2
        if (hasMicSetting == 1) {
            zoomCapability = if (SettingsStore.CameraPrefs.INSTANCE.getInt(20171, 0) == 1) 1 else 0
            if (SvrDeviceInfo.cameraConfig.hdCaptureLevel <= 0) {
                zoomCapability = 0
            }
        }
        com.sollanor.fuport.decorate.report.PhotoReport.getInstance().extraFive2 = zoomCapability.toString()
        // A beauty never clicked reports default, otherwise the enhance preference (default 1).
        val beautyEnabled = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_beauty_be_clicked", 0)
        if (beautyEnabled == 0) {
            com.sollanor.fuport.decorate.report.PhotoReport.getInstance().stickerId = "default"
        } else {
            val beautyEnhance = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_enable_beauty_opt", 1)
            com.sollanor.fuport.decorate.report.PhotoReport.getInstance().stickerId = beautyEnhance.toString()
        }
        // Sticker levels for a non-default effect, from the story panel or the effect panel;
        // Int.MIN_VALUE becomes null. As named, reshapeValue feeds setStickerFilter and
        // filterValue feeds setStickerBeauty.
        if (this.mEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
            val reshapeValue: Int
            val filterValue: Int
            val beautyValue: Int
            if (this.mIsStoryEffect) {
                reshapeValue = this.storyPanelHolder.templatePanel.getFilterLevel(this.mEffectId, true)
                filterValue = this.storyPanelHolder.templatePanel.getMakeupLevel(this.mEffectId, true)
                beautyValue = if (this.effectMiddleware != null) {
                    StoryEffectPanel.getReshapeLevel(this.effectMiddleware!!.getSectionName(), true)
                } else {
                    0
                }
            } else {
                reshapeValue = this.effectPanelHolder.findItemPosition(this.mEffectId, false)
                filterValue = this.effectPanelHolder.findEffectPosition(this.mEffectId, false)
                beautyValue = if (this.effectMiddleware != null) {
                    this.effectPanelHolder.findStickerPosition(this.effectMiddleware!!.getSectionName(), true)
                } else {
                    0
                }
            }
            // The reshape level is set only with a middleware.
            if (this.effectMiddleware != null) {
                com.sollanor.fuport.decorate.report.ReportRecorder.setStickerReshape(toUndefinedInt(beautyValue))
            }
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerFilter(toUndefinedInt(reshapeValue))
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerBeauty(toUndefinedInt(filterValue))
        } else {
            // Default effect: all three are cleared.
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerReshape(null)
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerFilter(null)
            com.sollanor.fuport.decorate.report.ReportRecorder.setStickerBeauty(null)
        }
        CameraReportData.reportFaceAttributes()
        this.reportFilterLabel()
        return com.sollanor.fuport.decorate.report.ReportRecorder.buildEventJson(param)
    }

    /** Reports the label and sub id of the filter selected in the shared panel state, as the decorate page does. */
    private fun reportFilterLabel() {
        val info = FilterStorage.InstanceHolder.instance.getFilterById(
            FilterDataCenter.getInstance().filterPanel.getSelectedFilterId()
        )
        if (info != null) {
            com.sollanor.fuport.decorate.DecorateBaseFragment.reportFilterLabel(
                FilterDataCenter.getInstance().filterPanel.findLabelInfo(info.labelId),
                com.sollanor.fuport.common.effectstg.EffectUtils.getMakeupFilterId(info)
            )
        }
    }

    // Int.MIN_VALUE marks a level that is not set.
    private fun toUndefinedInt(value: Int): Int? {
        return if (value == Int.MIN_VALUE) {
            null
        } else {
            value
        }
    }

    /**
     * A release during a long-video recording stops it with a start time of 0, so the stop
     * handler's length check compares against the whole uptime.
     */
    final override fun onPreRelease() {
        super.onPreRelease()
        if (this.isLongVideoMode && this.isCountdownFinished) {
            this.stopRecord2(0L)
        }
    }

    internal fun stopRecord2(delayMs: Long) {
        // The uptime startRecord returned (0 from onPreRelease): the stop event measures the recording from it.
        mRecordStopTime = delayMs
        // Re-enables gestures, which also clears isCountdownFinished and captureInProgress.
        enableGesture()
        // The start time becomes the elapsed ms, as described at mRecordStartTime.
        mRecordStartTime = System.currentTimeMillis() - mRecordStartTime

        stopPending = false
        captureBlocked = false
        // Path of the file being written, for the stop handler.
        if (mVideoRecorder != null) {
            val outputFile = mVideoRecorder!!.getOutputFile()
            if (outputFile != null) {
                mRecordPathTemp = outputFile.toString()
                Logger.i("CameraFragmentBase", "record path is $mRecordPathTemp")
            }
        }


        val cameraView = this.cameraView
        // Stops through the camera core; a failure is only logged.
        if (cameraView != null && (cameraView.getFuCameraCore() != null)) {
            try {
                val fuCameraCore = cameraView.getFuCameraCore()
                fuCameraCore.stopRecord()
                Logger.i("CameraFragmentBase", "stop record by stopRecord")
            } catch (e: Exception) {
                Logger.e("CameraFragmentBase", "stop recorder failed" + e.message)
            }
        } else {
            // No core: long-video mode restores the controls and calls onPauseHook.
            Logger.d("CameraFragmentBase", "record interrupted..")
            if (this.isLongVideoMode) {
                this.dismissPermissionGuide()
                this.onPauseHook()
            }
        }
    }

    /**
     * Back to preview after a capture: clears pending core tasks, resumes the camera, cancels the
     * fade, shows the controls and shutter (0 is VISIBLE) and clears the recording flag.
     */
    internal fun resetRecordingUi() {
        val view = cameraView
        if (view != null) {
            view.getFuCameraCore().clearPendingTasks()
            CameraViewHelper.resumeCamera(view)
        }
        if (fadeAnimator != null) {
            fadeAnimator!!.cancel()
        }
        dismissPermissionGuide()
        shutterButton.setVisibility(0)
        isCountdownFinished = false
    }

    /**
     * Without a view there is nothing to change.
     */
    internal fun setFfmpegTipVisibility(visible: Int) {
        val mRootView = view
        if (mRootView != null) {
            mRootView.findViewById<View>(R.id.tips_ffmpeg_encoding).visibility = visible
        }
    }

    /**
     * Start uptime passed to stopRecord2; the stop handler measures the recording length from it.
     */
    internal var mRecordStopTime: Long = 0

    /**
     * Starts a recording and returns the uptime in ms, or 0 on a failure, with gestures re-enabled
     * in that case. It picks a GIF, MediaCodec or FFmpeg recorder and hooks it to the camera core
     * as an image filter.
     */
    internal fun startRecord(): Long {
        // Hidden page: no recording.
        if (!isFragmentVisible()) {
            return 0
        }
        // Gestures off first; the failure paths turn them back on.
        disableGesture()
        cameraOpenInfo.onEffectSelected()
        mRecordStartTime = System.currentTimeMillis()
        val fragmentCameraView = this.cameraView
        if (fragmentCameraView != null && fragmentCameraView.getFuCameraCore() != null) {
            // isCountdownFinished marks a recording, initialCapture false marks the story panel
            // not ready, and encoderReady waits for a new ready event.
            this.isCountdownFinished = true
            this.initialCapture = false
            this.encoderReady = false
            this.dismissSettingContent(false)
            this.dismissRatioPanel(false)
            this.hideTips2()

            // Unique .mp4 in the primary cache.
            val outputMp4 = FileStorage.createUniqueFile(SavePaths.primaryCache, ".mp4")
            val cameraCore = fragmentCameraView.getFuCameraCore()
            try {
                val surfaceSize = cameraCore.getSurfaceSize()
                if (surfaceSize == null) {
                    Logger.e("CameraFragmentBase", "outputsize is null!")
                    this.enableGesture()
                    return 0
                }
                var recordWidth = surfaceSize.x
                var recordHeight = surfaceSize.y
                // Zero-size or tiny (under 10 px) surfaces fail through the IOException path.
                if (surfaceSize.x == 0 || surfaceSize.y == 0) {
                    throw IOException("output size is zero")
                } else if (recordWidth < 10 || recordHeight < 10) {
                    throw IOException("image size is zero")
                } else {
                    // GIF with recording support: GifRecorder at the full surface size, with no
                    // audio check.
                    if (SvrDeviceInfo.INSTANCE.isRecordSupported && this.isSquareRatio) {
                        val gifEffectSource = this.effectSource
                        StatsReporter.reportEvent("gif_start_record_paramsV2", EffectStats.buildEffectParams(gifEffectSource))
                        this.mVideoRecorder = GifRecorder(
                            outputMp4,
                            recordWidth,
                            recordHeight,
                            resolveRotation(cameraCore)
                        )
                    } else {
                        // Missing microphone permission goes to the audio failure path.
                        if (this.needRecordAudioPermission()) {
                            throw AudioUninitializedException("init AudioRecord failed for not get permission")
                        }
                        this.audioPermissionGuided = false
                        // Caps the long side at 1280, keeping the aspect. Example: 1920×1080
                        // becomes 1280×720 and 1080×2340 becomes 590×1280; square sizes are not
                        // scaled.
                        if (recordWidth > recordHeight && recordWidth > 1280) {
                            recordHeight = (recordHeight.toFloat() * 1.0f / recordWidth.toFloat() * 1280.0f).toInt()
                            recordWidth = 1280
                        } else if (recordHeight > recordWidth && recordHeight > 1280) {
                            recordWidth = (recordWidth.toFloat() * 1.0f / recordHeight.toFloat() * 1280.0f).toInt()
                            recordHeight = 1280
                        }
                        // On the 1:1 ratio the recording is a square of the screen width, less the
                        // side margins for a GIF, and the surface size is set to match.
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
                        // MediaCodec when the device supports it and the decorate bar shows,
                        // FFmpeg otherwise; the surface size fills the parameters named
                        // videoBitRate and audioBitRate.
                        this@CameraFragmentBase.mVideoRecorder =
                                if (com.sollanor.fuport.compatibility.SvrDeviceInfo.INSTANCE.isRecordSupported
                                    && !this@CameraFragmentBase.isDecorateBarHidden()
                                ) {
                                    this@CameraFragmentBase.createMediaCodecRecorder(
                                        outputMp4, cameraCore, recordWidth, recordHeight,
                                        surfaceSize.x, surfaceSize.y
                                    )
                                } else {
                                    this@CameraFragmentBase.createFFmpegRecorder(
                                        outputMp4, cameraCore, recordWidth, recordHeight,
                                        surfaceSize.x, surfaceSize.y
                                    )
                                }

                    }
                    val micRecorder = this.mVideoRecorder
                    if (micRecorder != null) {
                        // The recorder gets frames through a RecordFilter on the core.
                        cameraCore.setImageFilter(RecordFilter(micRecorder))
                    }
                    this.effectEngine.setClientState("record")
                }
            } catch (e: IOException) {
                // Size failure: stop and give up.
                Logger.e("CameraFragmentBase", "IOException on startRecord " + e.message)
                cameraCore.stopRecord()
                this.enableGesture()
                return 0
            } catch (e: AudioUninitializedException) {
                Logger.e("CameraFragmentBase", "AudioUninitializedException on startRecord " + e.message)
                cameraCore.stopRecord()
                this.enableGesture()
                // Permission granted (0) but audio still failed: open the permission guide marked
                // not_real_have_permission; otherwise request the permission.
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
            // Set only when the recorder setup completed.
            this.captureBlocked = true
        }
        if (this.isLongVideoMode) {
            this.hideControls()
        }
        // A selected light during recording: a front camera without a flash unit gets none,
        // otherwise the light is switched on.
        if (this.settingPanel.getLightSelected()) {
            if (this.isFrontCamera() && !this.canUseFlash()) {
                return SystemClock.uptimeMillis()
            }
            this.setAutoFocusEnabled(true)
        }
        // Also reached with no camera core, where no recorder was set up but an uptime is still
        // returned.
        return SystemClock.uptimeMillis()
    }

    /**
     * UUID made for each shot in shotPicBegin.
     */
    protected var captureId: String? = null

    /**
     * Segment recordings use the rotation kept in segmentRotation.
     */
    protected var isSegmentRecording = false

    /**
     * Rotation passed to the recorders; segmentRotation copies it while rotationLocked is false.
     */
    internal var orientation = 0

    /**
     * Start of the open-to-capture time reported by reportTakePicture.
     */
    protected var openCaptureStartTime: Long = 0


    /**
     * Light selection saved when the page hides.
     */
    private var lightSelectedOnHide = false



    /**
     * Set each time a picture is taken through shotPicBegin.
     */
    protected var pictureTaken = false


    /**
     * Hidden when the page hides.
     */
    internal var overlayView: View? = null

    /**
     * Edge flash played while a non-silent photo is taken.
     */
    internal var edgeFlashView: View? = null

    /**
     * H5 entrance, hidden when the camera UI stops.
     */
    internal var h5EntranceLayout: View? = null
    internal lateinit var filterNameView: TextView
    internal lateinit var switchCameraButton: View
    /**
     * Template top and bottom bars and buttons, shown instead of setUiVisible on the story type.
     */
    internal lateinit var templateTopBar: View
    internal lateinit var templateBackButton: View
    internal lateinit var templateSwitchButton: View
    internal lateinit var templateBottomBar: View

    /** Light mode of the rear camera; 0 leaves the light to the HD-capture test. */
    protected var lightMode = 0
    /** The camera API in use; 0 keeps the light switch enabled on the front camera. */
    protected var cameraApiType = 0
    /** While true the shutter and controls stay shown when the camera stops. */
    protected var controlsLocked = false
    /**
     * True sends recordings to the FFmpeg recorder.
     */
    protected var decorateBarHidden = false
    /** The movie recorder gets no live audio with the mic disabled or a music track in use. */
    protected var disableMic = false
    protected var useMusicTrack = false
    /** The deep-link share panel's effect tab and tab count, passed on in its ShareInfo. */
    protected var tabIndex = 0
    protected var tabCount = 0

    /** Whether the open camera can fire its flash unit at capture (its flash-available flag). */
    internal fun isEffectReady(): Boolean {
        val cameraInfo = CameraViewHelper.getCameraInfo(cameraView)
        return cameraInfo != null && cameraInfo.autoFlash
    }

    /** The ratio panel's pick: ratios 1-5 become ratioMode and the camera mode of their grid layout; 20 is a grid pick and keeps it. */
    private fun onSizeHook(gridIndex: Int, ratio: Int) {
        // Example: ratio 3 sets ratioMode 3 and the camera mode to
        // GridConfig.getLayout(3).columns.
        if (ratio != 20) {
            ratioMode = ratio
            onCameraModeChanged(GridConfig.getLayout(ratio).columns, false)
        }
    }

    /** Back may reset a locked shutter only while no capture runs. */
    private fun canHandleTouch(flag: Boolean): Boolean = !captureInProgress

    internal open fun isDecorateBarHidden(): Boolean = decorateBarHidden

    /** Builds the effect panel's view the first time the panel opens (EffectPanelController.show replays an earlier displayPanel). */
    protected open fun attachEffectPanel() {}

    /** Shows or hides the effect and filter panels at once. */
    protected fun setPanelVisible(visible: Boolean) {
        showEffectPanel(visible)
        showFilterPanel(visible)
    }

    /** The shutter animation plays only on a shown shutter. */
    private fun shouldPlayShutterAnim(): Boolean = shutterButton!!.visibility == View.VISIBLE

    /** Hook run after the shutter press is shown; subclasses may override it. */
    protected open fun onShutterPressed() {
    }

    /** Hook run when the tips are hidden for a voice-recognition effect; subclasses may override it. */
    protected open fun startSoundRender() {
    }

    /** Undoes onFragmentVisible's shown state. */
    private fun restoreCameraState() {
        isFragmentShown = false
    }

    /** Subclasses that keep the shutter shown when the camera stops override this. */
    protected open fun keepShutterVisible(): Boolean = false

    /** GIF mode on the wide ratio turns the preview square (ratio 4), and back to the first ratio. */
    private fun switchWideToSquareRatio(square: Boolean) {
        ratioMode = if (square) 4 else initialRatioMode
    }

    /** Hands the path to the result page, as the recording stop does with its output path. */
    internal fun applyPath(path: String?) =
        setOutputPath(path, cameraOrientation, cameraFacing, getRecordFilterName(), getRecordFilterValue())

    /**
     * Next and previous template, used by the swipe gestures.
     */
    private fun selectNextTemplate() = stepTemplate(1)

    private fun selectPreviousTemplate() = stepTemplate(-1)

    /** Selects the story template next to the selected one, wrapping round the list. */
    private fun stepTemplate(step: Int) {
        val list = storyTemplatePanel.findViewById<StoryTemplateList>(com.sollanor.fuport.libeffect.R.id.story_template_panel_manage_layout)
        // An empty or missing list does nothing.
        val count = list.adapter?.templates?.size ?: 0
        if (count > 0) {
            // Wrap-around index. Example: with 5 templates, stepping +1 from 4 gives 0 and
            // stepping −1 from 0 gives (0 − 1 + 5) % 5 = 4.
            list.selectItem((list.adapter!!.selectedPosition + step + count) % count, false)
        }
    }

    /**
     * Cancelled when the page hides.
     */
    internal var timedHandler: TimedHandler? = null

    /**
     * When set, a non-silent photo request is dropped.
     */
    internal var videoRecorded = false


    /**
     * While true, segmentRotation keeps its value.
     */
    protected var rotationLocked = false


    /**
     * Cleared when the page shows.
     */
    internal var cco = false


    /**
     * Cleared at each shotPicBegin.
     */
    internal var ccE = false

    /**
     * Time in ms from the shot start to the picture result; −1 once reported.
     */
    internal var picGenDuration = -1L

    /**
     * Initialised from orientation, 0 at construction.
     */
    private var segmentRotation = orientation

    /**
     * Set when a recorder applies the watermark setting.
     */
    protected var watermarkApplied = false

    /**
     * Consumed once by onFragmentVisible.
     */
    internal var hasPendingAction = false

    /**
     * True while the page is shown.
     */
    internal var pageShown = false

    /**
     * Passed to the FFmpeg recorder; it also blocks the MediaCodec audio mix.
     */
    protected var watermarkDisabled = false

    /**
     * FFmpeg recorder: registers EncodeCompletedListener first so the stop handler waits for the
     * encode, feeds audio through FrameRelay, and returns null if construction throws an
     * IOException.
     */
    private fun createFFmpegRecorder(outputFile: File, cameraCore: FuCameraCore, width: Int, height: Int, videoBitRate: Int, audioBitRate: Int): IVideoRecorder? {
        Logger.i("CameraFragmentBase", "init FFmpegRecorder")
        if (AppConfig.isWatermarkEnabled()) watermarkApplied = true

        // segmentRotation is refreshed only while rotationLocked is false, so segment recordings keep the rotation
        // captured then instead of the current orientation.
        if (!rotationLocked) segmentRotation = orientation
        // Segment recordings keep the kept rotation.
        val rotation = if (isSegmentRecording) segmentRotation else orientation

        encodeCompletedListener = EncodeCompletedListener()
        EventBus.INSTANCE.register("FFmpegEncodeCompletedEvent", encodeCompletedListener)

        try {
            return FFmpegMovieRecorder(outputFile, resolveRotation(cameraCore), width, height, videoBitRate, audioBitRate, rotation, watermarkDisabled, object : AudioDataHandler {
                override fun attach(listener: IAudioDataSink?) {
                    FrameRelay.attach(listener)
                }

                override fun detach(listener: IAudioDataSink?) {
                    FrameRelay.detach(listener)
                }
            })
        } catch (e: IOException) {
        }

        return null
    }

    private fun createMediaCodecRecorder(outputFile: File, cameraCore: FuCameraCore, width: Int, height: Int, videoBitRate: Int, audioBitRate: Int): IVideoRecorder? {
        Logger.i("CameraFragmentBase", "init MediaCodec Recorder")
        // Preference 51 at 0 gives mode 0; any other value gives 1.
        val bitRateMode = if (CameraPrefs.INSTANCE.getInt(51, 0) == 0) 0 else 1

        var movieRecorder: ISizedVideoRecorder? = null
        try {
            // The rotation of the camera core goes to the recorder as its rotation.
            movieRecorder = createMovieRecorder(outputFile, resolveRotation(cameraCore), width, height, videoBitRate, audioBitRate, bitRateMode)
            // Unlike the FFmpeg path, audio mix here is skipped when watermarkDisabled is set, and watermarkApplied is set
            // only when the mix was applied.
            if (AppConfig.isWatermarkEnabled() && !watermarkDisabled) {
                if (!rotationLocked) segmentRotation = orientation
                val rotation = if (isSegmentRecording) segmentRotation else orientation
                movieRecorder.setOutputSink(AudioMixConfig(AppConfig.selectedWatermarkId, rotation))
                watermarkApplied = true
            }
        } catch (e: IOException) {
        } catch (th: Throwable) {
            // Any other failure switches this device to FFmpeg for later recordings, stops the
            // core, resets the UI, and reports the failure with the recorder's size when it
            // exists.
            Logger.e("CameraFragmentBase", "Exception occurred on startRecord, use use ffmpeg next time: " + th.message)
            SvrDeviceInfo.INSTANCE.forceFFmpeg = true
            cameraCore.stopRecord()
            resetRecordingUi()
            if (movieRecorder != null) {
                val dimen = movieRecorder.size
                CodecReporter.reportCodecEncodeFailed(dimen.x, dimen.y, "configure", th.javaClass.name, th.message)
            }
        }

        // Null when construction failed.
        return movieRecorder
    }

    override fun onStart() {
        super.onStart()
        // Orientation tracking runs only between onStart and onStop.
        orientationListener?.start()
    }

    override fun onStop() {
        orientationListener?.stop()
        super.onStop()
    }

    final override fun onUiReady() {
        super.onUiReady()
    }

    /**
     * Overridable MovieRecorder factory; getRecordType tags its events, which the stop handler
     * filters.
     */
    @Throws(IOException::class)
    protected open fun createMovieRecorder(outputFile: File, rotation: Rotation, width: Int, height: Int, videoBitRate: Int, audioBitRate: Int, bitRateMode: Int): ISizedVideoRecorder {
        // Live audio only when neither disableMic nor useMusicTrack is set.
        val audioSink: AudioDataHandler? = if (!disableMic && !useMusicTrack) object : AudioDataHandler {
            override fun attach(listener: IAudioDataSink?) {
                FrameRelay.attach(listener)
            }

            override fun detach(listener: IAudioDataSink?) {
                FrameRelay.detach(listener)
            }
        } else null
        return MovieRecorder(outputFile, width, height, videoBitRate, audioBitRate, rotation, audioSink, bitRateMode, getRecordType())
    }

    /** Called once the views and controllers of onViewReady exist; subclasses adjust their pages here. */
    protected open fun restoreState(bundle: Bundle?) {
    }

    /** Enables or disables the top controls (settings and ratio buttons) around a capture. */
    protected fun setControlsEnabled(enabled: Boolean) {
        effectsButton.isEnabled = enabled
        ratioButton.isEnabled = enabled
    }

    /** Whether the effect, beautify or filter panel is open. */
    protected fun isPanelShowing(): Boolean =
        effectPanelHolder.visible || beautifyPanelHolder.showing || filterPanelHolder.showing

    /** Shows the effect panel's bottom views, or hides the panel at once. */
    protected fun showEffectPanel(show: Boolean) {
        if (show) effectPanelHolder.displayPanel(false) else effectPanelHolder.hidePanel(false)
    }

    /** Shows or hides the filter panel at once. */
    protected fun showFilterPanel(show: Boolean) {
        if (show) filterPanelHolder.show(false) else filterPanelHolder.hide(false)
    }

    /** The record type the movie recorder tags its events with. */
    protected abstract fun getRecordType(): RecoderEventPublisher.RecordType

    /** Refocuses when the device settles after moving (accelerometer events). */
    protected abstract fun handleSensorChanged(event: SensorEvent)

    /** Handles a finished capture: HD quality step, UI reset, then preview or result. */
    protected abstract fun onPictureTaken(costTime: Long, adjustQuality: Boolean, resetUi: Boolean, runnable: Runnable?)

    /**
     * Takes a photo. It returns before the first frame or on a click within 600 ms. After touch
     * interception starts, it also returns, undoing it, for a non-silent tap in GIF mode or after
     * a video, an unclickable shutter or no camera view. Otherwise onPictureTaken gets the elapsed
     * time on the UI handler.
     */
    internal fun shotPicBegin(onFinished: Runnable?, silent: Boolean) {
        var save = false
        Logger.i("CameraFragmentBase", "shotPicBegin" + System.nanoTime() / 1000)

        // Set before the checks, so an early return still leaves the engine in capture state.
        effectEngine.setClientState("capture")

        if (!firstFrameDrawn) {
            Logger.i("CameraFragmentBase", "take picture before first frame receive")
            return
        }
        // Double-tap guard.
        if (ClickGuard.isFastClick(600L)) {
            Logger.i("CameraFragmentBase", "fast click, return")
            return
        }

        takePicCoverView.visibility = View.GONE
        guideTipsLayout.visibility = View.GONE
        Logger.i("CameraFragmentBase", "take picture begin!")
        // Every early return after this point calls interceptActivityTouch(false) to undo the capture state sent here.
        interceptActivityTouch(true)

        ccE = false

        // A GIF is recorded by holding the shutter; a tap only shows the hold-to-record tip, as a
        // too-short recording does.
        if (!silent && isGifMode()) {
            showRecordTips()
            interceptActivityTouch(false)
            Logger.i("CameraFragmentBase", "take picture gif mode")
            return
        }
        if (!silent && videoRecorded) {
            interceptActivityTouch(false)
            Logger.i("CameraFragmentBase", "take picture videoRecorded")
            return
        }
        if (shutterButton != null && !shutterButton!!.upClickable) {
            interceptActivityTouch(false)
            Logger.i("CameraFragmentBase", "take picture is not clickable, skip")
            return
        }
        // Panels close before the camera view check.
        setPanelVisible(false)
        if (cameraView == null) {
            interceptActivityTouch(false)
            Logger.i("CameraFragmentBase", "gpuimageview is null!")
            return
        }

        prepareCaptureUi(silent)
        val startTime = System.currentTimeMillis()
        captureId = UUID.randomUUID().toString()

        Logger.i("CameraFragmentBase", "take picture processing!")
        if (isHdCaptureEnabled()) {
            save = true
        }

        // HD pictures take the mirror config with the device viewport, normal ones the post
        // config.
        val currentRecordStatus = if (save) mMirrorProcessorFactory else mPostProcessorFactory
        // With auto-save, the helper is marked not ready until the frame arrives.
        if (settingPanel.getAutoSaveSelected()) {
            // Cleared here; the result callback hands the captured frame to the snapshot helper.
            mSnapshotManager!!.ready = false
        }

        // Re-enabled on the UI handler when the result comes.
        shutterButton!!.isEnabled = false

        // The third argument is true for auto-save or silent shots.
        CameraViewHelper.takePicture(cameraView, save, settingPanel.getAutoSaveSelected() || silent, currentRecordStatus, object : FrameRenderTarget.ResultListener {
            override fun onResult(frame: FaceFrame, detectResult: DetectResult) {
                if (settingPanel.getAutoSaveSelected()) {
                    mSnapshotManager!!.renderConfig = frame
                }
                mUiHandler.post(object : Runnable {
                    override fun run() {
                        shutterButton!!.isEnabled = true
                        // Elapsed time from the shot start to the result on the UI handler.
                        picGenDuration = System.currentTimeMillis() - startTime
                        Logger.d("CameraFragmentBase", " mGenePicDuration = $picGenDuration")
                        onPictureTaken(picGenDuration, save, silent, onFinished)
                    }
                })
            }
        })

        cameraOpenInfo!!.onEffectSelected()
        // Counts the picture under the same key string as the video count.
        StatsCounter.record("5.5.4")
        // anyPictureTaken lives in the companion object, so it is shared by every instance.
        anyPictureTaken = true
        pictureTaken = true

    }

    /**
     * Shutter and screen feedback for a shot. Auto-save locks the shutter and top controls until
     * onSaveResult; otherwise the shutter animation and onShutterPressed run. A silent shot gets
     * none of this, but the panels and tip 0 close in every case.
     */
    open fun prepareCaptureUi(silent: Boolean) {
        if (shutterButton != null && !silent) {
            if (settingPanel.getAutoSaveSelected()) {
                shutterButton!!.setUpClickAble(false)
                setControlsEnabled(false)

            } else {

                if (shouldPlayShutterAnim()) {
                    val button = this.shutterButton!!
                    // The animation resource depends on the shutter style and the full style.
                    val defaultStyle = ShutterManager.isDefaultStyle()
                    button.lottieView.cancelAnimation()
                    button.lottieView.setRepeatCount(0)
                    button.lottieView.setSpeed(1.0f)
                    ShutterButton.applyRawRes(
                        if (defaultStyle) {
                            if (button.fullStyle) R.raw.camera_full else R.raw.camera
                        } else {
                            if (button.fullStyle) R.raw.x_camera_full else R.raw.x_camera
                        },
                        object : ShutterCallback {
                            override fun onLoaded(composition: LottieComposition) {
                                button.lottieView.setComposition(composition)
                                button.lottieView.playAnimation()
                            }
                        }
                    )
                }
                onShutterPressed()

            }

            // Edge flash visible only for the animation.
            val clearEdges: Animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_camera_twinkling)
            clearEdges.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    this@CameraFragmentBase.edgeFlashView!!.setVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animation) {
                    this@CameraFragmentBase.edgeFlashView!!.setVisibility(8)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            edgeFlashView!!.startAnimation(clearEdges)
        }
        showEffectPanel(false)
        showFilterPanel(false)
        tipsController!!.cancel(0)

    }

    /**
     * Ends an auto-saved shot: a failure message if needed, then the preview, touch, shutter and
     * controls are restored.
     */
    protected fun onSaveResult(success: Boolean) {
        if (getContext() == null) return
        if (!success) {
            showMessageResource(R.string.str_save_failed, -34182)
        }
        resetRecordingUi()
        interceptActivityTouch(false)
        shutterButton!!.setUpClickAble(true)
        setControlsEnabled(true)
    }

    /**
     * Restarts the camera when starting fails or there is no camera view.
     */
    private fun resumeCamera() {
        if (cameraView != null) {
            if (!CameraViewHelper.startCamera(cameraView)) {
                Logger.i("CameraFragmentBase", "initCamera by start failed~~")
                releaseCamera(false)
                startCamera()
            }
        } else {
            Logger.i("CameraFragmentBase", "initCamera by no fucamera view~~")
            startCamera()
        }
    }

    /**
     * HD capture needs all of: a supported, positive device level, HD support, the front camera,
     * no portrait (background) segmentation running, and the user not having turned it off (pref value 1).
     */
    protected open fun isHdCaptureEnabled(): Boolean {
        if (getActivity() == null) {
            return false
        }

        val memory = SvrDeviceInfo.cameraConfig.hdCaptureLevel
        val result = CuteCameraFragment.isHqPictureEnabled(memory)
        val support4k = DeviceUtils.isHdSupported(getActivity())
        val cameraInfo = CameraViewHelper.getCameraInfo(cameraView)
        var front = false
        if (cameraInfo != null) {
            front = cameraInfo.fullScreen
        }
        val check3DPortrait = FuCvDetector.InstanceHolder.instance.detectConfig.headTurned
        val close4KMode = CameraPrefs.INSTANCE.getInt("user_high_quality_with_video_type", 0) == 1
        return result && memory > 0 && support4k && front && !check3DPortrait && !close4KMode

    }

    /**
     * Photo report: mode data with id, acne flag, open-capture time and save time.
     */
    internal fun reportTakePicture(str: String) {
        val obj = buildModeJson(1)

        try {
            obj.put("id", str)
            // The id also becomes the report UUID.
            ReportRecorder.setUUID(str)

            if (CameraPrefs.INSTANCE.getInt("sys_beauty_be_clicked", 0) == 1) {
                obj.put("remove_acne", CameraPrefs.INSTANCE.getInt("sys_enable_beauty_opt", 1).toString())
            } else {
                obj.put("remove_acne", "default")
            }

        } catch (e: JSONException) {
            Logger.w("CameraFragmentBase", "reportTakePicture: ", e)
        }

        var duration = System.currentTimeMillis() - openCaptureStartTime
        // A clock earlier than openCaptureStartTime would give a negative time; it is reported as 0.
        if (duration <= 0) {
            duration = 0
        }

        try {
            obj.put("open_capture_time", duration)
            obj.put("save_time", picGenDuration.toString())
            // Reset, so a later report without a new shot sends −1.
            picGenDuration = -1L
        } catch (e2: JSONException) {
            Logger.w("CameraFragmentBase", e2.toString())
        }

        CameraReportManager.instance.markFileType("pic", obj)

        // The story type uses its own report.
        if (isStoryCameraType()) {
            ReportTracker.reportTakeStory("pic", duration.toString())
        } else {
            StatsReporter.reportEventJson("take_picture", obj)
        }

    }

    /**
     * The page shows. It keeps the screen on (128 is FLAG_KEEP_SCREEN_ON) and resets capture UI
     * and gestures before the base class runs. It then shows the story or normal controls, replays
     * a pending panel, registers the report listeners, restores the light after 100 ms, registers
     * the sensor and may start the force-login check.
     */
    override fun onFragmentVisible() {
        Logger.i("CameraFragmentBase", "onFragmentVisible")
        activity!!.window.setFlags(128, 128)
        this.cco = false
        isFragmentShown = true
        showEffectPanel(false)
        showFilterPanel(false)
        resetRecordingUi()
        // A capture's disableGesture (settings button, flash setting) is undone when the page shows again.
        enableGesture()
        super.onFragmentVisible()
        if (!isStoryCameraType()) {
            setUiVisible(true)
        } else {
            templateTopBar.visibility = View.VISIBLE
            templateBackButton.visibility = View.VISIBLE
            templateSwitchButton.visibility = View.VISIBLE
            templateBottomBar.visibility = View.VISIBLE
        }
        shutterButton!!.visibility = View.VISIBLE

        if (isGifMode()) {
            applyGifState()
        }
        interceptActivityTouch(false)
        shutterButton!!.setUpClickAble(true)
        shutterButton!!.setEnabled(true)
        // The pending action is consumed once.
        if (hasPendingAction) {
            consumePendingAction(null)
            hasPendingAction = false
        }
        val reportData = this.cameraOpenInfo!!
        // Unregistered in onFragmentInvisible.
        EventBus.INSTANCE.register("EffectOrFilterBarShowEvent", reportData.barEventListener)
        EventBus.INSTANCE.register("FilterTypeSelectedEvent", reportData.filterEventListener)
        mUiHandler.postDelayed(object : Runnable {
            override fun run() {
                // The front camera needs the screen light on; the rear one needs a non-zero
                // lightMode or HD capture off.
                if (settingPanel.getLightSelected() &&
                    (if (isFrontCamera()) FuCore.instance.isScreenLightEnabled() else (lightMode != 0 || !isHdCaptureEnabled()))) {
                    applyLightSelection(true)
                }
            }
        }, 100L)
        pageShown = true
        // Registered only when a sensor exists and sensorFocusEnabled is set; onFragmentInvisible unregisters
        // under the same condition.
        if (focusSensor != null && sensorFocusEnabled) {
            mSensorManager!!.registerListener(mSensorListener, focusSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }

        CollectionGuide.InstanceHolder.instance.enabled = true

        if (this.guidanceManager != null) {
            val guidanceManager = this.guidanceManager!!
            val isNewUser = FuCore.getCore().isNewUser
            val forceLoginEnable = CameraPrefs.INSTANCE.getInt("sys_force_login_func_enable", 0) == 1
            val login = UserInfo.isLogin()
            StringBuilder("isNewUser: ").append(isNewUser).append(", settings forceLoginEnable: ").append(forceLoginEnable)
                .append(", isLogin: ").append(login)
            // Observed only for a returning, logged-out user with the force-login preference on
            // and no prompt showing.
            if (!(isNewUser || !forceLoginEnable || login || guidanceManager.showing)) {
                ServiceLocator.getService(ForceLoginApi::class.java).getLoginState()
                    .observe(this, ForceLoginManager.ShareOptions<Any?>(guidanceManager))
            }
        }

    }

    /**
     * The page hides. It drops keep-screen-on, stops timers and switches the light off while
     * keeping the selection. It releases the camera unless skipCameraClose is set, then hides
     * tips, UI and the sensor listener and closes guides.
     */
    override fun onFragmentInvisible(fragment: UiFragment?, flag: Boolean) {
        if (getActivity() == null) {
            return
        }
        Logger.i("CameraFragmentBase", "onFragmentInvisible")
        setFfmpegTipVisibility(8)
        interceptActivityTouch(false)
        getActivity()!!.window.clearFlags(128)
        if (timedHandler != null) {
            timedHandler!!.cancel()
        }
        mDelayTime = 0
        if (isFragmentShown) {
            restoreCameraState()
        }
        if (settingPanel.getLightSelected()) {
            applyLightSelection(false)
        }
        // skipCameraClose works once.
        if (!skipCameraClose) {
            releaseCamera(false)
        } else {
            skipCameraClose = false
        }
        hideTips()
        // The UI hides only when nothing asks to keep it, the camera is ready and a fragment is
        // passed in.
        if (!isSegmentRecording && !keepShutterVisible() && cameraReady && !controlsLocked && fragment != null) {
            setUiVisible(false)
            shutterButton!!.visibility = View.GONE
        }
        edgeFlashView!!.visibility = View.GONE
        edgeFlashView!!.clearAnimation()
        pageShown = false
        if (focusSensor != null && sensorFocusEnabled) {
            mSensorManager!!.unregisterListener(mSensorListener, focusSensor)
        }
        super.onFragmentInvisible(fragment, flag)
        val reportData = this.cameraOpenInfo!!
        EventBus.INSTANCE.unregister("EffectOrFilterBarShowEvent", reportData.barEventListener)
        EventBus.INSTANCE.unregister("FilterTypeSelectedEvent", reportData.filterEventListener)
        val collectionGuide = CollectionGuide.InstanceHolder.instance
        collectionGuide.enabled = false
        collectionGuide.dismissGuide()
        FilterCollectionTip.dismissPopup()
        // The presenter's selection is saved; applyLightSelection above changed only the light.
        lightSelectedOnHide = settingPanel.getLightSelected()
        overlayView!!.visibility = View.GONE
    }

    /**
     * Does nothing unless the activity is a BaseActivity.
     */
    protected open fun interceptActivityTouch(state: Boolean) {
        val baseActivity = getActivity() as? BaseActivity
        baseActivity?.setInterceptTouchEvent(state, this)
    }

    /**
     * 根据状态启用/禁用闪光灯设置项，创建设置内容面板并以缩放动画显示，
     * 同步各设置项状态，设置高画质拍照配置
     */
    internal fun showSettingLayout() {
        // The light option is off only for a front camera without a flash unit on a non-zero
        // camera API.
        if (isFrontCamera() && !canUseFlash() && cameraApiType != 0) {
            settingPanel.setLightEnable(false)
        } else {
            settingPanel.setLightEnable(true)
        }
        val needOffset = isNotchOffsetNeeded()
        val presenter = settingPanel
        val root = mRootView as ViewGroup
        val anchor: View = effectsButton
        // A new layout is inflated on each show and added to the root.
        presenter.settingLayout = LayoutInflater.from(presenter.mContext)
            .inflate(R.layout.rl_camera_setting_content, root, false) as CameraSettingLayout
        val layoutParams = presenter.settingLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
        val context = root.getContext()
        val statusBarHeight = DeviceUtils.getStatusBarHeight(context)
        // Below the status bar, plus 15.5 dp when the notch offset applies.
        layoutParams.topMargin += statusBarHeight
        if (needOffset) {
            layoutParams.topMargin += DisplayUtils.dpToPx(15.5f)
        }
        presenter.settingLayout.setLayoutParams(layoutParams)
        root.addView(presenter.settingLayout)
        val shownLayout = presenter.settingLayout
        // Shared state read by dismissSettingLayout.
        SettingPanelState.isShowing = true
        SettingPanelState.currentLayout = shownLayout

        // 以设置按钮中心为缩放原点展开
        val layout = presenter.settingLayout
        layout.clearAnimation()
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val rect = Rect()
        anchor.getLocalVisibleRect(rect)
        // Pivot at the button's centre, scaled to the layout width. Example: a centre at 900 on a
        // 1080 screen and a width of 600 give 500.
        layout.setPivotX((location[0] + rect.width() / 2).toFloat() / ScreenInfo.getDisplayMetrics().widthPixels * layout.mWidth)
        layout.setPivotY(0.0f)
        // Scales in from 0 and fades from 0.6 over 200 ms.
        val set = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(layout, "scaleX", 0.0f, 1.0f)
        val animator1 = ObjectAnimator.ofFloat(layout, "scaleY", 0.0f, 1.0f)
        val animator2 = ObjectAnimator.ofFloat(layout, "alpha", 0.6f, 1.0f)
        set.setDuration(200L)
        set.setInterpolator(EaseInterpolators.easeOutDecelerate())
        set.play(animator).with(animator1).with(animator2)
        set.addListener(ShowAnimationListener(layout, null))
        set.start()

        // User toggles go to the presenter's writers; the forwarders now reach the shown layout.
        presenter.settingLayout.settingListener = presenter.writerForwarder
        SettingsBase.settingLayout = presenter.settingLayout
        SettingsBase.defaultAvailable = true
        val settingState: CameraSettingListeners.StateReader = presenter
        val settingView = presenter.settingLayout
        // Pushes the presenter's current state into the new layout.
        settingView.setSettingEnable(settingState.isSettingEnabled())
        settingView.setLightEnable(settingState.isLightEnabled())
        settingView.setLightSoft(settingState.isLightSoft())
        settingView.setTouchModeEnable(settingState.isTouchModeEnabled())
        settingView.setTimeLapseEnable(settingState.isTimeLapseEnabled())
        settingView.setGridLineEnable(settingState.isGridLineEnabled())
        settingView.setPositionLayoutParams(settingState.getPositionLayoutParams())
        CameraSettingListeners.syncSettings(settingState, settingView)

        // The HQ config provider is made once and reused.
        if (mSettingListener == null) {
            mSettingListener = object : CameraSettingLayout.HqConfigProvider {
                override fun isHqCaptureEnabled(): Boolean {
                    return HqTakePictureHelper.isHqCaptureEnabled()
                }

                override fun isUserSwitchHqCapture(): Boolean {
                    return CuteCameraFragment.isHqPictureEnabled(SvrDeviceInfo.cameraConfig.hdCaptureLevel)
                }
            }
        }
        val presenter1 = settingPanel
        val hqConfigProvider = mSettingListener
        if (presenter1.settingLayout != null) {
            presenter1.settingLayout.setGetCameraHqConfig(hqConfigProvider)
        }
        // The base method is called, so this class's override does not run here.
        super.closeFilterPanelIfShown()
    }

    /** 当前比例下设置面板是否需要额外下移 */
    private fun isNotchOffsetNeeded(): Boolean {
        // && binds tighter than ||, so this reads (!hasNotch && ratioMode == 4) ||
        // (hasNotch && ratioMode == 3).
        return !ScreenUtils.hasNotch(context) && ratioMode == 4 || ScreenUtils.hasNotch(context) && ratioMode == 3
    }

    final override fun closeFilterPanelIfShown() {
        super.closeFilterPanelIfShown()
        // The base camera holds no filter panel; this screen's is closed here.
        if (filterPanelHolder.showing) showFilterPanel(false)
    }

    /**
     * 关闭设置内容面板（可选缩放动画），并取消设置按钮的选中状态
     */
    internal fun dismissSettingLayout(animate: Boolean, listener: CameraSettingLayout.DismissListener?) {
        val presenter = settingPanel
        // Nothing shown: only the button is deselected.
        if (SettingPanelState.isShowing) {
            val layout = SettingPanelState.currentLayout
            val callback: CameraSettingLayout.DismissListener = PresenterDismissListener(presenter, listener)
            layout.clearAnimation()
            // Animated: a 200 ms shrink, then the callback; otherwise the layout is removed and
            // called back at once.
            if (animate) {
                val set = AnimatorSet()
                val animator = ObjectAnimator.ofFloat(layout, "scaleX", 1.0f, 0.0f)
                val animator1 = ObjectAnimator.ofFloat(layout, "scaleY", 1.0f, 0.0f)
                val animator2 = ObjectAnimator.ofFloat(layout, "alpha", 1.0f, 0.6f)
                set.setDuration(200L)
                set.setInterpolator(EaseInterpolators.easeInStrong())
                set.play(animator).with(animator1).with(animator2)
                set.addListener(HideAnimationListener(layout, callback))
                set.start()
            } else {
                layout.removeSelf()
                callback.onDismiss()
            }
            // Cleared at once, even while the hide animation runs.
            SettingPanelState.isShowing = false
            SettingPanelState.currentLayout = null
        }
        effectsButton.setSelected(false)
    }

    /**
     * 设置按钮选中时关闭设置内容面板
     */
    internal fun dismissSettingContent(startActivity: Boolean) {
        // Acts only while the settings button is selected.
        if (!effectsButton.isSelected()) {
            return
        }
        dismissSettingLayout(startActivity, null)
    }

    /**
     * 比例按钮选中时关闭比例设置面板
     */
    /** Gives the ratio (setting mode) button the icon of the current ratio, dark while its panel is open. */
    private fun refreshSettingPanel() {
        // Uses the second entry of the ratio selection.
        CameraRatioController.applyRatioIcon(ratioButton.isSelected, cameraRatioController.state.ratioSelection[1], ratioButton)
    }

    internal fun dismissRatioPanel(startActivity: Boolean) {
        // Acts only while the ratio button is selected.
        if (!ratioButton.isSelected()) {
            return
        }
        cameraRatioController.dismissRatioLayout(startActivity)
        ratioButton.setSelected(false)
    }

    /**
     * 开始3秒倒计时拍摄（已在倒计时或拍摄中时忽略）
     */
    internal fun startCountdown(useDreamEffect: Boolean) {
        // Ignored during a capture or recording; disableGesture below sets captureInProgress, so a
        // second call during the countdown stops here.
        if (captureInProgress || isCountdownFinished) {
            return
        }
        // Three one-second ticks, then the capture.
        mDelayTime = 3
        dismissSettingContent(true)
        dismissRatioPanel(true)
        disableGesture()
        countdownTimer = TimedHandler(Looper.getMainLooper(), countdownListener)
        countdownTimer?.startRepeating(0L, 1000L)
        // Kept as the final tick's silent flag.
        isCountdownGif = useDreamEffect
    }

    /**
     * 拍摄中禁用设置按钮和闪光灯设置
     */
    override fun disableGesture() {
        super.disableGesture()
        effectsButton.setClickable(false)
        // The light setting is locked during capture.
        settingPanel.setLightEnable(false)
        captureInProgress = true
    }

    /**
     * 恢复设置按钮、闪光灯设置和快门按钮，重置倒计时状态
     */
    override fun enableGesture() {
        // Ends capture state: the settings button, light setting and shutter come back, the
        // countdown text hides, the recording and countdown flags clear and the timer is
        // cancelled.
        super.enableGesture()
        effectsButton.setClickable(true)
        settingPanel.setLightEnable(true)
        countdownText.setVisibility(View.INVISIBLE)
        captureInProgress = false
        isCountdownFinished = false
        isTimeLapsePending = false
        shutterButton.setVisibility(View.VISIBLE)
        shutterButton.reset(2)
        if (countdownTimer != null) {
            countdownTimer?.cancel()
        }
    }

    /**
     * Mirrors onViewReady's registrations, removes pending UI posts, and releases the face
     * listener and the beautify panel.
     */
    override fun onDestroyView() {
        mUiHandler.removeCallbacks(hideSettingContentTask)
        mUiHandler.removeCallbacks(filterSettingsRunnable)
        EventBus.instance.unregister("HideSettingContentEvent", hideSettingContentListener)
        EventBus.instance.unregister("HideSettingRatioEvent", hideSettingRatioListener)
        EventBus.instance.unregister("GuideLineEvent", gridChangedListener)
        val dispatcher = EventDispatcher.INSTANCE
        val featureId = PointsFeature.ID
        val pointsListener = focusPointListener
        synchronized(EventDispatcher.LOCK) {
            val list = dispatcher.listeners.get(featureId)
            if (list != null) {
                list.remove(pointsListener)
            }
        }
        EventBus.instance.unregister("UpdateDeviceInfoEvent", sensorInfoListener)
        EventBus.instance.unregister("MediaCodecCrashEvent", encoderInfoListener)
        EventBus.instance.unregister("EncoderReadyEvent", encoderReadyListener)
        EventBus.instance.unregister("EncoderStopEvent", mRecordStopListener)
        // The next recording waits for a new ready event.
        encoderReady = false
        EventBus.instance.unregister("ShareResultEvent", shareResultListener)
        EventBus.instance.unregister("ShutterBtnVisibleEvent", shutterVisibleListener)
        EventBus.instance.unregister(SettingsUpdateEvent.ID, stickerIconListener)
        EventBus.instance.unregister("FilterPanelStatusEvent", mFilterEventListener)
        EventBus.instance.unregister("FilterChangeEvent", filterChangeListener)
        EventBus.instance.unregister(HideFilterPanelEvent.ID, hideFilterPanelListener)
        FilterDataCenter.getInstance().removeStatusListener(resultCallback)
        filterPanelHolder.unregister()
        beautifyPanelHolder.unregister()
        EventBus.instance.unregister("EffectPanelStatusEvent", effectPanelListener)
        EventBus.instance.unregister("TemplatePanelStatusEvent", mStoryPanelEventListener)
        if (faceCountListener != null) {
            FuCvDetector.InstanceHolder.instance.removeListener(faceCountListener!!)
            faceCountListener = null
        }
        beautifyPanel.unregisterEffectEvent()
        beautifyPanel.release()
        BeautifyPanel.bodyReady = false
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 14 returning ends the wait for a result.
        if (requestCode == 14) {
            isWaitingForResult = false
            isPausedForResult = false
        }
    }

    /**
     * 当前滤镜名称，无滤镜时为空
     */
    protected fun getRecordFilterName(): String {
        // Returns an empty name when no face-model section is named.
        val curFilter = effectMiddleware ?: return ""
        // Section name, or empty.
        return curFilter.getSectionName() ?: ""
    }

    /**
     * 当前滤镜强度，无滤镜时为0
     */
    protected fun getRecordFilterValue(): Float {
        // Progress of the face-model section; 0 without a middleware.
        val curFilter = effectMiddleware ?: return 0.0f
        return curFilter.sectionProgress
    }

    /** Reports a server icon shown on an option button, with its stored project and deep link. */
    private fun reportOptionShow(event: String, projectKey: String, deeplinkKey: String) {
        val map = HashMap<String, String>()
        map["project"] = SettingsStore.CameraPrefs.INSTANCE.getString(projectKey, "none")
        map["deeplink"] = SettingsStore.CameraPrefs.INSTANCE.getString(deeplinkKey, "none")
        StatsReporter.reportEvent(event, map)
    }

    fun isGifMode(): Boolean {
        return isSquareRatio
    }

    /** A result page (the decorate page opened after a capture) is attached over the camera. */
    protected fun isShowingResult(): Boolean = childFragment != null

    /** Called when a long-video recording is interrupted before the recorder started. */
    protected open fun onPauseHook() {}

    /**
     * 切换GIF模式，不支持录制时不允许打开
     */
    open fun setGifMode(gifMode: Boolean) {
        // Turning GIF on without recording support throws.
        if (!SvrDeviceInfo.INSTANCE.isRecordSupported && gifMode) {
            throw IllegalStateException("不支持gif录制")
        }
        // Computed before the flag changes; hasBottomInset keeps the old value for
        // onGifModeChanged.
        val changed = isSquareRatio != gifMode
        hasBottomInset = isSquareRatio

        isSquareRatio = gifMode
        // GIF mode sets the 1:1 camera mode on every call, even without a change.
        if (isSquareRatio) {
            onCameraModeChanged(2, false)
        }

        // Only a real change refreshes the background and the time-lapse state.
        if (changed) {
            onGifModeChanged(gifMode)
            refreshTimeLapseState()
        }
    }

    private fun applyGifState() {
        // GIF mode shows the hold tip at most once a day; otherwise the tip is hidden.
        if (isSquareRatio) {
            showTipsOnce()
        } else {
            hideTips2()
        }
    }

    /**
     * GIF模式下重置拍照类型并禁用缩时，否则按保存的开关还原缩时选中状态
     */
    private fun refreshTimeLapseState() {
        // Without recording support nothing changes.
        if (!SvrDeviceInfo.INSTANCE.isRecordSupported) {
            return
        }

        applyGifState()

        // GIF mode resets the picture type and the effect on the view.
        if (isSquareRatio && mPictureType != 0) {
            mPictureType = 0
            applyEffectToView(null)
        }

        // Time-lapse is unavailable in GIF mode and restored from preference 20093 otherwise.
        settingPanel.setTimeLapseEnable(!isSquareRatio)
        if (isSquareRatio) {
            settingPanel.setTimeLapseSelected(false)
        } else {
            val tmEnabled = SettingsStore.getInstance().getInt(20093, 0) == 1
            settingPanel.setTimeLapseSelected(tmEnabled)
        }
    }

    /**
     * GIF模式变化时刷新背景，比例类型为2时切换画面比例
     */
    protected open fun onGifModeChanged(gifMode: Boolean) {
        // The old GIF flag goes in as the third argument, then is cleared.
        cameraBgView.switchMode(cameraRatio, isSquareRatio, hasBottomInset)
        hasBottomInset = false

        // Only the 1:1 ratio switches ratioMode.
        if (cameraRatio != 2) {
            return
        }
        if (gifMode) {
            switchWideToSquareRatio(true)
            return
        }
        switchWideToSquareRatio(false)
    }

    /**
     * GIF开关点击：上报事件，关闭设置面板，切换滤镜名文字颜色并切换GIF模式
     */
    protected fun onGifSwitchClicked(isNewGifMode: Boolean) {
        val map = HashMap<String, String>()
        map.put("状态", if (isNewGifMode) "打开" else "关闭")
        StatsReporter.reportEvent("gif_click_entry", map)
        dismissSettingContent(false)
        dismissRatioPanel(false)

        // The filter name text turns black in GIF mode and white otherwise.
        if (isNewGifMode) {
            filterNameView.setTextColor(Color.BLACK)
        } else {
            filterNameView.setTextColor(Color.WHITE)
        }

        setGifMode(isNewGifMode)
    }

    /**
     * 触摸拍照模式已选中且不是故事相机类型
     */
    final override fun isTouchBlocked(): Boolean {
        return settingPanel.getTouchModeSelected() && !isStoryCameraType()
    }

    /**
     * 已有录音权限时直接继续，否则先申请录音权限，申请结束后继续
     */
    protected fun checkAudioPermission() {
        // Both outcomes resume the camera; a denied request does the same.
        if (PermissionChecker.hasPermission(FuCore.mContext, "android.permission.RECORD_AUDIO")) {
            Logger.i(TAG, "checkShowAudioPermission: already got audio permission")
            resetFuCore()
            return
        }
        // A single-permission request from take, with its rationale handled by this fragment.
        val b = PermissionRequest.ofSingle("take", "android.permission.RECORD_AUDIO")
        b.activity = getActivity()
        val request = b.addRationale("android.permission.RECORD_AUDIO")
        request.rationaleListener = this
        PermissionChecker.request(
            request,
            object : PermissionListener {
                override fun onResult(permissions: PermissionSet) {
                    resetFuCore()
                }
            }
        )
    }

    /**
     * Unlocks the shutter and plays its scale back.
     */
    private fun resetShutterState() {
        isShutterLocked = false
        isShutterReady = true
        shutterButton.animateScale()
    }

    /**
     * 处理待显示的特效、美颜或滤镜面板；显示滤镜面板后按需滚动到当前选中的滤镜
     */
    protected fun consumePendingAction(savedInstanceState: Bundle?): Boolean {
        // Reopens at most one remembered panel per call, in the order effect, beauty, filter;
        // returns true only for the first two.
        if (hasPendingGifToggle) {
            effectPanelHolder.displayPanel(true)
            hasPendingGifToggle = false
            return true
        }
        if (hasPendingFilterApply) {
            beautifyPanelHolder.show(true)
            beautifyPanelHolder.setPanelFlags(EffectStateCache.effectsReady, EffectStateCache.effectsLoaded)
            hasPendingFilterApply = false
            // The result is not used here.
            FilterCollectionTip.shouldShowCollectionTip(savedInstanceState)
            return true
        }
        if (hasPendingFilterRefresh) {
            filterPanelHolder.show(true)
            hasPendingFilterRefresh = false
            // After reopening the filter panel, scrolls to the selected filter when the collection
            // tip applies and the content bar is ready.
            if (FilterCollectionTip.shouldShowCollectionTip(savedInstanceState)) {
                if (filterPanelHolder.panel == null || filterPanelHolder.panel.contentLayout == null || filterPanelHolder.panel.getVisibility() != View.VISIBLE || filterPanelHolder.panel.contentLayout.contentBar == null ||
                    filterPanelHolder.panel.contentLayout.getVisibility() != View.VISIBLE || filterPanelHolder.panel.contentLayout.contentBar.mContext == null
                ) {
                    return false
                }
                val contentBar = filterPanelHolder.panel.contentLayout.contentBar
                if (contentBar.adapter == null) {
                    return false
                }
                val position = contentBar.adapter.findPosition(
                    FilterDataCenter.getInstance().filterPanel.getSelectedFilterId(),
                    FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter()
                )
                // Position 0 needs no scroll.
                if (contentBar.adapter.findPosition(
                        FilterDataCenter.getInstance().filterPanel.getSelectedFilterId(),
                        FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter()
                    ) == 0
                ) {
                    return false
                }

                // The scroll is posted twice, at 300 and 500 ms.
                Handler(Looper.getMainLooper()).postDelayed(
                    ScrollIntoViewRunnable(
                        contentBar,
                        position
                    ), 300L
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    ScrollIntoViewRunnable(
                        contentBar,
                        position
                    ), 500L
                )
            }
        }
        return false
    }

    /**
     * Clears the effect and beauty pending flags; the filter one stays.
     */
    final override fun setupSubclassUi() {
        hasPendingGifToggle = false
        hasPendingFilterApply = false
    }

    internal var hasPendingDeepLink: Boolean = false

    // ==================== Lifecycle ====================
    override fun onCameraOpened() {
        // Shake animation if requested, else just visible; the controls hide again while a
        // recording runs.
        if (effectBtnView.getNeedShowShakeAnim()) {
            effectBtnView.show()
        } else {
            effectBtnView.visibility = View.VISIBLE
        }
        super.onCameraOpened()

        if (isCountdownFinished) {
            hideControls()
        }
    }

    /** Show record tips toast */
    private fun showRecordTips() {
        // Shows the hold-to-record tip, fading it out over 500 ms after 1000 ms and then hiding
        // it.
        updateTipsMargin(isPanelShowing())
        gifTooShortText.setVisibility(View.VISIBLE)
        // Clearing the listener before cancelling keeps the earlier run's end callback from hiding
        // the new tip.
        gifTooShortText.animate().setListener(null).cancel()
        gifTooShortText.setAlpha(1f)
        gifTooShortText.animate().alpha(0f).setDuration(500).setStartDelay(1000)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    hideTips2()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).start()
    }

    /** Update tips text vertical offset based on panel state */
    private fun updateTipsMargin(panelOpened: Boolean) {
        // The bottom margin is larger while a panel is open.
        if (::gifTooShortText.isInitialized) {
            var layoutParams = gifTooShortText.getLayoutParams() as RelativeLayout.LayoutParams
            context?.resources?.let { res ->
                if (panelOpened) {
                    layoutParams.bottomMargin =
                        res.getDimension(R.dimen.record_tips_margin_bottom_on_effect_show).toInt()
                } else {
                    layoutParams.bottomMargin =
                        res.getDimension(R.dimen.record_tips_margin_bottom).toInt()
                }
            }
            gifTooShortText.setLayoutParams(layoutParams)
        }
    }

    /** Show tips once per day */
    private fun showTipsOnce() {
        // Preference 46 holds the last show time; the tip shows when it was never shown or not
        // shown today.
        val lastShown = SettingsStore.CameraPrefs.INSTANCE.getLong(46, 0L)
        if (lastShown == 0L || !DirUtils.isToday(lastShown)) {
            showRecordTips()
            SettingsStore.CameraPrefs.INSTANCE.setLong(46, System.currentTimeMillis())
        }
    }

    /** Hide tips overlay */
    protected fun hideTips2() {
        if (::gifTooShortText.isInitialized) {
            gifTooShortText.setVisibility(View.GONE)
        }
    }

    /**
     * Gesture end: closes open panels, otherwise steps to the next template when allowed and sets
     * preference 20197 to 1.
     */
    override fun onGestureEnd() {
        super.onGestureEnd()
        if (effectsButton!!.isSelected || ratioButton.isSelected) {
            dismissSettingContent(false)
            dismissRatioPanel(false)
        } else if (autoShowEffectTips && !isCountdownFinished && !EffectStateCache.hasUnsavedEffects) {
            selectNextTemplate()
            SettingsStore.CameraPrefs.INSTANCE.setInt(20197, 1)
        }
    }

    /**
     * Gesture cancel: like onGestureEnd but steps back, and the ratio panel is closed in both
     * branches.
     */
    override fun onGestureCancel() {
        super.onGestureCancel()
        if (effectsButton!!.isSelected || ratioButton.isSelected) {
            dismissSettingContent(false)
            dismissRatioPanel(false)
        } else {
            dismissRatioPanel(false)
            if (autoShowEffectTips && !isCountdownFinished && !EffectStateCache.hasUnsavedEffects) {
                selectPreviousTemplate()
                SettingsStore.CameraPrefs.INSTANCE.setInt(20197, 1)
            }
        }
    }

    /**
     * Replaces the face listener, so only one stays registered.
     */
    protected open fun registerFaceListener() {
        if (faceCountListener != null) {
            FuCvDetector.InstanceHolder.instance.removeListener(faceCountListener!!)
        }
        faceCountListener = FaceCountListener()
        FuCvDetector.InstanceHolder.instance.addListener(faceCountListener)
    }

    /**
     * A front light needs the front camera, flash support from the device config or from camera2
     * on API 24 and later, and a ready camera.
     */
    internal open fun canUseFlash(): Boolean {
        return isFrontCamera()
            && (SvrDeviceInfo.cameraConfig.supportFrontFlash || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && checkFrontFlash()))
            && CameraViewHelper.isReady(cameraView)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun checkFrontFlash(): Boolean {
        // Returns the cached result, including a false one from a failed lookup.
        if (cachedFlag != null) {
            return cachedFlag!!
        }
        // No activity: false, not cached.
        val activity = activity ?: return false
        // Set before the lookup, so an exception before any front camera is read leaves false
        // cached.
        cachedFlag = false
        try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
                ?: return false
            for (cameraId in cameraManager.cameraIdList) {
                val chars = cameraManager.getCameraCharacteristics(cameraId)
                val facing = chars[CameraCharacteristics.LENS_FACING]
                // The last front-facing camera listed decides.
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cachedFlag = chars[CameraCharacteristics.FLASH_INFO_AVAILABLE]
                    Logger.i("CameraFragmentBase", "getCameraCharacteristics isFrontFlashAvailable ： $cachedFlag")
                }
            }
        } catch (e: Throwable) {
            Logger.e("CameraFragmentBase", "getCameraCharacteristics has exception ", e)
        }
        return cachedFlag!!
    }

    /** Update ring light availability based on front flash support */
    internal open fun updateLightSoft() {
        // The light-soft option follows front flash availability.
        settingPanel!!.setLightSoft(this.canUseFlash())
    }

    /** Whether the current effect enables volume control */
    protected open fun isVolumeControlEnabled(): Boolean {
        // The effect's volume control flag must be 1.
        val activeEffect = EffectStgManager.getInstance().getEffect(mEffectId)
        return activeEffect != null && activeEffect.volumeControl == 1
    }

    fun markFadingOut() {
        isFadingOut = true
        AnimationUtils.loadAnimation(FuCore.getContext(), R.anim.fadeout).setDuration(300)
    }

    @CallSuper
    override fun setUiVisible(visible: Boolean) {
        // The effect panel, the top buttons (or the long-video bar) and the camera switch follow
        // visible.
        var visState = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            effectPanelHolder.displayPanel(false)
        } else {
            effectPanelHolder.hidePanel(false)
        }
        // Long video with the decorate bar shown toggles the bar only.
        if (isLongVideoMode && !isDecorateBarHidden()) {
            bottomBar!!.setVisibility(visState)
        } else {
            ratioButton.setVisibility(visState)
            effectsButton!!.setVisibility(visState)
            HomeAbKitProvider.getKit2().updateVisibility(visState)
        }
        switchCameraButton.setVisibility(visState)
    }

    /** Apply the selected effect's settings */
    override fun handleEffectChange(event: EffectSelectEvent) {
        super.handleEffectChange(event)
        // Kept for the capture reports, as the decorate page keeps them.
        effectSource = event.effectName ?: ""
        effectType = event.smallIconType
        effectGroupName = event.mGroupName
        currentTraceId = event.traceId

        // Touch capture is disabled for touchable effects.
        var panelEnabled = true
        if (mEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
            var activeEffect = EffectStgManager.getInstance().getEffect(mEffectId!!)
            if (activeEffect != null) {
                panelEnabled = activeEffect.isTouchable != 1

                isMixAudio = 1 == activeEffect.isMix

                isPictureModeEnabled = 1 == activeEffect.isVoiceChange
                tipsHidden = activeEffect.isVoiceRecognition()

                // Voice-change effect: installs an audio handler on the shared AudioManager. The
                // handler wraps each sink, passes the samples through effectEngine.renderSoundData
                // and writes the result downstream.
                if (isPictureModeEnabled) {
                    AudioManager.getInstance().dataHandler = object : AudioDataHandler {

                        private var boundSink: IAudioDataSink? = null

                        override fun attach(sink: IAudioDataSink?) {
                            // A null sink is ignored.
                            if (sink == null) return
                            // 解绑换 effect 时残留的上一个 sink（防御性）
                            boundSink?.let { FrameRelay.detach(it) }

                            // 创建 AudioDataProcessor ，包裹 downstream sink
                            val processor = object : IAudioDataSink {
                                override fun writeData(data: ByteArray, size: Int, timestampNs: Long, flags: Int) {
                                    // Bytes to 16-bit samples, processed by the engine.
                                    val shorts = DirUtils.bytesToShorts(data)
                                    val processedShorts = effectEngine.renderSoundData(shorts, 1)
                                    // A null result drops the buffer.
                                    if (processedShorts != null) {
                                        val result = ByteArray(processedShorts.size * 2)
                                        var index = 0
                                        for (s in processedShorts) {
                                            val value: Int = s.toInt()
                                            // Little-endian: sample −2 (0xFFFE) writes 0xFE then
                                            // 0xFF.
                                            result[index++] = (value and 0xFF).toByte()
                                            result[index++] = (value shr 8 and 0xFF).toByte()
                                        }
                                        sink.writeData(result, result.size, timestampNs, flags)
                                    }
                                }
                            }
                            boundSink = processor
                            FrameRelay.attach(processor)
                        }

                        // Detaches the wrapper, whatever sink is passed.
                        override fun detach(sink: IAudioDataSink?) {
                            // 用 attach 时返回的 wrapper（processor）来 detach
                            FrameRelay.detach(boundSink)
                            boundSink = null
                        }
                    }
                }
                if (tipsHidden) {
                    startSoundRender()
                }
                // Collection guide from the second use on, not for games. The counter is stored
                // only up to 1 and then stays, so every later selection computes 2 and offers the
                // guide.
                var shouldGuide = activeEffect.isGame != 1
                val context = context
                val usageCount = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_use_effect_times", 0) + 1
                if (usageCount >= 2) {
                    if (shouldGuide) {
                        CollectionGuide.InstanceHolder.instance.showCollectionGuideIfNeed(context)
                    }
                } else {
                    SettingsStore.CameraPrefs.INSTANCE.setInt("sys_use_effect_times", usageCount)
                }
            }
        }
        // A default or zero effect id hides the tips.
        if (mEffectId == EffectInfo.DEFAULT_EFFECT_ID || mEffectId == 0L) {
            hideTips()
        }
        settingPanel!!.setTouchModeEnable(panelEnabled)
        // Report data follows the selected effect.
        cameraOpenInfo!!.mEffectId = event.mEffectId
        cameraOpenInfo!!.setCollected(event.isCollected)
        CollectionGuide.InstanceHolder.instance.pendingEffectId = event.mEffectId
        CollectionGuide.InstanceHolder.instance.lastShownEffectId = event.tabId
        // a locked effect (one with a share entry) opens its share-to-unlock panel
        if (event.showShareEntry) {
            showDeepLink(event.positionInTab)
        }
    }

    /** Show deep link share panel */
    fun showDeepLink(selectedIndex: Int) {
        // No activity: nothing.
        if (this.activity == null) {
            return
        }
        setPanelVisible(false)
        // setPanelVisible(false) runs even when the panel is already visible and the call returns
        // early.
        if (deepLinkPanel != null && deepLinkPanel!!.isVisible()) {
            return
        }
        // Made once, then detached and attached again for each show.
        if (deepLinkPanel == null) {
            deepLinkPanel = EffectUnlockShareView(activity!!, deepLinkContainer)
        }
        deepLinkPanel!!.detach()
        deepLinkPanel!!.attach()
        // Exit closes like hideDeepLink, but destroys before detaching.
        deepLinkPanel!!.effectHost = object : ShareListener {
            override fun exit() {
                setPanelVisible(false)
                if (deepLinkContainer.visibility == View.GONE) {
                    return
                }
                CameraViewHelper.resumeCamera(cameraView)
                mUiHandler.post(object : Runnable {
                    override fun run() {
                        if (this@CameraFragmentBase.activity == null || this@CameraFragmentBase.deepLinkPanel == null) {
                            return
                        }
                        this@CameraFragmentBase.deepLinkPanel!!.performDestroy()
                        this@CameraFragmentBase.deepLinkPanel!!.detach()
                        this@CameraFragmentBase.deepLinkPanel = null
                        this@CameraFragmentBase.deepLinkContainer.visibility = View.GONE
                        this@CameraFragmentBase.enableGesture()
                    }
                })
            }

            // Loading state kept for handleDeepLinkResult.
            override fun setLoading(isPending: Boolean, isHidden: Boolean) {
                this@CameraFragmentBase.hasPendingDeepLink = isPending
                this@CameraFragmentBase.deepLinkHidden = isHidden
            }
        }
        var shareInfo = ShareInfo(EffectStgManager.getInstance().getEffect(mEffectId))
        shareInfo.shareUrl = effectGroupName
        shareInfo.tabIndex = tabIndex
        shareInfo.tabCount = tabCount
        // Loads the last captured picture for the panel.
        DecorateManager.getInstance().startLoad()
        val bitmap = DecorateManager.getInstance().getTakePictureBitmap()
        deepLinkPanel!!.show(shareInfo, selectedIndex, bitmap)
        // The panel is shown and the camera resumed.
        deepLinkContainer.visibility = View.VISIBLE
        CameraViewHelper.resumeCamera(cameraView)
    }

    /** Hide deep link panel */
    private fun hideDeepLink() {
        setPanelVisible(false)
        if (deepLinkContainer.visibility == View.GONE) {
            return
        }
        CameraViewHelper.resumeCamera(cameraView)
        // Teardown posted to the UI handler; it does nothing if the page is detached or the panel
        // is already gone.
        mUiHandler.post(object : Runnable {
            override fun run() {
                if (this@CameraFragmentBase.activity == null || this@CameraFragmentBase.deepLinkPanel == null) {
                    return
                }
                this@CameraFragmentBase.deepLinkPanel!!.detach()
                this@CameraFragmentBase.deepLinkPanel!!.performDestroy()
                this@CameraFragmentBase.deepLinkPanel = null
                this@CameraFragmentBase.deepLinkContainer.visibility = View.GONE
                this@CameraFragmentBase.enableGesture()
            }
        })
    }

    /** Handle a pending deep link share result */
    protected fun handleDeepLinkResult() {
        // Settles a pending unlock once.
        if (!hasPendingDeepLink) {
            return
        }
        hasPendingDeepLink = false
        val activeEffect = EffectStgManager.getInstance().getEffect(mEffectId!!)
        // A still-locked effect is unlocked and saved, the panel is closed, and a success popup
        // shows when the share info asks for it.
        if (ShareInfo.shouldShowShareEntry(activeEffect)) {
            ShareInfo.resetTagType(activeEffect)
            EffectStgManager.getInstance().saveEffect(activeEffect)
            hideDeepLink()
            var shareInfo = ShareInfo(activeEffect)
            shareInfo.shareUrl = effectGroupName
            if (shareInfo.popupFlag) {
                EffectUnlockShareView.showUnlockSuccessPopup(shareInfo, activity)
            }
        }
    }

    /** Clear pending camera core tasks and resume the camera */
    protected fun resetFuCore() {
        // Runs on the UI handler: clears queued core tasks and resumes the preview.
        mUiHandler.post(object : Runnable {
            override fun run() {
                if (cameraView != null) {
                    if (cameraView.fuCameraCore != null) {
                        cameraView.fuCameraCore.clearPendingTasks()
                    }
                    CameraViewHelper.resumeCamera(cameraView)
                }
            }
        })
    }

    protected open fun needRecordAudioPermission(): Boolean {
        // Asks only until the permission guide has been shown once.
        return !audioPermissionGuided && PermissionChecker.checkPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
    }

    protected open fun isGuidanceAllowed(): Boolean {
        // Guidance is allowed once the permission guide was shown.
        return permissionGuideShown
    }

    protected fun setupGuidance() {
        // The show report is sent once per process, because guideReady is a shared flag.
        if (!GuidanceController.guideReady) {
            GuidanceController.guideReady = true
            GuidanceController.Reporter.reportShow()
        }

        // One-shot idle task showing the ratio tip; checks that the button was initialised.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                if (this@CameraFragmentBase::ratioButton.isInitialized && ratioButton.visibility == View.VISIBLE) {
                    guidanceController.showTip(mRootView as ViewGroup, ratioButton)
                }
                return false
            }
        })

        ratioButton.setOnVisibilityChanged(object : EffectsButton.VisibilityListener {
            override fun onVisibilityStateChanged(visibility: Int) {
                guidanceController.setVisibility(visibility)
            }
        })
    }

    /** Space between the bottom of the camera preview and the bottom of the root view */
    final override fun computeBottomHeight(): Int {
        // The result is the larger of the panel bar and the space under the preview, measured
        // against the root view's height.
        val rootHeight = mRootView.height
        val panelHolder = effectPanelHolder
        // With the effect panel built: the bar height plus 8 dp, compared with the space under a
        // 1:1 or 3:4 preview.
        if (panelHolder != null && panelHolder.initialized) {
            val barHeight = panelHolder.panelLayout.getBarHeight() + DisplayUtils.dpToPx(8f)
            var cameraRatio: CameraRatio? = null
            if (this.cameraRatio == 2) {
                if (isSquareRatio) {
                    // GIF mode on the 1:1 camera mode reads preference 159 (default 3): 4 means
                    // 1:1, 3 means 3:4, and other values leave only the bar height.
                    val squareRatioSetting = SettingsStore.CameraPrefs.INSTANCE.getInt(159, 3)
                    if (squareRatioSetting == 4) {
                        cameraRatio = CameraRatio.ONE_TO_ONE
                    } else if (squareRatioSetting == 3) {
                        cameraRatio = CameraRatio.THREE_TO_FOUR
                    }
                } else {
                    cameraRatio = CameraRatio.ONE_TO_ONE
                }
            } else if (this.cameraRatio == 1) {
                cameraRatio = CameraRatio.THREE_TO_FOUR
            }
            if (cameraRatio != null) {
                val context = FuCore.getContext()
                var topToolBarHeight = 0
                if (cameraRatio == CameraRatio.ONE_TO_ONE) {
                    if (DeviceUtils.isFullScreen()) {
                        topToolBarHeight =
                            FuCore.getContext().getResources()
                                .getDimension(com.sollanor.fuport.libeffect.R.dimen.multi_camera_frag_top_tool_bar_height)
                                .toInt()
                    }
                    topToolBarHeight += DeviceUtils.getStatusBarHeight(context)
                    // 1:1 preview space: width / 6 × 7 in integer steps, so 1080 gives 1260.
                    topToolBarHeight += ScreenInfo.getDisplayMetrics().widthPixels / 6 * 7
                } else if (cameraRatio == CameraRatio.THREE_TO_FOUR) {
                    if (DeviceUtils.isFullScreen()) {
                        topToolBarHeight =
                            FuCore.getContext().resources
                                .getDimension(com.sollanor.fuport.libeffect.R.dimen.multi_camera_frag_top_tool_bar_height)
                                .toInt()
                    }
                    topToolBarHeight += DeviceUtils.getStatusBarHeight(context)
                    // 3:4: width / 3 × 4, so 1080 gives 1440 and 1079 gives 1436.
                    topToolBarHeight += ScreenInfo.getDisplayMetrics().widthPixels / 3 * 4
                }
                // Space under the preview plus 8 dp.
                topToolBarHeight = rootHeight - topToolBarHeight + DisplayUtils.dpToPx(8f)
                return if (barHeight > topToolBarHeight) barHeight else topToolBarHeight
            } else {
                return barHeight
            }
        } else {
            // No panel yet: root height minus a 3:4 preview, the tool bar (full screen only) and
            // the status bar, plus 8 dp.
            var topToolBarHeight = if (DeviceUtils.isFullScreen()) topToolBarHeight else 0
            topToolBarHeight += ScreenInfo.getDisplayMetrics().widthPixels / 3 * 4
            topToolBarHeight -= DisplayUtils.dpToPx(8f)
            return rootHeight - (topToolBarHeight + DeviceUtils.getStatusBarHeight(FuCore.getContext()))
        }
    }

    fun markReady() {
        isAnimationReady = true
    }

    open fun isAutoRecordEnabled(): Boolean {
        // Never for the story type; otherwise preference 20098 must be 1.
        if (this.isStoryCameraType()) {
            return false
        }
        return SettingsStore.CameraPrefs.INSTANCE.getInt(20098, 0) == 1
    }
    /** Back to no exposure change: level 50 on the bar. */
    protected fun resetExposure() {
        exposureValue = 0f
        frameRenderer?.setPercentage("Internal_Exposure", 0f)
        // The bar goes back to its middle.
        exposureBar.level = 50
    }

    /** Hands a finished recording to the page that shows it. */
    protected abstract fun setOutputPath(path: String?, direction: Int, orientation: Int, filterName: String?, filterValue: Float)

    /** Focuses on the detected face, or on the centre when result is null. */
    protected abstract fun focusOnFace(result: DetectResult?)

    companion object {
        // Set by every handled stop event.
        protected var sRecordFinished = false

        // Only logged, by getAsyncInflatedView.
        @Volatile
        private var asyncInflaterView: View? = null

        /** 黄色 */
        @JvmField
        val BG_COLOR_LIGHT = Color.parseColor("#fffbe6c7")

        /** 白色 */
        @JvmField
        val BG_COLOR_DARK = Color.parseColor("#fffef8e9")

        // Shared by all instances; set by shotPicBegin.
        @JvmStatic
        protected var anyPictureTaken = false

        private const val TAG = "CameraFragmentBase"

        /** Height of the top tool bar, which a 1:1 preview sits below; set when the view is built. */
        @JvmField
        var topToolBarHeight = 0

        /** Margin on each side of a square preview; the square spans the full width while it is 0. */
        @JvmField
        var sideMargin = 0

        /** Height of the top tool bar in the 9:16 layout, which the 9:16 preview sits below. */
        @JvmField
        var topToolBarHeight916 = 0

        /**
         * 根据当前相机信息计算画面旋转角度
         */
        private fun resolveRotation(core: FuCameraCore): Rotation {
            val cameraInfo = core.getFilterEngine().getCameraInfo()
            // No camera info: rotation 0.
            return Rotation.fromInt(cameraInfo?.rotation ?: 0)
        }

        @JvmStatic
        fun preloadLayout(context: Context) {
            val resId = R.layout.frag_camera
            // Inflates frag_camera on a new thread.
            val thread = Thread(PreloadLayoutTask(context, resId))
            // 10 is Thread.MAX_PRIORITY.
            thread.setPriority(10)
            thread.start()
        }
    }
}
