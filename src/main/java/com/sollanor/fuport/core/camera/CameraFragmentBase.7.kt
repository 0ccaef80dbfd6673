package com.sollanor.fuport.core.camera

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollanor.fuport.business.guidance.dialog.LoginGuideDialog
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.GlobalConfig2
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.events.PlatformEvent
import com.sollanor.fuport.common.events.SettingsUpdateEvent
import com.sollanor.fuport.common.events.ShutterBtnVisibleEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.core.camera.setting.CameraRatioController
import com.sollanor.fuport.core.camera.setting.CameraSettingLayout
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.setting.DismissCallback
import com.sollanor.fuport.core.camera.setting.HideAnimationListener
import com.sollanor.fuport.core.camera.setting.SettingBinder
import com.sollanor.fuport.core.camera.setting.SettingChangeNotifier
import com.sollanor.fuport.core.camera.setting.SettingPanelState
import com.sollanor.fuport.core.camera.setting.ShowAnimationListener
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.PanelShowEvent
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.FilterCollectionTip
import com.sollanor.fuport.filter.data.data.FilterDataCenter
import com.sollanor.fuport.filter.filterpanel.ScrollToSelectedLateTask
import com.sollanor.fuport.filter.filterpanel.ScrollToSelectedTask
import com.sollanor.fuport.filter.view.BeautifyPanel
import com.sollanor.fuport.uimodule.anim.EaseInterpolators
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.plugin.camera.fragment.CuteCameraFragment
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.common.Rotation
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.event.EventDispatcher
import com.lm.components.permission.PermissionChecker
import com.lm.components.permission.PermissionRequest
import com.lm.components.permission.callback.PermissionListener
import com.lm.components.permission.callback.PermissionSet
import com.lm.components.thread.TimedHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.ScreenUtils
import com.lm.fucamera.display.FuCameraCore
import com.lm.fucamera.feature.PointsFeature
import com.lm.faceutil.FuCvDetector

abstract class CameraFragmentBase : CameraFilterBase(), LoginGuideDialog, SnapshotHelper.SnapshotCallback {

    companion object {
        private const val TAG = "CameraFragmentBase"

        /**
         * 根据当前相机信息计算画面旋转角度
         */
        private fun resolveRotation(core: FuCameraCore): Rotation {
            val cameraInfo = core.getFilterEngine().getCameraInfo()
            // A null camera info falls back to rotation 0.
            return Rotation.fromInt(cameraInfo?.rotation ?: 0)
        }
    }

    /** 快门锁定标记 */
    protected var isShutterLocked = false
    /** 待处理：显示特效面板 */
    internal var hasPendingGifToggle = false
    /** 待处理：显示美颜面板 */
    internal var hasPendingFilterApply = false
    /** 待处理：显示滤镜面板 */
    internal var hasPendingFilterRefresh = false

    /** 快门按钮（拍照/录制触发按钮） */
    protected lateinit var shutterButton: ShutterButton
    /** 设置按钮，设置面板的弹出锚点 */
    lateinit var effectsButton: EffectsButton
    /** 比例按钮 */
    protected lateinit var ratioButton: EffectsButton
    /** 倒计时文字提示 */
    internal lateinit var countdownText: TextView
    /** 倒计时定时器 */
    internal var countdownTimer: TimedHandler? = null
    /** 是否已完成倒计时 */
    internal var isCountdownFinished = false
    /** 是否正在拍照中 */
    internal var captureInProgress = false
    /** 相机设置面板 */
    lateinit var settingPanel: CameraSettingPresenter
    /** 比例设置面板 */
    lateinit var gridSettingsPanel: CameraRatioController
    /** 高画质拍照配置提供者 */
    private var mSettingListener: CameraSettingLayout.HqConfigProvider? = null
    private lateinit var beautifyPanel: BeautifyPanel
    /** 当前画面比例类型 */
    var ratioMode = 1
    /** 倒计时剩余秒数 */
    internal var mDelayTime = 0
    internal var isTimeLapsePending = false
    var isShutterReady = false
    /** 倒计时结束后是否为GIF拍摄 */
    internal var isCountdownGif = false
    /** 编码器是否已就绪 */
    internal var encoderReady = false

