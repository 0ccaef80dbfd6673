package com.sollanor.fuport.core.camera

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.business.guidance.GuidanceController
import com.sollanor.fuport.business.guidance.GuidanceManager
import com.sollanor.fuport.business.snapshot.SnapshotHelper
import com.sollanor.fuport.business.tips.TipsController
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.GlobalConfig2
import com.sollanor.fuport.common.events.PlatformEvent
import com.sollanor.fuport.common.events.ShutterBtnVisibleEvent
import com.sollanor.fuport.common.events.SettingsUpdateEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.core.camera.report.CameraReportData
import com.sollanor.fuport.core.camera.setting.CameraRatioController
import com.sollanor.fuport.core.camera.setting.CameraSettingListeners
import com.sollanor.fuport.core.camera.setting.CameraSettingPresenter
import com.sollanor.fuport.core.camera.view.GalleryBtnView
import com.sollanor.fuport.core.camera.view.ShutterButton
import com.sollanor.fuport.core.deeplink.DeeplinkRouter
import com.sollanor.fuport.datareport.manager.StatsPltf
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.ActivityCallback
import com.sollanor.fuport.effect.EffectBtnView
import com.sollanor.fuport.effect.EffectManagerLayout
import com.sollanor.fuport.effect.EffectPanelConfig
import com.sollanor.fuport.effect.EffectPanelController
import com.sollanor.fuport.effect.EffectPanelStatusEvent
import com.sollanor.fuport.effect.panel.ui.EffectLoadErrorView
import com.sollanor.fuport.effect.storypanel.StoryEffectPanel
import com.sollanor.fuport.effect.storypanel.StoryTemplateController
import com.sollanor.fuport.effect.storypanel.StoryTemplateList
import com.sollanor.fuport.effect.storypanel.StoryTemplateLoader
import com.sollanor.fuport.effect.storypanel.StoryTemplatePanel
import com.sollanor.fuport.effect.storypanel.TemplateListAdapter
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.filter.BeautifyController
import com.sollanor.fuport.filter.FilterController
import com.sollanor.fuport.filter.view.BeautifyPanel
import com.sollanor.fuport.filter.view.BeautyBtnView
import com.sollanor.fuport.filter.view.FilterBtnView
import com.sollanor.fuport.filter.view.FilterPanel
import com.sollanor.fuport.uimodule.anim.AnimationHelper
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.sollanor.fuport.uimodule.view.ImageTextBtn
import com.sollanor.fuport.uimodule.view.VideoCompileLayout
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.util.DataWrapper
import com.lemon.ltcommon.util.DefaultGuardedBase
import com.lm.camerabase.detect.DetectEngine
import com.lm.camerabase.detect.DetectResult
import com.lm.camerabase.detect.OrientationTracker
import com.lm.camerabase.event.EventDispatcher
import com.lm.components.thread.TimedHandler
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.event.EventBus
import com.lm.fucamera.feature.PointsFeature
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale

/*
 * Wires up the camera fragment's views and listeners once its view is ready,
 * and holds the callbacks for face counting and device angle.
 */
