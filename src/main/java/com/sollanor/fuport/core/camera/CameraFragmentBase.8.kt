package com.sollanor.fuport.core.camera

import android.animation.Animator
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Looper
import android.os.MessageQueue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import com.sollanor.fuport.business.guidance.GuidanceContract
import com.sollanor.fuport.business.guidance.GuidanceController
import com.sollanor.fuport.business.mainpage.HomeAbKitProvider
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.events.EffectSelectEvent
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.compatibility.SvrDeviceInfo
import com.sollanor.fuport.core.camera.report.CameraReportData
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.deeplink.EffectUnlockShareView
import com.sollanor.fuport.effect.CollectionGuide
import com.sollanor.fuport.effect.decoratebar.CameraRatio
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.effect.share2.ShareListener
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.openglfilter.movie.AudioDataHandler
import com.lemon.faceu.openglfilter.movie.AudioManager
import com.lemon.faceu.openglfilter.movie.FrameRelay
import com.lemon.faceu.openglfilter.movie.IAudioDataSink
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.components.permission.PermissionChecker
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.DirUtils
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.ScreenUtils
import com.lm.faceutil.FuCvDetector

abstract class CameraFragmentBase : CameraFilterBase()
    , GuidanceContract.GuidanceCallback, SnapshotHelper.SnapshotCallback {

    // ==================== Fields ====================

    private var faceCountListener: FaceCountListener? = null
    protected lateinit var ratioButton: EffectsButton
    // Deep link share
    internal var deepLinkPanel: EffectUnlockShareView? = null
    internal var hasPendingDeepLink: Boolean = false
    internal var deepLinkHidden: Boolean = false
    internal lateinit var deepLinkContainer: ViewGroup
    internal lateinit var gifTooShortText: TextView
    private var cameraOpenInfo: CameraReportData? = null
    protected var isFadingOut = false
    protected var isAnimationReady = false
    private var cachedFlag: Boolean? = null
    /** Whether swipe gestures may switch effects */
    protected var autoShowEffectTips: Boolean = true
    protected lateinit var guidanceController: GuidanceController

    var settingPanel: CameraSettingPresenter? = null

    var effectsButton: EffectsButton? = null
    internal var isCountdownFinished: Boolean = false
    protected var isLongVideoMode = false
    var bottomBar: View? = null

    // ==================== FFmpeg Listener ====================

    /**
     * FFmpeg Pipeline 编码完成 → 调用带 filterName+filterValue 的 onPathSaved
     */
    internal inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            // The work is posted to the UI thread. If the fragment has lost its activity, the
            // event is skipped and the listener stays registered.
            mUiHandler.post(object : Runnable {
                override fun run() {
                    if (activity == null) {
                        return
                    }
                    val completedEvent = event as FFmpegEncodeCompletedEvent
                    this@CameraFragmentBase.setFfmpegTipVisibility(View.GONE)
                    this@CameraFragmentBase.onPathSaved(
                        completedEvent.outputPath,
                        this@CameraFragmentBase.cameraOrientation!!, this@CameraFragmentBase.recordMode!!,
                        this@CameraFragmentBase.getRecordFilterName(),
                        this@CameraFragmentBase.getRecordFilterValue()
                    )
                    // The listener is one-shot: it unregisters and clears itself after the first
                    // completed encode.
                    EventBus.Holder.instance
                        .removeListener("FFmpegEncodeCompletedEvent", encodeCompletedListener)
                    encodeCompletedListener = null
                }
            })
        }
    }

    // ==================== Lifecycle ====================

    override fun onCameraOpened() {
        if (effectBtnView.getNeedShowShakeAnim()) {
            effectBtnView.showWithShakeAnim()
        } else {
            effectBtnView.showWithoutShakeAnim()
        }
        super.onCameraOpened()

        if (isCountdownFinished) {
            hideControls()
        }
    }

    /** Show record tips toast */
    private fun showRecordTips() {
        updateTipsMargin(isPanelShowing())
        gifTooShortText.setVisibility(View.VISIBLE)
        // The old listener is cleared before cancel. Cancelling also ends the animator, and the
        // stale onAnimationEnd would otherwise hide the text that was just shown.
        gifTooShortText.animate().setListener(null).cancel()
        gifTooShortText.setAlpha(1f)
        // The text stays opaque for 1000 ms, fades over 500 ms, and is then set to GONE.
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
        if (::gifTooShortText.isInitialized) {
            var layoutParams = gifTooShortText.getLayoutParams() as RelativeLayout.LayoutParams
            // Without a context the margin is left unchanged, but the params are still reapplied.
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
        // Key 46 holds the last time the tips were shown; 0 means never. The tips show at most
        // once per calendar day.
        val lastShown = SettingsStore.CameraPrefs.instance.getLong(46, 0L)
        if (lastShown == 0L || !DirUtils.isToday(lastShown)) {
            showRecordTips()
            SettingsStore.CameraPrefs.instance.setLong(46, System.currentTimeMillis())
        }
    }

    /** Hide tips overlay */
    protected fun hideTips2() {
        if (::gifTooShortText.isInitialized) {
            gifTooShortText.setVisibility(View.GONE)
        }
    }

    override fun onGestureEnd() {
        super.onGestureEnd()
        // While the effects or ratio panel is open, a swipe only closes the panels. Otherwise it
        // switches template, provided tips are allowed, the countdown is not finished and no
        // effect is unsaved. Pref 20197 records that a swipe switch happened.
        if (effectsButton!!.isSelected || ratioButton.isSelected) {
            dismissSettingContent(false)
            dismissRatioPanel(false)
        } else if (autoShowEffectTips && !isCountdownFinished && !EffectStateCache.hasUnsavedEffects) {
            selectNextTemplate()
            SettingsStore.CameraPrefs.instance.setInt(20197, 1)
        }
    }

    override fun onGestureCancel() {
        super.onGestureCancel()
        if (effectsButton!!.isSelected || ratioButton.isSelected) {
            dismissSettingContent(false)
            dismissRatioPanel(false)
        } else {
            // On cancel, the ratio panel is dismissed in both branches.
            dismissRatioPanel(false)
            if (autoShowEffectTips && !isCountdownFinished && !EffectStateCache.hasUnsavedEffects) {
                selectPreviousTemplate()
                SettingsStore.CameraPrefs.instance.setInt(20197, 1)
            }
        }
    }

    protected open fun registerFaceListener() {
        // The previous listener is removed before a new one is added, so only one is registered.
        // The new instance restarts the face timeout.
        if (faceCountListener != null) {
            FuCvDetector.InstanceHolder.instance.removeListener(faceCountListener!!)
        }
        faceCountListener = FaceCountListener()
        FuCvDetector.InstanceHolder.instance.addListener(faceCountListener)
    }

    /** Internal face count change listener */
    internal inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount: Int = 0
        private var faceDetected: Boolean = false
        private var detectTimeoutMillis: Long = 1000L
        private var detectStartTime: Long = 0L

        init {
            detectStartTime = System.currentTimeMillis()
            detectTimeoutMillis = 500L
        }

        /**
         * handleFaceResult runs at most once per listener: with the first frame that has a face,
         * or with null once 500 ms have passed since construction without one. The init block
         * overrides the 1000 ms default.
         */
        override fun onResult(result: DetectResult) {
            if (!faceDetected && result.faceCount > 0) {
                faceDetected = true
                handleFaceResult(result)
            }

            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - detectStartTime >= detectTimeoutMillis) {
                    handleFaceResult(null)
                    faceDetected = true
                }
            }

            // This also fires on the first result with faces, because lastFaceCount starts at 0.
            if (result.faceCount != lastFaceCount) {
                onDisplayOrientationChanged(result.faceCount)
                lastFaceCount = result.faceCount
            }
        }
    }

    internal open fun canUseFlash(): Boolean {
        // The device-info flag is checked first. The camera2 query runs only on API 24+ and only
        // when that flag is false.
        return isFrontCamera()
            && (SvrDeviceInfo.instance.frontFlashSupported || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && checkFrontFlash()))
            && CameraViewHelper.helper.isReady(cameraView)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun checkFrontFlash(): Boolean {
        // The result is cached after the first query, including false when no front camera is
        // found or the query throws. It is not cached when there is no activity. If several front
        // cameras exist, the last one seen decides.
        if (cachedFlag != null) {
            return cachedFlag!!
        }
        val activity = activity ?: return false
        cachedFlag = false
        try {
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
                ?: return false
            for (cameraId in cameraManager.cameraIdList) {
                val chars = cameraManager.getCameraCharacteristics(cameraId)
                val facing = chars[CameraCharacteristics.LENS_FACING]
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cachedFlag = chars[CameraCharacteristics.FLASH_INFO_AVAILABLE]
                    Logger2.i("CameraFragmentBase", "getCameraCharacteristics isFrontFlashAvailable ： $cachedFlag")
                }
            }
        } catch (e: Throwable) {
            Logger2.e("CameraFragmentBase", "getCameraCharacteristics has exception ", e)
        }
        return cachedFlag!!
    }

    /** Update ring light availability based on front flash support */
    internal open fun updateLightSoft() {
        settingPanel!!.setLightSoft(this.canUseFlash())
    }

    /** Whether the current effect enables volume control */
    protected open fun isVolumeControlEnabled(): Boolean {
        val activeEffect = EffectStgManager.getInstance().getEffect(mEffectId)
        return activeEffect != null && activeEffect.volumeControl == 1
    }

    fun markFadingOut() {
        isFadingOut = true
        AnimationUtils.loadAnimation(FuCore.getCore().context, R.anim.fadeout).setDuration(300)
    }

    @CallSuper
    override fun setUiVisible(visible: Boolean) {
        var visState = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            effectPanelHolder.displayPanel(false)
        } else {
            effectPanelHolder.hidePanel(false)
        }
        // In long-video mode with the decorate bar shown, the whole bottom bar is toggled.
        // Otherwise the ratio, effects and AB-kit views are toggled one by one. The switch-camera
        // button is toggled in both cases.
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

        var panelEnabled = true
        // Effect settings are applied only when mEffectId is not -413 and the effect is found.
        // Otherwise panelEnabled stays true and the flags below keep their previous values.
        if (mEffectId != -413L) {
            var activeEffect = EffectStgManager.getInstance().getEffect(mEffectId!!)
            if (activeEffect != null) {
                panelEnabled = activeEffect.isTouchable != 1

                hasFilter = 1 == activeEffect.isMix

                isPictureModeEnabled = 1 == activeEffect.isVoiceChange
                tipsHidden = activeEffect.isVoiceRecognition()

                if (isPictureModeEnabled) {
                    AudioManager.getInstance().dataHandler = object : AudioDataHandler {

                        private var boundSink: IAudioDataSink? = null

                        override fun attach(sink: IAudioDataSink?) {
                            if (sink == null) return
                            // 解绑换 effect 时残留的上一个 sink（防御性）
                            boundSink?.let { FrameRelay.instance.detach(it) }

                            // 创建 AudioDataProcessor ，包裹 downstream sink
                            val processor = object : IAudioDataSink {
                                override fun writeData(data: ByteArray, size: Int, timestampNs: Long, flags: Int) {
                                    val shorts = DirUtils.bytesToShorts(data)
                                    val processedShorts = effectEngine.renderSoundData(shorts, 1)
                                    if (processedShorts != null) {
                                        // Each processed 16-bit sample becomes two bytes, low byte
                                        // first (little-endian PCM). For example, 512 shorts give
                                        // a 1024-byte buffer, and the sample -2 (0xFFFE) is
                                        // written as 0xFE, 0xFF. If renderSoundData returns null,
                                        // the buffer is dropped and nothing reaches the sink.
                                        val result = ByteArray(processedShorts.size * 2)
                                        var index = 0
                                        for (s in processedShorts) {
                                            val value: Int = s.toInt()
                                            result[index++] = (value and 0xFF).toByte()
                                            result[index++] = (value shr 8 and 0xFF).toByte()
                                        }
                                        sink.writeData(result, result.size, timestampNs, flags)
                                    }
                                }
                            }
                            // Only the wrapper is remembered and attached, so detach must remove
                            // this wrapper, not the downstream sink passed to attach.
                            boundSink = processor
                            FrameRelay.instance.attach(processor)
                        }

                        override fun detach(sink: IAudioDataSink?) {
                            // 用 attach 时返回的 wrapper（processor）来 detach
                            FrameRelay.instance.detach(boundSink)
                            boundSink = null
                        }
                    }
                }
                if (tipsHidden) {
                    startSoundRender()
                }
                var shouldGuide = activeEffect.isGame != 1
                val context = context
                // The stored counter is written only while below 2, so it stops at 1. From the
                // second effect change on, usageCount is always 2 and the collection guide is
                // offered each time unless the effect is a game.
                val usageCount = SettingsStore.CameraPrefs.instance.getInt("sys_use_effect_times", 0) + 1
                if (usageCount >= 2) {
                    if (shouldGuide) {
                        CollectionGuide.Holder.instance.showCollectionGuideIfNeed(context)
                    }
                } else {
                    SettingsStore.CameraPrefs.instance.setInt("sys_use_effect_times", usageCount)
                }
            }
        }
        // Tips are hidden for the -413 and 0 effect ids.
        if (mEffectId == -413L || mEffectId == 0L) {
            hideTips()
        }
        settingPanel!!.setTouchModeEnable(panelEnabled)
        // cameraOpenInfo must be set before any effect change reaches this point.
        cameraOpenInfo!!.mEffectId = event.mEffectId
        cameraOpenInfo!!.setCollected(event.isCollected)
        CollectionGuide.Holder.instance.pendingEffectId = event.mEffectId
        CollectionGuide.Holder.instance.lastShownEffectId = event.durationMs
    }

    /** Show deep link share panel */
    fun showDeepLink(effectId: Int) {
        if (this.activity == null) {
            return
        }
        updatePanelState(false)
        // updatePanelState(false) runs even when the panel is already visible and the call returns
        // early.
        if (deepLinkPanel != null && deepLinkPanel!!.isVisible) {
            return
        }
        // The panel is created lazily and reused until exit or hideDeepLink clears it.
        if (deepLinkPanel == null) {
            deepLinkPanel = EffectUnlockShareView(activity, deepLinkContainer)
        }
        deepLinkPanel!!.resetState()
        deepLinkPanel!!.prepareView()
        deepLinkPanel!!.effectHost = object : ShareListener {
            override fun exit() {
                updatePanelState(false)
                // Nothing happens if the container is already hidden. Teardown is posted, and it
                // re-checks the activity and panel because either may be gone by the time it runs.
                if (deepLinkContainer.visibility == View.GONE) {
                    return
                }
                CameraViewHelper.helper.resumeCamera(cameraView)
                mUiHandler.post(object : Runnable {
                    override fun run() {
                        if (this@CameraFragmentBase.activity == null || this@CameraFragmentBase.deepLinkPanel == null) {
                            return
                        }
                        this@CameraFragmentBase.deepLinkPanel!!.performDestroy()
                        this@CameraFragmentBase.deepLinkPanel!!.resetState()
                        this@CameraFragmentBase.deepLinkPanel = null
                        this@CameraFragmentBase.deepLinkContainer.visibility = View.GONE
                        this@CameraFragmentBase.enableGesture()
                    }
                })
            }

            override fun setLoading(isPending: Boolean, isHidden: Boolean) {
                this@CameraFragmentBase.hasPendingDeepLink = isPending
                this@CameraFragmentBase.deepLinkHidden = isHidden
            }
        }
        var shareInfo = ShareInfo(EffectStgManager.getInstance().getEffect(mEffectId))
        shareInfo.shareUrl = effectGroupName
        shareInfo.tabIndex = tabIndex
        shareInfo.tabCount = tabCount
        DecorateManager.getInstance().startLoad()
        val bitmap = DecorateManager.getInstance().getTakePictureBitmap()
        deepLinkPanel!!.show2(shareInfo, effectId, bitmap)
        deepLinkContainer.visibility = View.VISIBLE
        CameraViewHelper.helper.resumeCamera(cameraView)
    }

    /** Hide deep link panel */
    private fun hideDeepLink() {
        updatePanelState(false)
        if (deepLinkContainer.visibility == View.GONE) {
            return
        }
        CameraViewHelper.helper.resumeCamera(cameraView)
        mUiHandler.post(object : Runnable {
            override fun run() {
                if (this@CameraFragmentBase.activity == null || this@CameraFragmentBase.deepLinkPanel == null) {
                    return
                }
                this@CameraFragmentBase.deepLinkPanel!!.resetState()
                this@CameraFragmentBase.deepLinkPanel!!.performDestroy()
                this@CameraFragmentBase.deepLinkPanel = null
                this@CameraFragmentBase.deepLinkContainer.visibility = View.GONE
                this@CameraFragmentBase.enableGesture()
            }
        })
    }

    /** Handle a pending deep link share result */
    protected fun handleDeepLinkResult() {
        if (!hasPendingDeepLink) {
            return
        }
        // The flag is cleared before processing, so a pending result is handled only once.
        hasPendingDeepLink = false
        val activeEffect = EffectStgManager.getInstance().getEffect(mEffectId!!)
        if (ShareInfo.shouldShowShareEntry(activeEffect)) {
            ShareInfo.resetTagType(activeEffect)
            EffectStgManager.getInstance().updateEffect(activeEffect)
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
        mUiHandler.post(object : Runnable {
            override fun run() {
                if (cameraView != null) {
                    if (cameraView.fuCameraCore != null) {
                        cameraView.fuCameraCore.clearPendingTasks()
                    }
                    CameraViewHelper.helper.resumeCamera(cameraView)
                }
            }
        })
    }

    protected open fun needRecordAudioPermission(): Boolean {
        // The audio permission is requested only if its guide has not been shown yet and
        // RECORD_AUDIO is not granted.
        return !audioPermissionGuided && PermissionChecker.checkPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
    }

    protected open fun isGuidanceAllowed(): Boolean {
        return permissionGuideShown
    }

    protected fun setupGuidance() {
        // The show report is sent once per process, because guideShown is a shared flag.
        if (!GuidanceController.guideShown) {
            GuidanceController.guideShown = true
            GuidanceController.Reporter.reportShow()
        }

        // The idle handler runs once, at the next idle moment (it returns false). It shows the
        // guide only if the ratio button exists and is visible by then.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                if (this@CameraFragmentBase::ratioButton.isInitialized && ratioButton.visibility == View.VISIBLE) {
                    guidanceController.showGuide(rootView as ViewGroup, ratioButton)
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
        // The result is the larger of the panel bar height and the space below the preview. For
        // example, with width 1080 and a 3:4 preview, the preview is 1080 / 3 * 4 = 1440. With
        // root 2340, status bar 80 and no full-screen toolbar, that gives 2340 - 1520 + 8dp.
        // Division happens before multiplication, so a width of 1081 still gives 1440.
        val rootHeight = rootView.height
        val panelHolder = effectPanelHolder
        if (panelHolder != null && panelHolder.isInitialized) {
            val barHeight = panelHolder.panelLayout.getBarHeight() + DisplayUtils.dpToPx(8f)
            var cameraRatio: CameraRatio? = null
            // For cameraRatio 2 with isSquareRatio, pref 159 (default 3) maps 4 to 1:1 and 3 to
            // 3:4. Any other value, and any cameraRatio other than 1 or 2, falls back to barHeight
            // alone.
            if (this.cameraRatio == 2) {
                if (isSquareRatio) {
                    val squareRatioSetting = SettingsStore.CameraPrefs.instance.getInt(159, 3)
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
                val context = FuCore.getCore().context
                var topToolBarHeight = 0
                if (cameraRatio == CameraRatio.ONE_TO_ONE) {
                    if (DeviceUtils.isFullScreen()) {
                        topToolBarHeight =
                            FuCore.getCore().context.getResources()
                                .getDimension(com.sollanor.fuport.libeffect.R.dimen.multi_camera_frag_top_tool_bar_height)
                                .toInt()
                    }
                    topToolBarHeight += ScreenUtils.instance.getStatusBarHeight(context)
                    // A 1:1 preview reserves width / 6 * 7, e.g. 1080 gives 1260.
                    topToolBarHeight += ScreenInfo.getDisplayMetrics().widthPixels / 6 * 7
                } else if (cameraRatio == CameraRatio.THREE_TO_FOUR) {
                    if (DeviceUtils.isFullScreen()) {
                        topToolBarHeight =
                            FuCore.getCore().context.resources
                                .getDimension(com.sollanor.fuport.libeffect.R.dimen.multi_camera_frag_top_tool_bar_height)
                                .toInt()
                    }
                    topToolBarHeight += ScreenUtils.instance.getStatusBarHeight(context)
                    topToolBarHeight += ScreenInfo.getDisplayMetrics().widthPixels / 3 * 4
                }
                topToolBarHeight = rootHeight - topToolBarHeight + DisplayUtils.dpToPx(8f)
                return if (barHeight > topToolBarHeight) barHeight else topToolBarHeight
            } else {
                return barHeight
            }
        } else {
            // When the panel holder is not ready, a 3:4 preview is assumed. Subtracting 8dp inside
            // the parentheses adds 8dp to the result, matching the branch above.
            var topToolBarHeight = if (DeviceUtils.isFullScreen()) CameraFilterBase.topBarHeight else 0
            topToolBarHeight += ScreenInfo.getDisplayMetrics().widthPixels / 3 * 4
            topToolBarHeight -= DisplayUtils.dpToPx(8f)
            return rootHeight - (topToolBarHeight + ScreenUtils.instance.getStatusBarHeight(FuCore.getCore().context))
        }
    }

    fun markReady() {
        isAnimationReady = true
    }

    open fun isAutoRecordEnabled(): Boolean {
        if (this.isStoryCameraType()) {
            return false
        }
        // Auto record is never enabled for the story camera. Otherwise it is enabled only when
        // pref 20098 is 1.
        return SettingsStore.CameraPrefs.instance.getInt(20098, 0) == 1
    }

    companion object {

        @JvmStatic
        fun preloadLayout(context: Context) {
            val resId = R.layout.frag_camera
            val thread = Thread(PreloadLayoutTask(context, resId))
            // 10 is Thread.MAX_PRIORITY, so the layout preload competes strongly with startup
            // work.
            thread.setPriority(10)
            thread.start()
        }
    }

}
