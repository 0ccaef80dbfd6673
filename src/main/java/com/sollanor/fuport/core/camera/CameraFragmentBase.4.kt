package com.sollanor.fuport.core.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollanor.fuport.business.guidance.GuidanceContract
import com.sollanor.fuport.business.guidance.GuidanceController
import com.sollanor.fuport.business.mainpage.HomeAbKitProvider
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.business.tips.TipsController
import com.sollanor.fuport.business.tips.TipsModel
import com.sollanor.fuport.business.tips.TipsModelAction
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.events.FFmpegEncodeCompletedEvent
import com.sollanor.fuport.core.camera.setting.CameraRatioController
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.camera.view.ShutterButtonEndListener
import com.sollanor.fuport.core.camera.view.ShutterButtonUpdateListener
import com.sollanor.fuport.core.deeplink.EffectUnlockShareView
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.CollectionGuide
import com.sollanor.fuport.effect.util.EffectChecker
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lemon.faceu.plugin.camera.grid.GridConfig
import com.lemon.faceu.plugin.camera.view.CameraViewHelper
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.detect.OrientationTracker
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.ScreenUtils
import com.lm.components.utils.UIUtil
import java.util.Locale
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers

abstract class CameraFragmentBase : CameraFilterBase(),
    GuidanceContract.Callback,
    SnapshotHelper.SnapshotCallback {
    companion object {
        /** 黄色 */
        @JvmField
        val BG_COLOR_LIGHT = Color.parseColor("#fffbe6c7")
        /** 白色 */
        @JvmField
        val BG_COLOR_DARK = Color.parseColor("#fffef8e9")
    }

    protected var isLongVideoMode: Boolean = false
    internal var shutterSource: String? = null
    protected var isShutterLocked: Boolean = false
    protected var lastResumeTime: Long = 0
    @JvmField
    protected var exposureBar: DecorateExposureBar? = null
    private var lightSelected: Boolean = false
    internal var deepLinkContainer: ViewGroup? = null
    internal var deepLinkPanel: EffectUnlockShareView? = null
    internal var recordSource: String? = null
    protected var captureInProgress: Boolean = false
    internal var recordTriggered: Boolean = false
    protected var shutterButton: ShutterButton? = null
    internal var flashOverlay: View? = null
    @JvmField
    internal var angleHintText: TextView? = null
    @JvmField
    var effectsButton: EffectsButton? = null
    @JvmField
    protected var ratioButton: EffectsButton? = null
    internal var isCountdownFinished: Boolean = false
    internal var countingDown: Boolean = false
    internal var fadeAnimator: ValueAnimator? = null
    @JvmField
    var settingPanel: CameraSettingPresenter? = null
    @JvmField
    var gridSettingsPanel: CameraRatioController? = null
    @JvmField
    protected var guidanceController: GuidanceController? = null
    @JvmField
    protected var effectHandler: TipsController? = null
    internal var volumeKeyPressed: Boolean = false
    internal var tapFocusBlocked: Boolean = false
    internal var initialCapture: Boolean = true
    /**
     * Both tasks check for null, so they can run before the views are bound or after they are
     * cleared.
     */
    internal var hideSettingContentTask: Runnable = object : Runnable {
        override fun run() {
            if (settingPanel != null && effectsButton != null) {
                dismissSettingContent(true)
            }
        }
    }
    internal var filterSettingsRunnable: Runnable = object : Runnable {
        override fun run() {
            if (gridSettingsPanel != null && ratioButton != null) {
                dismissRatioPanel(true)
            }
        }
    }


    /**
     * While isCountdownFinished is set, the base surface-lost handling is skipped.
     */
    override fun onSurfaceLost() {
        if (!this.isCountdownFinished) {
            super.onSurfaceLost()
        }
        this.updateH5EntranceVisibility()
        this.updateTipsMargin(false)
    }

    final override val shouldHandleBack: Boolean
        get() = this.tryHandleBack(false)

    final override fun tryHandleBack(flag: Boolean): Boolean {
        // The shutter is reset only when it is locked and touch handling allows it; super still
        // decides the result.
        if (this.isShutterLocked && this.canHandleTouch(flag)) {
            this.resetShutterState()
        }
        return super.tryHandleBack(flag)
    }

    final override fun canDismissOverlay(): Boolean {
        if (this.isShutterLocked) {
            this.resetShutterState()
        }
        return super.canDismissOverlay()
    }

    override fun onCameraReady() {
        super.onCameraReady()
        this.lastResumeTime = System.currentTimeMillis()
        if (this.orientationListener != null && this.angleHintText != null) {
            this.orientationListener!!.callback = AngleChangeListener()
        }
        updateLightSoft()
    }

    override fun onCameraInitFailed() {
        super.onCameraInitFailed()
        this.setShutterClickable(true)
    }

    /**
     * The shutter stays disabled after a ratio change until onFirstDrawFrame, doCameraSwitch or
     * onCameraInitFailed turns it back on.
     */
    override fun onCameraModeChanged(i: Int, flag: Boolean) {
        if (this.cameraRatio != i) {
            this.setShutterClickable(false)
        }
        updatePreviewLayout(i)
        super.onCameraModeChanged(i, flag)
    }


    private fun updatePreviewLayout(i: Int) {
        var pixelsAbove: Int
        val zs = DeviceUtils.isFullScreenDevice()
        val h: Int
        if (zs && i == 2) {
            // On a full-screen device in ratio 2 the square preview sits centred in a 4:3 area, so
            // the bar is pushed down by half the gap. Example: width 1080 gives (1440 - 1080) / 2
            // = 180 px.
            pixelsAbove = ((ScreenInfo.getDisplayMetrics().widthPixels.toDouble() * 1.3333333333333333 - ScreenInfo.getDisplayMetrics().widthPixels.toDouble()) / 2.0).toInt()
        } else {
            pixelsAbove = 0
        }
        val dimensionPixelSize = ScreenInfo.getDisplayMetrics().widthPixels
        // Every ratio except 2 uses a 4:3 preview height; ratio 2 is square, so its height equals
        // the width.
        when (i) {
            0, 3 -> {
                h = (ScreenInfo.getDisplayMetrics().widthPixels * 4.0f / 3.0f).toInt()
                if (!zs) {
                    pixelsAbove -= mTopToolBarHeight
                }
            }
            1 -> {
                h = (ScreenInfo.getDisplayMetrics().widthPixels * 4.0f / 3.0f).toInt()
                if (!zs) {
                    pixelsAbove -= mTopToolBarHeight
                }
            }
            2 -> {
                h = dimensionPixelSize
            }
            else -> {
                h = (ScreenInfo.getDisplayMetrics().widthPixels * 4.0f / 3.0f).toInt()
                if (!zs) {
                    pixelsAbove -= mTopToolBarHeight
                }
            }
        }
        val binders = this
        val exposureBar = binders.exposureBar
        val layoutParams = exposureBar!!.layoutParams as RelativeLayout.LayoutParams
        // Centres the 170dp exposure bar on the preview height below the toolbar. Example: width
        // 1080 in ratio 0 gives h = 1440; at density 3, 170dp is 510 px, so the offset is (1440 -
        // 510) / 2 = 465 px plus the toolbar. On devices that are not full-screen, the toolbar was
        // subtracted from pixelsAbove above, so the two cancel.
        val i2 = mTopToolBarHeight + (h - UIUtil.dpToPx(170.0f)) / 2 + pixelsAbove
        val binders2 = this
        val context = binders2.context
        // The status bar height is added because the margin is measured from the top of the
        // window.
        layoutParams.topMargin = i2 + ScreenUtils.Companion.getStatusBarHeight(context)
    }

    /**
     * Every toggle is reported. With camera type 0, no usable flash and the effect ready, nothing
     * else changes.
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
     * One-shot: after the tips model is loaded on the io scheduler, the listener removes itself
     * from the root view.
     */
    protected open fun bindLayoutListener(onLayoutChangeListener: View.OnLayoutChangeListener) {
        val effectsPanelStatusEvents = TipsModel(this.effectHandler)
        val context = this.context
        Observable.create(TipsModelAction(effectsPanelStatusEvents, context)).subscribeOn(Schedulers.io()).subscribe()
        rootView!!.removeOnLayoutChangeListener(onLayoutChangeListener)
    }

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

    open fun loadGridSettings() {
        val treeMap = GridConfig.getMenuItems(false)
        this.gridSettingsPanel!!.setGridItems(treeMap)
    }

    override fun onKeyDown(i1: Int, event: KeyEvent): Boolean {
        if (i1 == KeyEvent.KEYCODE_BACK) {
            val handled: Boolean
            // The deep link panel gets the first chance at BACK, then its container is hidden if
            // visible; only then does BACK reach the panel handling below.
            if (deepLinkPanel == null || !deepLinkPanel!!.isVisible() || !deepLinkPanel!!.onBackPressed()) {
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
        if (!isPageActive()) {
            return super.onKeyDown(i1, event)
        }
        // 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN; 88 is KEYCODE_MEDIA_PREVIOUS.
        if (i1 == 25 || i1 == 24) {
            // Volume keys are left to the system while any panel or dialog is open or volume
            // control is enabled.
            if ((deepLinkPanel != null && deepLinkPanel!!.isVisible()) || isEffectPanelShowing() || (filterPanel != null && filterPanel!!.activeDialog != null)
                || isVolumeControlEnabled() || isSubPanelShowing()) {
                return super.onKeyDown(i1, event)
            }
            CollectionGuide.INSTANCE.dismiss()
        }
        // Swallows key repeats while a key already holds the shutter down; onKeyUp clears the
        // flag.
        if (volumeKeyPressed) {
            return true
        }
        // In video or gif mode a volume or media key presses the shutter directly
        if ((!isLongVideoMode && !isSquareRatio2) || (i1 != 25 && i1 != 24 && i1 != 88)) {
            if (!countingDown && !isCountdownFinished) {
                if (i1 != 25 && i1 != 24 && i1 != 88) {
                    if (i1 == KeyEvent.KEYCODE_BACK && (effectsButton!!.isSelected || ratioButton!!.isSelected)) {
                        dismissSettingContent(false)
                        dismissRatioPanel(false)
                        return true
                    }
                } else {
                    dismissSettingContent(true)
                    dismissRatioPanel(true)
                    // The source fields are set before the simulated press so the capture is
                    // attributed to the volume key. This happens only while initialCapture is true
                    // and only in photo mode.
                    if (cameraReady && !isLongVideoMode && !isSquareRatio2 && initialCapture) {
                        volumeKeyPressed = true
                        shutterSource = "click_volumn"
                        captureInProgress = true
                        recordSource = "click_volumn"
                        recordTriggered = true
                        shutterButton!!.simulateTouchDown()
                        return true
                    }
                }
                return super.onKeyDown(i1, event)
            }
            // Keys are consumed without effect while a countdown is running or finished.
            return true
        }
        // Reached only in long video or square mode for a volume or media key, and it skips the
        // countdown checks above.
        shutterButton!!.simulateTouchDown()
        volumeKeyPressed = true
        recordTriggered = true
        recordSource = "click_volumn"
        return true
    }

    final override fun onKeyUp(i1: Int, event: KeyEvent): Boolean {
        if (!isPageActive()) {
            return super.onKeyUp(i1, event)
        }
        // Releases the press started by a key in onKeyDown, so each simulated touch down gets
        // exactly one touch up.
        if (volumeKeyPressed) {
            volumeKeyPressed = false
            shutterButton!!.simulateTouchUp()
            return true
        }
        return super.onKeyUp(i1, event)
    }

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

    protected open fun setControlsAlphaInstant(f:Float) {
        super.setControlsAlpha(f)
        effectsButton!!.alpha = f
        ratioButton!!.alpha = f
        HomeAbKitProvider.getKit2().setEntranceAlpha(f)
    }

    private fun animateControlsFade(z: Boolean) {
        // z true fades the controls from 0.3 up to 1; false dims them from 1 down to 0.3, over 280
        // ms.
        val animator = ValueAnimator.ofFloat(if (z) 0.3f else 1.0f, if (!z) 0.3f else 1.0f)
        animator.setDuration(280L).start()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                // Updates can arrive after the fragment is detached, so alpha is only set while an
                // activity is attached.
                if (this@CameraFragmentBase.activity != null) {
                    this@CameraFragmentBase.setControlsAlphaInstant((valueAnimator.animatedValue as Float))
                }
            }
        })
    }

    protected open fun fadeOutControls() {
        // Fades out over 150 ms, then hides the controls and restores alpha to 1, so the next time
        // they are shown they are not transparent.
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        fadeAnimator!!.setDuration(150L).start()
        fadeAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                if (this@CameraFragmentBase.activity != null) {
                    this@CameraFragmentBase.setControlsAlpha((valueAnimator.animatedValue as Float))
                }
            }
        })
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
     * Rear camera with the effect ready turns on the hardware flash and continues at once. Every
     * other path waits 500 ms, giving the fill light time to act before capture.
     */
    internal fun runCaptureFlow(flag: Boolean) {
        markBusy(true)
        val effectReady = isEffectReady()
        val i: Int

        if (!isFrontCamera()) {
            if (effectReady) {
                val cameraController = CameraViewHelper.getController(cameraFragmentView)
                if (cameraController != null && cameraController.camera != null) {
                    cameraController.camera.setFlashEnabled(true)
                }
                i = 0
            } else {
                setAutoFocusEnabled(true)
                i = 500
            }
        } else {
            if (canUseFlash()) {
                setAutoFocusEnabled(true)
            } else if (isFrontCamera() && !isSquareRatio2) {
                // Both panels are closed at once so they do not cover the flash overlay.
                hideSettingContentTask.run()
                filterSettingsRunnable.run()
                flashOverlay!!.visibility = View.VISIBLE
                setAutoFocusEnabled(true)
                val ofInt = ObjectAnimator.ofInt(
                    flashOverlay, "backgroundColor",
                    *intArrayOf(BG_COLOR_LIGHT, BG_COLOR_DARK, BG_COLOR_LIGHT)
                )
                // With repeatCount 0 the repeat mode has no effect: one 450 ms pass from the light
                // colour to the dark one and back.
                ofInt.repeatCount = 0
                ofInt.repeatMode = ValueAnimator.REVERSE
                ofInt.interpolator = AccelerateInterpolator(0.8f)
                ofInt.duration = 450L
                ofInt.setEvaluator(ArgbEvaluator())
                ofInt.start()
            }
            i = 500
        }

        disableGesture()
        // The light state is checked again when the task runs. With the effect ready and not
        // square, the overlay is hidden from the callback given to runAfterHide; otherwise it is
        // hidden right after the call.
        mUiHandler.postDelayed({
            if (effectReady && !isSquareRatio2) {
                runAfterHide(Runnable {
                    if (!canUseFlash() && isFrontCamera()) {
                        flashOverlay!!.visibility = View.GONE
                    }
                }, flag)
            } else {
                runAfterHide(null, flag)
                if (!canUseFlash() && isFrontCamera()) {
                    flashOverlay!!.visibility = View.GONE
                }
            }
        }, i.toLong())
    }

    internal fun runCaptureFlowDefault() {
        this.runCaptureFlow(false)
    }

    final override fun onLightModeReset() {
        lightSelected = false
        settingPanel!!.lightSelected = false
        dismissSettingContent(true)
        dismissRatioPanel(true)
        updateLightSoft()
    }

    /**
     * While a settings or ratio panel is open, a tap only closes the panels and does not focus.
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
        // Focus is skipped in touch-shutter mode, after the countdown has finished, or while
        // tapFocusBlocked is set.
        if (!settingPanel!!.touchModeSelected && !isCountdownFinished && !tapFocusBlocked) {
            super.handleTapFocus(event)
            return
        }
    }

    /**
     * While a panel is open, the touch down is consumed to close it and never reaches the base
     * gesture handling.
     */
    final override fun handleTouchDown(event: MotionEvent): Boolean {
        if (!effectsButton!!.isSelected && !ratioButton!!.isSelected) {
            return super.handleTouchDown(event)
        }
        dismissSettingContent(false)
        dismissRatioPanel(false)
        return true
    }

    override fun handleSingleTap(event: MotionEvent): Boolean {
        // With the shutter disabled, taps are consumed and do nothing.
        if (!shutterButton!!.isEnabled) {
            return true
        }
        val selected = effectsButton!!.isSelected
        var z1 = false
        if (!selected && !ratioButton!!.isSelected) {
            if (super.handleSingleTap(event)) {
                return true
            }
            shutterSource = "click_blank"
            if ((!isLongVideoMode && !isSquareRatio2) || !settingPanel!!.touchModeSelected || isShowingResult()) {
                if (!isCountdownFinished && !countingDown && !isTakingPicture) {
                    // In touch-shutter mode a tap on the preview starts the capture
                    if (settingPanel!!.touchModeSelected && shutterButton!!.isEnabled && !isShowingResult()) {
                        val info = EffectStgManager.getInstance().getEffectInfo(mEffectId)
                        // z1 is true only for a trigger effect that is not auto-triggered; it is
                        // passed on to whichever capture path runs.
                        if (EffectChecker.isTriggerEffect(info) && !EffectChecker.isAutoTriggered(info)) {
                            z1 = true
                        }
                        // A timer selection starts the countdown; a light selection goes through
                        // the fill-light flow; otherwise the capture starts at once.
                        if (settingPanel!!.timeLapseSelected) {
                            startCountdown(z1)
                        } else if (settingPanel!!.lightSelected) {
                            runCaptureFlow(z1)
                        } else {
                            runAfterHide(null, z1)
                        }
                        return true
                    }
                    // The exposure bar fades in only if it is invisible and hides itself again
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
                        exposureBar!!.setIsGifMode(isSquareRatio2)
                        exposureBar!!.setIsWhite(true)
                        exposureBar!!.hideController.hideDelayed(2000L)
                    }
                    // On the front camera the tap is reported as not handled.
                    return !isFrontCamera()
                }
                return true
            }
            // In long video or square mode with touch shutter on and no result shown, a tap
            // presses the shutter directly.
            shutterButton!!.simulateTouchDown()
            return true
        }
        dismissSettingContent(false)
        dismissRatioPanel(false)
        return true
    }

    /**
     * A long press presses the shutter only in touch-shutter mode with no result showing and no
     * countdown.
     */
    final override fun onLongPressStart() {
        if (!countingDown && !isCountdownFinished) {
            if (settingPanel!!.touchModeSelected && !isShowingResult()) {
                recordSource = "click_blank"
                recordTriggered = true
                shutterSource = "click_blank"
                captureInProgress = true
                shutterButton!!.simulateTouchDown()
            }
            return
        }
    }

    final override fun onLongPressEnd() {
        // The release is skipped while a volume key holds the shutter, so onKeyUp stays the one to
        // release it.
        if (settingPanel!!.touchModeSelected && !volumeKeyPressed && isCountdownFinished) {
            shutterButton!!.simulateTouchUp()
        }
    }

    protected fun updateCameraType(cameraType: Int) {
        this.cameraType = cameraType
        if (settingPanel!!.lightSelected) {
            applyLightSelection(true)
        }
        // The ratio guide is shown only for camera types 0 and 3; other types dismiss the tips
        // guide.
        if (cameraType != 0 && cameraType != 3) {
            guidanceController!!.dismissTipsGuide()
            return
        }
        guidanceController!!.showRatioGuide(rootView as ViewGroup, ratioButton)
    }

    final override fun onCameraReleased() {
        super.onCameraReleased()
        // The light selection is saved when the camera is released and restored in onFirstFrame,
        // unless a child fragment is present.
        this.lightSelected = this.settingPanel!!.lightSelected
        this.setShutterClickable(false)
    }

    override fun onFirstDrawFrame() {
        super.onFirstDrawFrame()
        this.setShutterClickable(true)
    }

    override fun onFirstFrame() {
        super.onFirstFrame()
        if (this.childFragment == null) {
            this.settingPanel!!.lightSelected = this.lightSelected
            this.applyLightSelection(this.lightSelected)
        }

        this.registerFaceListener()
    }

    /**
     * The front camera without a usable flash, and the rear camera type 0 with the effect ready,
     * always get false. The latter uses the hardware flash in runCaptureFlow instead. Other cases
     * follow z.
     */
    private fun applyLightSelection(z:Boolean) {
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

    override fun onCameraStopping() {
        super.onCameraStopping()
        if (h5EntranceLayout != null) {
            h5EntranceLayout!!.clearAnimation()
            h5EntranceLayout!!.visibility = View.GONE
        }
        this.dismissSettingContent(true)
        this.dismissRatioPanel(true)
        // While locked, BACK and overlay dismissal reset the shutter state.
        isShutterLocked = true
        val button = this.shutterButton
        // The shutter fades from 1 to 0 over 300 ms.
        val ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300L)
        ofFloat.addUpdateListener(ShutterButtonUpdateListener(button!!))
        ofFloat.start()
        // When the button is idle in full video mode, the scale animation plays once.
        if (button.isFullVideoIdle) {
            button.lottieView.repeatCount = 0
            ShutterButton.applyRawRes(R.raw.button_scale, ShutterButtonEndListener(button))
        }

        hideTips2()
        if (effectBtnView != null) {
            effectBtnView!!.dismissGuide()
        }
    }

    override fun dismissPermissionGuide() {
        // ValueAnimator.cancel() also calls onAnimationEnd, so the fade's hideControls runs before
        // the buttons are made visible again below.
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

    protected open fun buildModeJson(ratioCode: Int): JSONObject {
        return this.buildFramereportJson(ratioCode, true)
    }

    /**
     * onFaceDetected is called exactly once: with the first result that has a face, or with null
     * if none is seen within 500 ms. Example: start at t, no face by t + 500 gives
     * onFaceDetected(null).
     */
    internal inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount = 0
        private var faceDetected = false
        private var detectTimeoutMillis = 1000L
        private var detectStartTime = 0L

        init {
            // The 500 ms here replaces the 1000 ms initial value.
            detectTimeoutMillis = 500
            detectStartTime = System.currentTimeMillis()
        }

        override fun onResult(detectResult: DetectResult) {
            if (!faceDetected && detectResult.faceCount > 0) {
                faceDetected = true
                onFaceDetected(detectResult)
            }
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - detectStartTime >= detectTimeoutMillis) {
                    onFaceDetected(null)
                    faceDetected = true
                }
            }
            // Only changes in the face count are forwarded.
            if (detectResult.faceCount != lastFaceCount) {
                val faceCount = detectResult.faceCount
                onDisplayOrientationChanged(faceCount)
                lastFaceCount = detectResult.faceCount
            }
        }
    }

    internal inner class AngleChangeListener : OrientationTracker.OrientationCallback {
        override fun onOrientation(orientation: Int) {
            // The text is set on the UI handler's thread.
            mUiHandler.post { setDeviceRotationState(orientation) }
        }

        private fun setDeviceRotationState(mDeviceRotation: Int) {
            val binders = this@CameraFragmentBase
            val angleHintText = binders.angleHintText
            val locale = Locale.CHINA
            // -1 selects the first message. That string has no %d, and String.format ignores the
            // extra argument.
            val str = if (mDeviceRotation == -1) {
                "\u89d2\u5ea6\u4e0d\u53ef\u8bc6\u522b\uff0c\u8bf7\u53cd\u9988"
            } else {
                "\u624b\u673a\u65cb\u8f6c\u89d2\u5ea6\uff1a%d"
            }
            angleHintText!!.text = String.format(locale, str, mDeviceRotation)
            this@CameraFragmentBase.mDeviceRotation = mDeviceRotation
        }
    }

    /**
     * The listener removes itself after the first event, so each registration handles one encode
     * completion.
     */
    internal inner class EncodeCompletedListener : EventListener {
        override fun onEvent(event: Event) {
            mUiHandler.post {
                val binders = this@CameraFragmentBase
                if (binders.activity == null) {
                    return@post
                } else {
                    // 8 is View.GONE.
                    binders.setFfmpegTipVisibility(8)
                    binders.onPathSaved((event as FFmpegEncodeCompletedEvent).outputPath, binders.cameraOrientation, binders.recordMode, binders.getRecordFilterName(), binders.getRecordFilterValue())
                    EventBus.INSTANCE.removeListener("FFmpegEncodeCompletedEvent", binders.encodeCompletedListener)
                    binders.encodeCompletedListener = null
                }
            }
        }
    }
}