abstract class CameraFragmentBase : CameraFilterBase(), GuidanceManager.OnGuidanceActionListener,
    SnapshotHelper.SnapshotCallback {

    protected var isLongVideoMode: Boolean = false

    internal lateinit var mCountDownTimer: TimedHandler

    private lateinit var cameraOpenInfo: CameraReportData

    protected lateinit var exposureBar: DecorateExposureBar
    private var focusSensor: Sensor? = null
    private var sensorFocusEnabled = false

    internal lateinit var deepLinkContainer: ViewGroup
    lateinit var bottomBar: View

    protected lateinit var shutterButton: ShutterButton
    internal lateinit var mCountDownLayout: RelativeLayout
    internal lateinit var flashOverlay: View
    internal lateinit var mCountDownText: TextView
    internal lateinit var mProgressBar: ProgressBar
    internal lateinit var angleHintText: TextView
    internal lateinit var tipsPopupInAnim: Animation
    internal lateinit var tipsPopupOutAnim: Animation

    internal lateinit var guideTipsLayout: RelativeLayout
    lateinit var effectsButton: EffectsButton
    protected lateinit var ratioButton: EffectsButton

    internal lateinit var countdownText: TextView
    internal lateinit var gifTooShortText: TextView

    internal lateinit var takePicCoverView: View

    internal lateinit var countdownAnimation: Animation

    lateinit var settingPanel: CameraSettingPresenter
    lateinit var cameraRatioController: CameraRatioController
    lateinit var mSnapshotManager: SnapshotHelper
    lateinit var guidanceManager: GuidanceManager
    protected lateinit var guidanceController: GuidanceController
    private lateinit var beautifyPanel: BeautifyPanel
    protected lateinit var tipsController: TipsController

    private var mSensorManager: SensorManager? = null

    /* Returned to the story-template panel as its ready state. */
    internal var initialCapture = true

    internal val mCountDownListener = object : TimedHandler.TimerListener {
        override fun onTick() {
            // The countdown hides only while its text shows and the progress bar does not. While
            // progress is visible, a tick leaves the layout untouched.
            if (mCountDownText.getVisibility() == View.VISIBLE
                && mProgressBar.getVisibility() != View.VISIBLE
            ) {
                mCountDownText.setVisibility(View.INVISIBLE)
                mCountDownLayout.setVisibility(View.INVISIBLE)

                // The views are set INVISIBLE before the out-animation starts. The animation plays
                // on the layout, and it stays hidden once the animation ends.
                mCountDownLayout.startAnimation(tipsPopupOutAnim)
            }
        }
    }

    private val effectPanelListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Panel events are ignored outside primary mode or while the fragment is hidden.
            // onViewReady sets primary mode to true before registering this listener.
            if (!(GlobalConfig2.isPrimaryMode && this@CameraFragmentBase.isFragmentVisible())) {
                return
            }

            // The cast relies on this listener being registered only for "EffectPanelStatusEvent".
            // Any other event type would throw ClassCastException.
            if ((event as EffectPanelStatusEvent).isShow) {
                onCameraStopping()
            } else {
                onSurfaceLost()
            }
        }
    }

    private val encoderReadyListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (!this@CameraFragmentBase.isFragmentVisible()) {
                return
            }

            Logger2.i("CameraFragmentBase", "receive encoder ready event.")
            // A ready event that arrives while the fragment is hidden is dropped, so encoderReady
            // keeps its previous value.
            encoderReady = true
        }
    }

    internal val hideSettingContentListener: EventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // The hide work is posted to mUiHandler, so it runs on that handler's thread whatever
            // thread the bus delivers on.
            mUiHandler.post(hideSettingContentTask)
        }
    }

    internal val hideSettingRatioListener: EventListener = object : EventListener {
        override fun onEvent(e: Event) {
            mUiHandler.post(filterSettingsRunnable)
        }
    }

    internal val shareResultListener: EventListener = object : EventListener {
        override fun onEvent(e: Event) {
            if (!this@CameraFragmentBase.isFragmentVisible()) {
                return
            }

            // Only platformType 1 leads to deep-link handling; other share results are ignored.
            if ((e as PlatformEvent).platformType == 1) {
                this@CameraFragmentBase.handleDeepLinkResult()
            }
        }
    }

    private val shutterVisibleListener = object : EventListener {
        override fun onEvent(event: Event) {
            if (!this@CameraFragmentBase.isFragmentVisible()) {
                return
            }

            if ((event as ShutterBtnVisibleEvent).isVisible) {
                shutterButton.setVisibility(View.VISIBLE)
            } else {
                // INVISIBLE keeps the shutter's layout space, so the surrounding controls do not
                // shift.
                shutterButton.setVisibility(View.INVISIBLE)
            }
        }
    }

    internal inner class FaceCountListener : DetectEngine.ResultCallback {
        private var lastFaceCount = 0
        private var faceDetected = false
        private var detectTimeoutMillis = 1000L
        private var detectStartTime = 0L

        /**
         * onFaceDetectResult fires once per listener. It gets the first result with at least one
         * face, or null once 500 ms pass without one; faceDetected then latches and blocks both
         * paths. onFaceCountChanged is separate and fires on every change in count.
         */
        override fun onResult(result: DetectResult) {
            if (!faceDetected && result.faceCount > 0) {
                faceDetected = true
                onFaceDetectResult(result)
            }
            if (!faceDetected) {
                if (detectStartTime == 0L) {
                    detectStartTime = System.currentTimeMillis()
                } else {
                    val now = System.currentTimeMillis()
                    if (now - detectStartTime >= detectTimeoutMillis) {
                        // No face within the timeout
                        onFaceDetectResult(null)
                        faceDetected = true
                    }
                }
            }
            // lastFaceCount starts at 0, so a first result with zero faces reports no change,
            // while a first result with two faces reports 2.
            if (result.faceCount != lastFaceCount) {
                val faceCount = result.faceCount
                onFaceCountChanged(faceCount)
                lastFaceCount = result.faceCount
            }
        }

        init {
            // Init blocks run after property initializers, so the effective timeout is 500 ms, not
            // 1000. The clock also starts when the listener is built, not at the first frame.
            detectTimeoutMillis = 500L
            detectStartTime = System.currentTimeMillis()
        }
    }

    internal inner class AngleChangeListener : OrientationTracker.OrientationCallback {
        override fun onOrientation(angle: Int) {
            val angleSnapshot = angle
            // The text update and the phoneAngle write run on mUiHandler's thread. angleHintText
            // is assigned only when setting 20095 equals 1, so this listener must only be attached
            // in that case or the lateinit read throws.
            mUiHandler.post(object : Runnable {
                override fun run() {
                    // The -1 hint has no %d. String.format ignores the unused extra argument, so
                    // the same call serves both texts.
                    val hintString = if (angle == -1) {
                        "角度不可识别，请反馈"
                    } else {
                        "手机旋转角度：%d"
                    }
                    angleHintText.setText(String.format(Locale.CHINA, hintString, angleSnapshot))
                    phoneAngle = angleSnapshot
                }
            })
        }
    }

    final override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        // This must come before BeautifyController is built and before any listener checks
        // GlobalConfig2.isPrimaryMode.
        GlobalConfig2.isPrimaryMode = true

        tipsController = TipsController(view)
        rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The layout-change listener passes itself along, so the hook can remove or
                // compare it.
                onRootViewLayout(this)
            }
        })

        guidanceManager = GuidanceManager()
        guidanceManager.guidanceActionListener = this
        mSnapshotManager = SnapshotHelper()

        cameraRatioController = CameraRatioController(context)
        cameraRatioController.ratioListener = object : CameraRatioController.RatioListener {
            override fun onRatioChanged(size: IntArray) {
                // The ratio callback expects an array of at least two values; the first two are
                // forwarded in order.
                onSizeHook(size[0], size[1])
            }
        }
        settingPanel = CameraSettingPresenter(context)

        settingPanel.addWriter(object : CameraSettingListeners.DefaultSettingsWriter {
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

        // This observer reports itself as always available.
        settingPanel.observers.add(object : CameraSettingListeners.SettingsObserver {
            override fun isAvailable(): Boolean {
                return true
            }
        })

        flashOverlay = rootView.findViewById<View>(R.id.fl_front_increase_light)

        mCountDownLayout = rootView.findViewById<RelativeLayout>(R.id.rl_scanner_ctn)
        mCountDownText = rootView.findViewById<TextView>(R.id.tv_camera_scan_tips)
        mProgressBar = rootView.findViewById<ProgressBar>(R.id.pb_scan_progressing)

        bottomBar = view.findViewById(R.id.ly_long_video_reset)

        // The timer is bound to the main looper, so onTick touches views on the main thread.
        mCountDownTimer = TimedHandler(Looper.getMainLooper(), mCountDownListener)

        tipsPopupInAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_tips_popup_in)
        tipsPopupOutAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_tips_popup_out)

        effectsButton = rootView.findViewById<EffectsButton>(R.id.btn_camera_setting)
        AccessibilityHelper.setContentDescription(effectsButton, "more_settings")
        lightButton = rootView.findViewById<EffectsButton>(R.id.btn_store_template_flash)
        lightButton.setOnClickEffectButtonListener(object : EffectsButton.OnClickEffectButtonListener {
            override fun onClickEffect() {
                // Flash is toggled from the panel's stored state, and the new state is written
                // back before the icon is chosen. The icon below therefore reflects the new state.
                val isFlashOn = settingPanel.getLightSelected()

                switchFlash(!isFlashOn)

                settingPanel.setLightSelected(!isFlashOn)

                val iconResId: Int
                // When flash is off, ratio 3 with top overflow uses a different icon from every
                // other layout. When flash is on, camera_ic_light_p is shown regardless of ratio.
                if (cameraRatio == 3 && isSpecialRatioTopOverflow()) {
                    iconResId = R.drawable.more_ic_flash_b
                } else {
                    iconResId = R.drawable.camera_ic_light_w
                }
                lightButton.setBackgroundResource(
                    if (settingPanel.getLightSelected()) R.drawable.camera_ic_light_p else iconResId
                )
            }
        })

        ratioButton = rootView.findViewById<EffectsButton>(R.id.btn_ratio)
        AccessibilityHelper.setContentDescription(ratioButton, "aspect_setting")
        ratioButton.setOnClickEffectButtonListener(ratioBtnClickListener)
        ratioButton.setSelected(false)

        rootView.findViewById<View>(R.id.fl_goto_home)

        countdownText = rootView.findViewById<TextView>(R.id.tv_frag_camera_time_lapse_number)
        gifTooShortText = rootView.findViewById<TextView>(R.id.txt_gif_too_short)
        gifTooShortText.setVisibility(View.GONE)
        guideTipsLayout = rootView.findViewById<RelativeLayout>(R.id.rl_guid_tips_layout)
        if (savedInstanceState != null) {
            // The key "is_gif_mode" feeds isSquareRatio. Both keys must stay matched with wherever
            // the state is saved, and each defaults to false when absent.
            isSquareRatio = savedInstanceState.getBoolean("is_gif_mode", false)
            isLongVideoMode = savedInstanceState.getBoolean("is_long_video_mode", false)
            isMixAudio = savedInstanceState.getBoolean("is_mix_audio", false)
        }

        deepLinkContainer = view.findViewById<ViewGroup>(R.id.effect_share_main_container)

        effectsButton.setOnClickEffectButtonListener(settingBtnClickListener)
        // The picture type is reset to 0 on every view creation, regardless of saved state.
        mPictureType = 0
        effectsButton.setSelected(false)
        countdownAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_text_scale)
        countdownAnimation.setAnimationListener(countdownAnimationListener)

        exposureBar = rootView.findViewById<DecorateExposureBar>(R.id.exposure_adjust_bar)
        updatePreviewLayout(cameraRatio)
        exposureBar.setOnLevelChangeListener(exposureLevelChangeListener)
        shutterButton = rootView.findViewById<ShutterButton>(R.id.btn_shutter)
        AccessibilityHelper.setContentDescription(shutterButton, "shutter")

        beautifyPanel = rootView.findViewById<BeautifyPanel>(R.id.beautify_manager_layout)
        beautyBtnView = rootView.findViewById<BeautyBtnView>(R.id.btn_switch_beauty)
        beautyBtnView.setOnClickListener(beautyBtnClickListener)

        beautyBtnView.show()
        beautyBtnView.setClickable(true)
        beautyBtnView.setBtnTextVisible(true)
        beautyBtnView.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        // The controller receives the primary-mode flag as it is at this point, which is true.
        beautifyPanelHolder = BeautifyController(beautifyPanel, GlobalConfig2.isPrimaryMode)

        val panel = rootView.findViewById<FilterPanel>(R.id.filter_manager_layout)
        filterPanelHolder = FilterController(panel)
        filterBtnView = rootView.findViewById<FilterBtnView>(R.id.btn_switch_filter)
        filterBtnView.setOnClickListener(FilterButtonClickListener(this))

        filterBtnView.show()
        filterBtnView.setClickable(true)
        filterBtnView.setBtnTextVisible(true)
        filterBtnView.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        filterBtnView.setDynamicIcon(true)
        AccessibilityHelper.setContentDescription(beautyBtnView, "switch beautify")
        AccessibilityHelper.setContentDescription(filterBtnView, "switch filter")

        effectBtnView = rootView.findViewById<EffectBtnView>(R.id.btn_switch_face)
        effectBtnView.setOnClickListener(effectBtnClickListener)
        effectBtnView.show()
        effectBtnView.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        effectBtnView.setClickable(true)
        effectBtnView.setBtnTextVisible(true)
        effectBtnView.setDynamicIcon(true)

        storyTemplatePanel = rootView.findViewById<StoryTemplatePanel>(R.id.story_template_manager_layout)
        storyPanelHolder = StoryTemplateController(storyTemplatePanel)

        shutterTextBtn = rootView.findViewById<ImageTextBtn>(R.id.btn_store_template)
        shutterTextBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                StatsReporter.getInstance()
                val params: MutableMap<String, String> = LinkedHashMap()
                arrayOf(StatsPltf.TOUTIAO)
                StatsReporter.reportEvent("click_template_option", params)

                storyPanelHolder.showTemplatePanel(true, false)
            }
        })

        val ctvRlTemplateDownloadLoadingView = rootView.findViewById<VideoCompileLayout>(R.id.rlTemplateDownloadLoadingView)
        // Falls back to the application context when the fragment has no activity.
        val ctx: Context = activity ?: FuCore.mContext
        val readyChecker = object : StoryTemplateController.ReadyChecker {
            override fun isReady(): Boolean {
                // initialCapture is read on each check, so later changes reach the panel.
                return this@CameraFragmentBase.initialCapture
            }
        }
        storyPanelHolder.apply {
            // panelEnabled is set inside this block, so the one-time panel setup runs at most once
            // per controller, even if the view is recreated.
            if (!panelEnabled) {
                mContext = ctx
                this.readyChecker = readyChecker
                mRlTemplateDownloadLoadingView = ctvRlTemplateDownloadLoadingView
                mRlTemplateDownloadLoadingView.setTextProcessing(FuCore.mContext.getString(com.sollanor.fuport.libeffect.R.string.str_template_first_item_downloading))
                mRlTemplateDownloadLoadingView.setTextFinish(FuCore.mContext.getString(com.sollanor.fuport.libeffect.R.string.str_template_first_item_download_success))
                mRlTemplateDownloadLoadingView.setTextFailed(FuCore.mContext.getString(com.sollanor.fuport.libeffect.R.string.str_template_first_item_download_fail))
                panelEnabled = true

                val templatePanelView = templatePanel
                val selectListener = mSelectListener
                val panelLoadErrorListener = mLoadErrorListener
                // mUiHandler is only created when the panel has a context. Otherwise it keeps
                // whatever value it had.
                templatePanelView.mContext?.let { panelContext ->
                    templatePanelView.mUiHandler = Handler(panelContext.mainLooper)
                }
                // inflate with a non-null root attaches the layout and returns that root.
                // contentView is therefore the panel itself, and later lookups search its new
                // children.
                templatePanelView.contentView = LayoutInflater.from(templatePanelView.context)
                    .inflate(com.sollanor.fuport.libeffect.R.layout.layout_story_template_panel, templatePanelView as ViewGroup)

                (templatePanelView.findCachedView(com.sollanor.fuport.libeffect.R.id.llTemplateDownArrow) as LinearLayout)
                    .setOnClickListener(StoryTemplatePanel.PanelShowEventClickListener(templatePanelView))
                // Both panel animations last 200 ms.
                templatePanelView.showAnimation = AnimationHelper.loadAnimation(
                    com.sollanor.fuport.libeffect.R.anim.anim_choosed_show, 200L, templatePanelView.showAnimationListener
                )
                templatePanelView.hideAnimation = AnimationHelper.loadAnimation(
                    com.sollanor.fuport.libeffect.R.anim.anim_choosed_hide, 200L, templatePanelView.hideAnimationListener
                )
                templatePanelView.isTemplateLoaded = true

                val templateList = templatePanelView.findCachedView(com.sollanor.fuport.libeffect.R.id.story_template_panel_manage_layout) as StoryTemplateList
                templateList.selectListener = selectListener
                templateList.loadErrorListener = panelLoadErrorListener
                val listContext = templateList.context
                templateList.panelView = LayoutInflater.from(listContext)
                    .inflate(com.sollanor.fuport.libeffect.R.layout.layout_story_template_list, templateList as ViewGroup)
                templateList.adapter = TemplateListAdapter(listContext, templateList.mActionListener)

                (templateList.findCachedView(com.sollanor.fuport.libeffect.R.id.storyTemplateRecycler) as RecyclerView).scrollToPosition(0)
                (templateList.findCachedView(com.sollanor.fuport.libeffect.R.id.storyTemplateRecycler) as RecyclerView).layoutManager =
                        LinearLayoutManager(listContext, LinearLayoutManager.HORIZONTAL, false) // 水平滚动
                (templateList.findCachedView(com.sollanor.fuport.libeffect.R.id.storyTemplateRecycler) as RecyclerView).adapter = templateList.adapter

                val errorView = templateList.findCachedView(com.sollanor.fuport.libeffect.R.id.templateLoadErrorTipView) as EffectLoadErrorView
                errorView.tvErrorTip.setTextColor(errorView.context.resources.getColor(com.sollanor.fuport.libeffect.R.color.black))
                errorView.tvRetry.setTextColor(errorView.context.resources.getColor(com.sollanor.fuport.libeffect.R.color.black))
                errorView.tvLoadingTip.setTextColor(errorView.context.resources.getColor(com.sollanor.fuport.libeffect.R.color.black))
                errorView.loadingView.setIndeterminateDrawable(errorView.context.resources.getDrawable(com.sollanor.fuport.libeffect.R.drawable.progress_sticker_loading_b))
                (templateList.findCachedView(com.sollanor.fuport.libeffect.R.id.templateLoadErrorTipView) as EffectLoadErrorView)
                        .setReloadListener(templateList.loadErrorListener)
                (templateList.findCachedView(com.sollanor.fuport.libeffect.R.id.templateLoadErrorTipView) as EffectLoadErrorView)
                        .setTvErrorTipText(listContext.getString(com.sollanor.fuport.libeffect.R.string.str_load_template_error_tip))

                templatePanelView.bottomContentLayout = templatePanelView.contentView?.findViewById<RelativeLayout>(com.sollanor.fuport.libeffect.R.id.rl_adjust_container)
                templatePanelView.effectPanel = StoryEffectPanel(templatePanelView.contentView)

                if (panelShown) {
                    showTemplatePanel(true, false)
                } else {
                    // When the panel is not shown it is GONE, so it takes no layout space.
                    templatePanel.visibility = View.GONE
                }
                // Listener slot 2 receives storage updates and slot 1 receives deletions.
                TemplateStorage.Holder.instance.registerListener(2, storageListener)
                TemplateStorage.Holder.instance.registerListener(1, deleteListener)

                // Cached templates are used only when requestState is 3 and storage returns at
                // least one entry. firstItemState then comes from entry 0. In every other case the
                // panel waits on the loader instead.
                val shouldWait = if (requestState == 3) run {
                    templateDatas = TemplateStorage.Holder.instance.queryAllTemplateInfos()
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
                    // The callback is added first, and the current loadState is replayed into it
                    // at once, so a load that already finished is not missed.
                    val loadCallback = StoryTemplateController.TemplateLoadCallback(this)
                    StoryTemplateLoader.listeners.add(loadCallback)
                    loadCallback.onLoadStateChanged(StoryTemplateLoader.loadState)
                }

                // A missing preference counts as 1, so a fresh install gets refreshPending = true.
                // Any other stored value clears it through the DefaultGuardedBase branch.
                val firstEnterCheck = if (SettingsStore.CameraPrefs.instance.getInt("sys_first_enter_story_template", 1) == 1) {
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

        val effectManagerLayout = rootView.findViewById<EffectManagerLayout>(R.id.effect_manager_layout)
        effectManagerLayout.setFromScene(fromScene)
        effectPanelHolder = EffectPanelController(effectManagerLayout)

        // This is a process-wide singleton, so the most recently created fragment view owns the
        // deep-link callback.
        EffectPanelConfig.getInstance().activityCallback = object : ActivityCallback {
            override fun startDeepLink(activity: Activity?, url: String?) {
                DeeplinkRouter.launchDeeplink(activity, url)
            }
        }

        galleryButton = rootView.findViewById<GalleryBtnView>(R.id.btn_switch_gallery)
        galleryButton.setVisibility(View.VISIBLE)
        galleryButton.setImageTextWidth(resources.getDimension(R.dimen.effect_btn_width).toInt())
        galleryButton.setClickable(true)
        galleryButton.setBtnTextVisible(true)

        // State is restored only after every view and controller above exists.
        restoreState(savedInstanceState)

        shutterButton.setShutterNormalVideoEventListener(shutterVideoEventListener)

        // Only the value 1 enables the angle hint; angleHintText stays uninitialized in every
        // other case.
        val phoneDirectionState = SettingsStore.CameraPrefs.instance.getInt(20095, 0)
        if (phoneDirectionState == 1) {
            rootView.findViewById<View>(R.id.vs_phone_direction).setVisibility(View.VISIBLE)
            angleHintText = rootView.findViewById<TextView>(R.id.tv_phone_direction)
            angleHintText.setOnClickListener(phoneDirectionClickListener)
        }

        takePicCoverView = rootView.findViewById<View>(R.id.take_pic_cover_view)
        takePicCoverView.setVisibility(View.GONE)
        // The time-lapse state is refreshed only when a restored state set isSquareRatio to true.
        if (isSquareRatio) {
            refreshTimeLapseState()
        }
        // The shutter starts with setUpClickAble(false).
        shutterButton.setUpClickAble(false)
        cameraOpenInfo = CameraReportData()

        // Event names are plain strings and must match what senders post exactly.
        EventBus.instance.addListener("HideSettingContentEvent", hideSettingContentListener)
        EventBus.instance.addListener("HideSettingRatioEvent", hideSettingRatioListener)

        val dispatcher = EventDispatcher.instance
        val eventId = PointsFeature.ID
        val detectListener = this.pointsDetectListener
        // listenerMap is lazily filled under EventDispatcher.lock; any other reader or writer of
        // the map must hold the same lock. The LinkedList allows duplicates, so adding again on
        // each view creation registers the listener again.
        synchronized(EventDispatcher.lock) {
            var listeners = dispatcher.listenerMap[eventId]
            if (listeners == null) {
                listeners = LinkedList()
                dispatcher.listenerMap[eventId] = listeners
            }
            listeners.add(detectListener)
        }
        EventBus.instance.addListener("UpdateDeviceInfoEvent", this.deviceInfoUpdateListener)
        EventBus.instance.addListener("MediaCodecCrashEvent", filterChangedListener)
        EventBus.instance.addListener("EncoderReadyEvent", encoderReadyListener)
        EventBus.instance.addListener("EncoderStopEvent", mRecordStopListener)
        EventBus.instance.addListener("ShareResultEvent", shareResultListener)
        EventBus.instance.addListener("ShutterBtnVisibleEvent", shutterVisibleListener)
        EventBus.instance.addListener(SettingsUpdateEvent.ID, stickerIconListener)
        EventBus.instance.addListener("FilterPanelStatusEvent", mFilterEventListener)
        EventBus.instance.addListener("EffectPanelStatusEvent", effectPanelListener)
        EventBus.instance.addListener("TemplatePanelStatusEvent", mStoryPanelEventListener)

        // 传感器对焦动作，通过Sp开关实现
        sensorFocusEnabled =
            if (SettingsStore.CameraPrefs.instance.getInt("sys_enable_sensor_focus", 0) == 1) {
                // Sensor focus is on only when the preference is exactly 1; a missing value counts
                // as 0.
                true
            } else {
                false
            }

        // 传感器监听
        mSensorManager = FuCore.mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

        if (mSensorManager != null) {
            // getDefaultSensor returns null on devices without an accelerometer, so focusSensor
            // stays null there.
            focusSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }

        guidanceController = GuidanceController()

        // Returning false removes the idle handler after its first run, so the guide is tried
        // once, on the first idle moment after setup. It is shown only if the ratio button and the
        // fragment are both visible at that time.
        Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                if (ratioButton.getVisibility() == View.VISIBLE && this@CameraFragmentBase.isFragmentVisible()) {
                    guidanceController.showGuide((rootView as ViewGroup), ratioButton)
                }
                return false
            }
        })

        ratioButton.setOnVisibilityChanged(object : EffectsButton.VisibilityListener {
            override fun onVisibilityStateChanged(newState: Int) {
                // Each visibility change of the ratio button is forwarded, keeping the guide in
                // step with it.
                guidanceController.setVisibility(newState)
            }
        })
    }

}