    /** 特效面板显示状态变化时暂停/恢复相机 */
    private var effectPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            // Ignored outside camera mode or while the fragment is not visible.
            if (!GlobalConfig2.isCameraMode || !this@CameraFragmentBase.isFragmentVisible()) return
            // The cast assumes only PanelShowEvent is delivered here; any other event type throws.
            // Showing the panel stops the camera, and hiding it goes through onSurfaceLost.
            if ((event as PanelShowEvent).isShow) {
                onCameraStopping()
                return
            }
            onSurfaceLost()
        }
    }
    private var encoderReadyListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            // Readiness is recorded only while visible. onDestroyView resets it.
            if (!this@CameraFragmentBase.isFragmentVisible()) return

            Logger2.i(TAG, "receive encoder ready event.")
            encoderReady = true
        }
    }

    /** 隐藏设置内容面板 */
    internal var hideSettingContentListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            // The hide is posted to mUiHandler so the panel is touched on the UI thread.
            mUiHandler.post(hideSettingContentTask)
        }
    }
    /** 隐藏比例设置面板 */
    internal var hideSettingRatioListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            mUiHandler.post(filterSettingsRunnable)
        }
    }

    /** 分享结果监听器 */
    internal var shareResultListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (!this@CameraFragmentBase.isFragmentVisible()) {
                return
            }
            // Only platformType 1 leads to handleDeepLinkResult.
            if ((event as PlatformEvent).platformType == 1) {
                handleDeepLinkResult()
            }
        }
    }

    /** 在UI线程隐藏设置内容面板 */
    internal var hideSettingContentTask: Runnable = object : Runnable {
        override fun run() {
            // The event can arrive before these lateinit views are assigned, and that would throw
            // without this check.
            if (!this@CameraFragmentBase::settingPanel.isInitialized || !this@CameraFragmentBase::effectsButton.isInitialized) {
                return
            }
            dismissSettingContent(true)
        }
    }

    /** 在UI线程隐藏比例设置面板 */
    internal var filterSettingsRunnable: Runnable = object : Runnable {
        override fun run() {
            // Same guard as hideSettingContentTask, for the ratio panel and its button.
            if (!this@CameraFragmentBase::gridSettingsPanel.isInitialized || !this@CameraFragmentBase::ratioButton.isInitialized) {
                return
            }
            dismissRatioPanel(true)
        }
    }

    private var faceCountListener: FaceCountListener? = null

    /** 根据事件显示或隐藏快门按钮 */
    private var shutterVisibleListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (!this@CameraFragmentBase.isFragmentVisible()) {
                return
            }
            if ((event as ShutterBtnVisibleEvent).visible) {
                shutterButton.setVisibility(View.VISIBLE)
                return
            }
            shutterButton.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * 人脸检测回调：首次检测到人脸或等待超时后上报一次结果，人脸数变化时通知
     */
    internal inner class FaceCountListener : DetectEngine.DetectListener {
        /** 上一次回调的人脸数 */
        private var lastFaceCount = 0

        /** 是否已上报检测结果 */
        private var hasFaceDetected = false

        /** 无人脸检测超时 */
        private var faceDetectionTimeoutMs = 1000L

        /** 开始无人脸检测的时间点 */
        private var faceDetectionStartTime = 0L

        init {
            // This runs after the property initializers, so the effective no-face timeout is 500
            // ms, not 1000. The clock starts when the listener is constructed.
            faceDetectionTimeoutMs = 500L
            faceDetectionStartTime = System.currentTimeMillis()
        }

        override fun onDetect(result: DetectResult) {
            // 首次检测到人脸
            if (!hasFaceDetected && result.faceCount > 0) {
                hasFaceDetected = true
                handleFaceResult(result)
            }

            // 超时仍无人脸时上报 null
            if (!hasFaceDetected) {
                // A zero start time restarts the clock here instead of timing out on this frame.
                if (faceDetectionStartTime == 0L) {
                    faceDetectionStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - faceDetectionStartTime >= faceDetectionTimeoutMs) {
                    handleFaceResult(null)
                    // Marking as reported makes the timeout fire only once. A face that appears
                    // later is no longer passed to handleFaceResult.
                    hasFaceDetected = true
                }
            }

            // lastFaceCount starts at 0, so frames with no faces never trigger this until a face
            // has been seen.
            if (result.faceCount != lastFaceCount) {
                val faceCount = result.faceCount
                onDisplayOrientationChanged(faceCount)
                lastFaceCount = result.faceCount
            }
        }
    }

    /**
     * 编码完成后在UI线程处理生成的文件并注销自身
     */
    internal inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event?) {
            // The handling is posted to the UI thread. The null activity check drops it once the
            // fragment is detached.
            mUiHandler.post(object : Runnable {
                override fun run() {
                    if (activity == null) {
                        return
                    }
                    val completedEvent = event as FFmpegEncodeCompletedEvent
                    setFfmpegTipVisibility(View.GONE)
                    onPathSaved(completedEvent.filePath, recordCameraState, recordRatio, getRecordFilterName(), getRecordFilterValue())
                    // The listener unregisters itself, so each registration handles a single
                    // encode result.
                    EventBus.instance.unregister("FFmpegEncodeCompletedEvent", encodeCompletedListener)
                    encodeCompletedListener = null
                }
            })
        }
    }

    /**
     * 根据状态启用/禁用闪光灯设置项，创建设置内容面板并以缩放动画显示，
     * 同步各设置项状态，设置高画质拍照配置
     */
    internal fun showSettingLayout() {
        // Flash is disabled only when all three hold: front camera, no usable flash, and
        // cameraApiType not 0.
        if (isFrontCamera() && !canUseFlash() && cameraApiType != 0) {
            settingPanel.setLightEnable(false)
        } else {
            settingPanel.setLightEnable(true)
        }
        val needOffset = isNotchOffsetNeeded()
        val presenter = settingPanel
        val root = rootView as ViewGroup
        val anchor: View = effectsButton
        presenter.settingLayout = LayoutInflater.from(presenter.mContext)
            .inflate(R.layout.rl_camera_setting_content, root, false) as CameraSettingLayout
        val layoutParams = presenter.settingLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
        val context = root.getContext()
        val statusBarHeight = ScreenUtils.instance.getStatusBarHeight(context)
        // The layout is inflated fresh on every call, so these additions apply once to the XML
        // margin, not cumulatively.
        layoutParams.topMargin += statusBarHeight
        if (needOffset) {
            // Extra 15.5 dp offset for the ratio modes picked by isNotchOffsetNeeded.
            layoutParams.topMargin += DisplayUtils.dpToPx(15.5f)
        }
        presenter.settingLayout.setLayoutParams(layoutParams)
        root.addView(presenter.settingLayout)
        val shownLayout = presenter.settingLayout
        // dismissSettingLayout reads this shared state, not the presenter, to find the layout to
        // close.
        SettingPanelState.isShowing = true
        SettingPanelState.currentLayout = shownLayout

        // 以设置按钮中心为缩放原点展开
        val layout = presenter.settingLayout
        layout.clearAnimation()
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val rect = Rect()
        anchor.getLocalVisibleRect(rect)
        // Pivot X maps the button's on-screen center into the layout's own width, so the panel
        // grows out of the settings button. For example, a button at screen x 900 and 100 wide has
        // its center at 950. On a 1080-pixel-wide screen with mWidth 1000, the pivot is 950 / 1080
        // * 1000 ≈ 879.6. rect.width() / 2 is integer division.
        layout.setPivotX((location[0] + rect.width() / 2).toFloat() / ScreenInfo.getDisplayMetrics().widthPixels * layout.mWidth)
        // A pivot Y of 0 makes the panel unfold downward from its top edge.
        layout.setPivotY(0.0f)
        val set = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(layout, "scaleX", 0.0f, 1.0f)
        val animator1 = ObjectAnimator.ofFloat(layout, "scaleY", 0.0f, 1.0f)
        val animator2 = ObjectAnimator.ofFloat(layout, "alpha", 0.6f, 1.0f)
        set.setDuration(200L)
        set.setInterpolator(EaseInterpolators.enter())
        set.play(animator).with(animator1).with(animator2)
        set.addListener(ShowAnimationListener(layout, null))
        set.start()

        val changeListener = presenter.settingChangeListener
        SettingChangeNotifier.instance.listener = changeListener
        presenter.SettingObserver()
        val settingState = presenter.settingState
        val settingView = presenter.settingView
        settingView.setSettingEnable(settingState.isSettingEnable())
        settingView.setLightEnable(settingState.isLightEnable())
        settingView.setLightSoft(settingState.isLightSoft())
        settingView.setTouchModeEnable(settingState.isTouchModeEnable())
        settingView.setTimeLapseEnable(settingState.isTimeLapseEnable())
        settingView.setGridLineEnable(settingState.isGridLineEnable())
        settingView.setPositionLayoutParams(settingState.getPositionLayoutParams())
        SettingBinder.bind(settingState, settingView)

        // The provider is created once and reused on every later showing.
        if (mSettingListener == null) {
            mSettingListener = object : CameraSettingLayout.HqConfigProvider {
                override fun isHqCaptureEnabled(): Boolean {
                    return HqTakePictureHelper.isHqCaptureEnabled()
                }

                override fun isUserSwitchHqCapture(): Boolean {
                    return CuteCameraFragment.isHqPictureEnabled(SvrDeviceInfo.instance.hqCaptureConfig)
                }
            }
        }
        val presenter1 = settingPanel
        val hqConfigProvider = mSettingListener
        if (presenter1.settingLayout != null) {
            presenter1.settingLayout.setGetCameraHqConfig(hqConfigProvider)
        }
        // Opening the settings panel closes the filter panel.
        super.closeFilterPanelIfShown()
    }

    /** 当前比例下设置面板是否需要额外下移 */
    private fun isNotchOffsetNeeded(): Boolean {
        // && binds tighter than ||, so this reads (!isNotchRatio && ratioMode == 4) ||
        // (isNotchRatio && ratioMode == 3).
        return !isNotchRatio && ratioMode == 4 || isNotchRatio && ratioMode == 3
    }

    final override fun closeFilterPanelIfShown() {
        super.closeFilterPanelIfShown()
    }

    /**
     * 关闭设置内容面板（可选缩放动画），并取消设置按钮的选中状态
     */
    internal fun dismissSettingLayout(animate: Boolean, listener: CameraSettingLayout.DismissListener?) {
        val presenter = settingPanel
        // The shared state is cleared at once, even while the hide animation still runs. A second
        // call therefore does nothing, and removal is left to HideAnimationListener.
        if (SettingPanelState.isShowing) {
            val layout = SettingPanelState.currentLayout
            val callback: CameraSettingLayout.DismissListener = DismissCallback(presenter, listener)
            layout.clearAnimation()
            if (animate) {
                val set = AnimatorSet()
                val animator = ObjectAnimator.ofFloat(layout, "scaleX", 1.0f, 0.0f)
                val animator1 = ObjectAnimator.ofFloat(layout, "scaleY", 1.0f, 0.0f)
                val animator2 = ObjectAnimator.ofFloat(layout, "alpha", 1.0f, 0.6f)
                set.setDuration(200L)
                set.setInterpolator(EaseInterpolators.exit())
                set.play(animator).with(animator1).with(animator2)
                set.addListener(HideAnimationListener(layout, callback))
                set.start()
            } else {
                layout.removeFromParent()
                callback.onDismiss()
            }
            SettingPanelState.isShowing = false
            SettingPanelState.currentLayout = null
        }
        // The button is deselected even when no panel was showing.
        effectsButton.setSelected(false)
    }

    /**
     * 设置按钮选中时关闭设置内容面板
     */
    internal fun dismissSettingContent(startActivity: Boolean) {
        if (!effectsButton.isSelected()) {
            return
        }
        dismissSettingLayout(startActivity, null)
    }

    /**
     * 比例按钮选中时关闭比例设置面板
     */
    internal fun dismissRatioPanel(startActivity: Boolean) {
        if (!ratioButton.isSelected()) {
            return
        }
        gridSettingsPanel.dismissRatioLayout(startActivity)
        ratioButton.setSelected(false)
    }

    /**
     * 开始3秒倒计时拍摄（已在倒计时或拍摄中时忽略）
     */
    internal fun startCountdown(useDreamEffect: Boolean) {
        // captureInProgress is set by disableGesture below, so a second call while counting down
        // or capturing is ignored.
        if (captureInProgress || isCountdownFinished) {
            return
        }
        // Three seconds, with the first tick at once and then every 1000 ms.
        mDelayTime = 3
        dismissSettingContent(true)
        dismissRatioPanel(true)
        disableGesture()
        countdownTimer = TimedHandler(Looper.getMainLooper(), countdownListener)
        countdownTimer?.startRepeating(0L, 1000L)
        isCountdownGif = useDreamEffect
    }

    /**
     * 拍摄中禁用设置按钮和闪光灯设置
     */
    override fun disableGesture() {
        super.disableGesture()
        effectsButton.setClickable(false)
        settingPanel.setLightEnable(false)
        captureInProgress = true
    }

    /**
     * 恢复设置按钮、闪光灯设置和快门按钮，重置倒计时状态
     */
    override fun enableGesture() {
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

    override fun onDestroyView() {
        // Pending hide tasks are removed first so they cannot run against a destroyed view.
        mUiHandler.removeCallbacks(hideSettingContentTask)
        mUiHandler.removeCallbacks(filterSettingsRunnable)
        EventBus.instance.unregister("HideSettingContentEvent", hideSettingContentListener)
        EventBus.instance.unregister("HideSettingRatioEvent", hideSettingRatioListener)
        val dispatcher = EventDispatcher.instance
        val featureId = PointsFeature.ID
        val pointsListener = focusPointListener
        // The points listener is removed under the dispatcher's lock, which guards its listener
        // map.
        synchronized(EventDispatcher.LOCK) {
            val list = dispatcher.listenerMap.get(featureId)
            if (list != null) {
                list.remove(pointsListener)
            }
        }
        EventBus.instance.unregister("UpdateDeviceInfoEvent", deviceInfoListener)
        EventBus.instance.unregister("MediaCodecCrashEvent", mediaCodecCrashListener)
        EventBus.instance.unregister("EncoderReadyEvent", encoderReadyListener)
        EventBus.instance.unregister("EncoderStopEvent", encoderStopListener)
        // Cleared so a new view waits for a fresh encoder-ready event.
        encoderReady = false
        EventBus.instance.unregister("ShareResultEvent", shareResultListener)
        EventBus.instance.unregister("ShutterBtnVisibleEvent", shutterVisibleListener)
        EventBus.instance.unregister(SettingsUpdateEvent.ID, settingsUpdateListener)
        EventBus.instance.unregister("FilterPanelStatusEvent", filterPanelStatusListener)
        EventBus.instance.unregister("EffectPanelStatusEvent", effectPanelListener)
        EventBus.instance.unregister("TemplatePanelStatusEvent", templatePanelStatusListener)
        if (faceCountListener != null) {
            FuCvDetector.ResultDispatcher.instance.removeListener(faceCountListener)
            faceCountListener = null
        }
        beautifyPanel.cancelPendingTasks()
        beautifyPanel.release()
        // The static flag is reset so a later view does not start out as showing.
        BeautifyPanel.isShowing = false
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 14 clears both waiting flags.
        if (requestCode == 14) {
            isWaitingForResult = false
            isPausedForResult = false
        }
    }

    /**
     * 当前滤镜名称，无滤镜时为空
     */
    private fun getRecordFilterName(): String {
        // Returns an empty name when no filter is set.
        val curFilter = faceModelFilter ?: return ""
        return curFilter.getSectionName()
    }

    /**
     * 当前滤镜强度，无滤镜时为0
     */
    private fun getRecordFilterValue(): Float {
        // Returns 0 when no filter is set.
        val curFilter = faceModelFilter ?: return 0.0f
        return curFilter.curValue
    }

    fun isGifMode(): Boolean {
        return isSquareRatio
    }

    /**
     * 切换GIF模式，不支持录制时不允许打开
     */
    open fun setGifMode(gifMode: Boolean) {
        // Only turning GIF on is refused when recording is unsupported. Turning it off is always
        // allowed.
        if (!isRecordingSupported() && gifMode) {
            throw IllegalStateException("不支持gif录制")
        }
        val changed = isSquareRatio != gifMode
        // The previous square state is captured before it changes. onGifModeChanged uses it for
        // the background and then clears it.
        hasBottomInset = isSquareRatio

        isSquareRatio = gifMode
        // The camera mode is switched on every call that enables GIF, even when it was already on.
        if (isSquareRatio) {
            onCameraModeChanged(2, false)
        }

        // The panel and time-lapse refresh run only on an actual change.
        if (changed) {
            onGifModeChanged(gifMode)
            refreshTimeLapseState()
        }
    }

    private fun applyGifState() {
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
        if (!isRecordingSupported()) {
            return
        }

        applyGifState()

        // GIF mode forces picture type 0 and clears the selected effect.
        if (isSquareRatio && mPictureType != 0) {
            mPictureType = 0
            onEffectItemSelected(null)
        }

        settingPanel.setTimeLapseEnable(!isSquareRatio)
        if (isSquareRatio) {
            settingPanel.setTimeLapseSelected(false)
        } else {
            // The time-lapse selection is restored from stored setting 20093. It counts as on only
            // when the stored value is 1, and the default 0 means off.
            val tmEnabled = SettingsStore.instance.getInt(20093, 0) == 1
            settingPanel.setTimeLapseSelected(tmEnabled)
        }
    }

    /**
     * GIF模式变化时刷新背景，比例类型为2时切换画面比例
     */
    protected open fun onGifModeChanged(gifMode: Boolean) {
        cameraBgView.updateBackground(cameraRatio, isSquareRatio, hasBottomInset)
        hasBottomInset = false

        // The ratio switch applies only when cameraRatio is 2. Otherwise only the background is
        // refreshed.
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
        StatsReporter.getInstance()
        StatsReporter.reportEvent("gif_click_entry", map)
        // Panels close without animation here.
        dismissSettingContent(false)
        dismissRatioPanel(false)

        if (isNewGifMode) {
            // Black text in GIF mode, white otherwise, set before the mode switch.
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
        // Touch capture blocks only when touch mode is selected and this is not a story camera
        // type.
        return settingPanel.getTouchModeSelected() && !isStoryCameraType()
    }

    /**
     * 已有录音权限时直接继续，否则先申请录音权限，申请结束后继续
     */
    protected fun checkAudioPermission() {
        if (PermissionChecker.hasPermission(FuCore.mContext, "android.permission.RECORD_AUDIO")) {
            Logger2.i(TAG, "checkShowAudioPermission: already got audio permission")
            resetFuCore()
            return
        }
        val b = PermissionRequest.ofSingle("take", "android.permission.RECORD_AUDIO")
        b.activity = getActivity()
        val request = b.addRationale("android.permission.RECORD_AUDIO")
        request.rationaleListener = this
        PermissionChecker.request(
            request,
            object : PermissionListener {
                // The permission result is not inspected, so resetFuCore runs whether audio is
                // granted or denied.
                override fun onResult(permissions: PermissionSet) {
                    resetFuCore()
                }
            }
        )
    }

    private fun resetShutterState() {
        isShutterLocked = false
        isShutterReady = true
        shutterButton.animateScale()
    }

    /**
     * 处理待显示的特效、美颜或滤镜面板；显示滤镜面板后按需滚动到当前选中的滤镜
     */
    protected fun consumePendingAction(savedInstanceState: Bundle?): Boolean {
        // At most one pending panel is handled per call, in the order effect, beautify, filter.
        // Only the first two return true.
        if (hasPendingGifToggle) {
            effectPanelHolder.setVisible(true)
            hasPendingGifToggle = false
            return true
        }
        if (hasPendingFilterApply) {
            beautifyPanelHolder.setActive(true)
            beautifyPanelHolder.applyEffectState(EffectStateCache.effectsReady, EffectStateCache.effectsLoaded)
            hasPendingFilterApply = false
            FilterCollectionTip.shouldShowCollectionTip(savedInstanceState)
            return true
        }
        if (hasPendingFilterRefresh) {
            filterController.show(true)
            hasPendingFilterRefresh = false
            if (FilterCollectionTip.shouldShowCollectionTip(savedInstanceState)) {
                // Any missing or hidden part of the filter panel skips the scroll.
                if (filterController.filterPanel == null || filterController.filterPanel.panelLayout == null || filterController.filterPanel.getVisibility() != View.VISIBLE || filterController.filterPanel.panelLayout.contentBar == null ||
                    filterController.filterPanel.panelLayout.getVisibility() != View.VISIBLE || filterController.filterPanel.panelLayout.contentBar.mContext == null
                ) {
                    return false
                }
                val contentBar = filterController.filterPanel.panelLayout.contentBar
                if (contentBar.adapter == null) {
                    return false
                }
                val position = contentBar.adapter.findIndex(
                    FilterDataCenter.getInstance().filterPanel.getCategoryId(),
                    FilterDataCenter.getInstance().filterPanel.getFilterId()
                )
                // Index 0 needs no scroll. This repeats the lookup stored in position.
                if (contentBar.adapter.findIndex(
                        FilterDataCenter.getInstance().filterPanel.getCategoryId(),
                        FilterDataCenter.getInstance().filterPanel.getFilterId()
                    ) == 0
                ) {
                    return false
                }

                // Two scroll attempts, at 300 and 500 ms, on the main looper.
                Handler(Looper.getMainLooper()).postDelayed(
                    ScrollToSelectedTask(
                        contentBar,
                        position
                    ), 300L
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    ScrollToSelectedLateTask(
                        contentBar,
                        position
                    ), 500L
                )
            }
        }
        return false
    }

    final override fun setupSubclassUi() {
        // The pending filter refresh flag is left as it is.
        hasPendingGifToggle = false
        hasPendingFilterApply = false
    }
}
