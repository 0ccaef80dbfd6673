/*
 * Runs a picture or video edit page on top of an effect engine. Construction creates and links the
 * engine objects. onViewReady inflates a fixed outer layout plus the subclass's inner layout and
 * wires the panels, gesture layers, title bar and decorateBar. EventBus listeners turn sticker,
 * filter, tip and share events into calls on the engine, the controllers and the subclass hooks.
 * Selected effects pass through useEffect and onChildAttached, which update mEffectId and
 * effectMap, call onEffectChanged and feed effectTranslator, while initialLoad and
 * effectChangedFlag decide whether that counts as an unsaved change. Listeners added in onCreate
 * and onCreateView are removed in onDestroy, most of those added in onViewReady are removed in
 * onDestroyView, and hideFilterPanelListener follows visibility; shared state in GlobalConfig,
 * EffectStatusStore, ReportRecorder and FilterDataCenter is reset at the start and end of the
 * page.
 */
package com.sollanor.fuport.decorate

import android.animation.Animator
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import com.sollanor.fuport.AppBridge
import com.sollanor.fuport.common.CallbackHolder
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.bitmap.BitmapUtil
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectItem
import com.sollanor.fuport.common.effectstg.EffectUtils
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.common.effectstg.FilterInfo
import com.sollanor.fuport.common.events.BizBannerEvent
import com.sollanor.fuport.common.events.EffectAppliedEvent
import com.sollanor.fuport.common.events.EffectSelectEvent
import com.sollanor.fuport.common.events.HideFilterPanelEvent
import com.sollanor.fuport.common.events.PlatformEvent
import com.sollanor.fuport.common.events.ShowTipsEvent
import com.sollanor.fuport.common.events.SubFilterChangeEvent
import com.sollanor.fuport.common.events.TextPayloadEvent
import com.sollanor.fuport.common.filter.FilterStrengthManager
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.utlis.ReportParamsUtils
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.callback.EffectController
import com.sollanor.fuport.decorate.callback.PlayerHost
import com.sollanor.fuport.decorate.publish.DecorateHelper
import com.sollanor.fuport.decorate.report.DecoratePageReportUtils
import com.sollanor.fuport.decorate.report.PhotoReport
import com.sollanor.fuport.decorate.report.ReportRecorder
import com.sollanor.fuport.decorate.report.VideoReport
import com.sollanor.fuport.editor.panel.EditingDoneListener
import com.sollanor.fuport.editor.panel.EditingEvent
import com.sollanor.fuport.editor.panel.base.DecoratePageLayout
import com.sollanor.fuport.editor.panel.canvas.EditCanvasLayout
import com.sollanor.fuport.editor.panel.canvas.FuCanvasView
import com.sollanor.fuport.editor.panel.a.EditData
import com.sollanor.fuport.editor.panel.emoji.EditEmojiLayout
import com.sollanor.fuport.editor.panel.text.EditTextLayout
import com.sollanor.fuport.effect.EffectPanelController
import com.sollanor.fuport.effect.EffectPanelStatusEvent
import com.sollanor.fuport.effect.FaceModelPanel
import com.sollanor.fuport.effect.LevelListener
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig
import com.sollanor.fuport.effect.decoratebar.DecorateBarAnimator
import com.sollanor.fuport.effect.decoratebar.StickerTextEditor
import com.sollanor.fuport.effect.gameeffect.base.CurrentEffectHolder
import com.sollanor.fuport.effect.gameeffect.base.EffectController as GameEffect
import com.sollanor.fuport.effect.gameeffect.engine.TipEngine
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.effect.share2.ShareListener
import com.sollanor.fuport.filter.BeautifyController
import com.sollanor.fuport.filter.FilterController
import com.sollanor.fuport.filter.data.data.FilterDataCenter
import com.sollanor.fuport.filter.db.FilterStorage
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo
import com.sollanor.fuport.filter.event.FilterChangeEvent
import com.sollanor.fuport.filter.event.FilterPanelStatusEvent
import com.sollanor.fuport.filter.event.FilterSwitchEvent
import com.sollanor.fuport.filter.facedecorate.DataMode
import com.sollanor.fuport.filter.facedecorate.FaceDecorateHelper
import com.sollanor.fuport.filter.facedecorate.getStorage
import com.sollanor.fuport.filter.report.FilterIdStore
import com.sollanor.fuport.filter.view.BeautifyPanel
import com.sollanor.fuport.filter.view.FilterTextView
import com.sollanor.fuport.libdecorate.R
import com.sollanor.fuport.uimodule.activity.DecorateFragment
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.sollanor.fuport.uimodule.view.ConfirmDialog
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.middleware.EffectCallbackHolder
import com.lemon.faceu.plugin.camera.middleware.EffectStatus
import com.lemon.faceu.plugin.camera.middleware.EffectStatusStore
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.pieffect.EffectEngineWrapper
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.ClickGuard
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.DirUtils
import com.termino.oversea.generifys.AdsManager
import java.util.HashMap
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Subclasses supply the inner layout, cancel, saveOrShare, setPercentage, buildEventParams,
 * initFragment and refreshEffectView, and may override the hooks with empty or simple defaults.
 * The internal constructor can only be called from this module, so every subclass must live here
 * too.
 */
abstract class DecorateBaseFragment internal constructor() : DecorateFragment(), EditingDoneListener,
    EffectTranslator.StateChangedListener {
    /**
     * Receives the volume up and down keys from onKeyDown. It is looked up and made visible in
     * onViewReady, and onKeyDown dereferences it with !!, so it must be bound before volume keys
     * arrive.
     */
    @JvmField
    internal var soundControlLayout: SoundControlLayout? = null

    @JvmField
    internal var contentView: View? = null

    /**
     * Only read here: any non-empty text makes hasUnsavedChanges true, which brings up the exit
     * dialog on back and sends is_modify "1" in the return report.
     */
    @JvmField
    protected var pendingText: String? = null

    /**
     * Stored by setEnterFrom and returned by getEnterFrom; nothing else here reads it, and the
     * page-view report takes enter_from from editData instead.
     */
    @JvmField
    protected var enterFrom: String? = null

    /**
     * Created in onViewReady. slideDownAnim moves a view from its place to translateDistance above
     * it, and slideUpAnim moves it from translateDistance above back to its place. Both last 700
     * ms and use fillAfter, so the end offset is kept.
     */
    @JvmField
    protected var slideDownAnim: Animation? = null

    @JvmField
    protected var slideUpAnim: Animation? = null

    /**
     * Loaded from R.anim.fadeout and R.anim.fadein in onViewReady.
     */
    @JvmField
    protected var fadeOutAnim: Animation? = null

    @JvmField
    protected var fadeInAnim: Animation? = null

    /**
     * Name of the last selected sticker from EffectSelectEvent, with null replaced by "";
     * buildReportParams reports it as the sticker.
     */
    @JvmField
    protected var effectTag: String? = null

    /**
     * Only compared with 1: the value 1 is reported as "pic" and tells initPanels the page edits a
     * picture, and any other value is reported as "video".
     */
    @JvmField
    protected var mediaType: Int = 0

    /**
     * The three controllers are copied from pageLayout right after initPanels in onViewReady and
     * are null before that. Most uses check for null, but updateEffectStatuses and
     * filterPanelSubListener dereference with !!.
     */
    @JvmField
    protected var beautifyController: BeautifyController? = null

    @JvmField
    protected var filterController: FilterController? = null

    @JvmField
    protected var effectController: EffectPanelController? = null

    /**
     * Shows the filter name carried by FilterSwitchEvent. It is hidden whenever the fragment
     * becomes invisible, and its text turns black when screenRatio is 1.0 in dark mode.
     */
    @JvmField
    protected var filterNameView: FilterTextView? = null

    /**
     * Sticker text editor, created at the end of onViewReady. The back key first asks it to close
     * its editor, and an EffectAppliedEvent of type 1 pushes an effect's default text into it.
     */
    @JvmField
    internal var decorateBar: StickerTextEditor? = null

    /**
     * Section that drives the face model for the current sticker. It is set to faceModelHolder or
     * null by switchFaceModel, or to the graph passed to onSectionChanged; styleLevelListener
     * writes a level to it only while its section is enabled.
     */
    @JvmField
    protected var faceModelFilter: SectionInfo? = null

    /**
     * Group name from the last EffectSelectEvent. It is used as ShareInfo.shareUrl on both share
     * paths and reported as the sticker category.
     */
    @JvmField
    internal var groupName: String? = null

    /**
     * Container for the fxHandler share panel. showEffectPanel makes it visible and the posted
     * dismissEffectPanel hides it, and the back key branches on its visibility.
     */
    @JvmField
    internal var effectContainer: ViewGroup? = null

    @JvmField
    protected var followShotMode: Boolean = false

    /**
     * Parsed from the "edit_data" argument. Without it, onViewReady finishes the activity and
     * wires nothing. Its enterFrom chooses the initPanels camera flag and fills enter_from in the
     * page-view report.
     */
    @JvmField
    internal var editData: EditData? = null

    @JvmField
    protected var pageData: DecorateHelper? = null

    @JvmField
    protected var sourceTag: String? = null

    @JvmField
    internal var maskView: View? = null

    @JvmField
    internal var saveResultTips: TextView? = null

    @JvmField
    internal var bottomLayout: RelativeLayout? = null

    /**
     * Cleared by onChildAttached; nothing in this class sets it.
     */
    @JvmField
    protected var filterDirty: Boolean = false

    /**
     * Full-page gesture layer. A long press here shows the image without edits, and interceptTouch
     * and releaseTouch switch its event interception as the filter or effect panels open and
     * close.
     */
    @JvmField
    protected var gestureLayout: GestureBgLayout? = null

    /**
     * Forwards multi-touch to the engine. EffectSizeRunnable shows it for touchable stickers and
     * hides it otherwise.
     */
    @JvmField
    internal var touchEffectLayout: TouchableEffectBgLayout? = null

    @JvmField
    protected var glView: FuFrameGLSurfaceView? = null

    @JvmField
    internal var titleBar: DecorateGalleryTitleBar? = null

    /**
     * imEnter, imVideoCutEnter, followShotMode and longVideoMode come from the fragment arguments
     * in onViewReady and default to false. imVideoCutEnter swaps the save and share buttons for
     * send story.
     */
    @JvmField
    protected var imEnter: Boolean = false

    @JvmField
    protected var imVideoCutEnter: Boolean = false

    @JvmField
    protected var longVideoMode: Boolean = false

    @JvmField
    protected var mMaxFaceCount: Int = 0

    /**
     * These start as the screen width and height. computeLayoutParams treats them as the image
     * size and then overwrites them with the fitted size, so a second call starts from the fitted
     * values.
     */
    @JvmField
    var displayWidth: Int = ScreenInfo.getDisplayMetrics().widthPixels

    @JvmField
    var displayHeight: Int = DeviceUtils.getScreenHeight()

    /**
     * 6 dp converted to pixels; the vertical distance moved by both slide animations.
     */
    @JvmField
    internal var translateDistance: Int = DisplayUtils.dpToPx(6.0f)

    /**
     * Selected sticker id, where DEFAULT_EFFECT_ID means none. It is written by
     * effectChangeListener and useEffect, and the share, report and sizing code read it when they
     * run.
     */
    @JvmField
    var mEffectId: Long = EffectInfo.DEFAULT_EFFECT_ID

    /**
     * Corner-mark type from EffectSelectEvent. It is turned into a name for the report only when
     * mEffectId is positive; otherwise "none" is reported.
     */
    @JvmField
    protected var smallIconType: Int = 0

    @JvmField
    protected var distortionFilter: DistortionFilter? = null

    /**
     * Passed as-is to fxHandler.applyEffect in showEffectPanel.
     */
    @JvmField
    protected var decorateType: Int = 1

    /**
     * Path given by the last onSectionChanged; reset to "" when useEffect finds no stored info for
     * an id.
     */
    @JvmField
    protected var sectionTag: String? = ""

    /**
     * True until the first applyPendingEffects finishes. While it is true, useEffect and
     * onChildAttached leave effectChangedFlag alone, so replaying the starting effects does not
     * count as an edit.
     */
    @JvmField
    internal var initialLoad: Boolean = true

    /**
     * Set by useEffect and onChildAttached after the initial load. It makes hasUnsavedChanges true
     * and is never reset in this class.
     */
    @JvmField
    internal var effectChangedFlag: Boolean = false

    /**
     * Set together with pendingEffectReturn from ShareListener.setLoading. applyDelayedEffect
     * only acts while this is true and clears it before doing any work.
     */
    @JvmField
    internal var pendingEffectApply: Boolean = false

    /**
     * Set by ShareListener.setLoading. When the fragment becomes visible with this true,
     * applyDelayedEffect runs once and the flag is cleared.
     */
    @JvmField
    internal var pendingEffectReturn: Boolean = false

    /**
     * Starts at -1. Only the value 1.0, together with darkTheme, changes anything here: it turns
     * the filter name black.
     */
    @JvmField
    protected var screenRatio: Float = -1.0f

    /**
     * Read once, when the fragment is constructed.
     */
    @JvmField
    protected var darkTheme: Boolean = DeviceUtils.isDarkMode()

    /**
     * Latest EffectItem per type, keyed by item.type, so a second item of the same type replaces
     * the first. applyPendingEffects replays it and onDestroyView clears it.
     */
    @JvmField
    protected var effectMap: LongSparseArray<EffectItem>? = LongSparseArray<EffectItem>()

    @JvmField
    protected var pageLayout: DecoratePageLayout? = null

    private var screenInset: Int = ScreenInfo.getRealScreenHeight(FuCore.mContext)

    @JvmField
    protected var skipSave: Boolean = false

    /**
     * Acts only on EffectAppliedEvent of type 1, sending the effect's default text to decorateBar.
     * An id without stored info, or a missing decorateBar, is ignored.
     */
    private var effectAppliedListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val appliedEvent = event as EffectAppliedEvent

            if (appliedEvent.type == 1 && decorateBar != null) {
                val info: EffectInfo? = EffectStgManager.getInstance().getEffect(appliedEvent.effectId)

                if (info != null) {
                    decorateBar!!.applyEditedText(appliedEvent.effectId, info.defaultText)
                }
            }
        }
    }

    /**
     * Outside GlobalConfig.primaryMode, an open filter panel makes gestureLayout intercept events
     * and a closed one releases them; in primary mode the event is ignored. effectPanelListener
     * below does the same for the effect panel.
     */
    private var filterPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (!GlobalConfig.primaryMode) {
                if ((event as FilterPanelStatusEvent).isShow) {
                    interceptTouch()
                    return
                }
                releaseTouch()
            }
        }
    }

    private var effectPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (!GlobalConfig.primaryMode) {
                if ((event as EffectPanelStatusEvent).isShow) {
                    interceptTouch()
                    return
                }
                releaseTouch()
            }
        }
    }

    /**
     * Registered in onViewReady but removed only in onDestroy. Each EditingEvent shows or hides
     * the title bar through onEditingChanged.
     */
    internal var editingListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val editing = (event as EditingEvent).isEditing
            onEditingChanged(editing)
        }
    }

    internal var backClickListener: View.OnClickListener = View.OnClickListener { cancel() }

    /**
     * ClickGuard.isFastClick(1000L) drops a second tap within one second, which skips
     * saveOrShare(false). The log and ad lines before the guard run on every tap.
     */
    internal var saveClickListener: View.OnClickListener = View.OnClickListener {
        Log.d("editoractivity", "resultlog2")
        AdsManager.fbFullscreenads_action(ActivityDecorateGalleryBase.getthisActivity())

        if (ClickGuard.isFastClick(1000L)) {
            return@OnClickListener
        }

        saveOrShare(false)
    }

    /**
     * Share path: the same one-second guard applies, then the publish enter-from is set to
     * "album_edit" before saveOrShare(true), and a "share" click is reported.
     */
    internal var shareClickListener: View.OnClickListener = View.OnClickListener {
        Log.d("editoractivity", "resultlog3")

        if (ClickGuard.isFastClick(1000L)) {
            return@OnClickListener
        }

        FaceuPublishReportService.instance.enterFrom = "album_edit"
        UserInfo.isLogin()
        saveOrShare(true)
        DecoratePageReportUtils.reportClick("share", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO)
    }

    /**
     * Same steps as shareClickListener; it is attached to the title bar only when imVideoCutEnter
     * is set.
     */
    internal var sendStoryListener: View.OnClickListener = View.OnClickListener {
        Log.d("editoractivity", "resultlog4")

        if (ClickGuard.isFastClick(1000L)) {
            return@OnClickListener
        }

        FaceuPublishReportService.instance.enterFrom = "album_edit"
        UserInfo.isLogin()
        saveOrShare(true)
        DecoratePageReportUtils.reportClick("share", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO)
    }

    /**
     * Passes every pointer array and the timestamp to the engine unchanged, and does nothing when
     * engineWrapper is null.
     */
    private var multiTouchListener: TouchableEffectBgLayout.MultiTouchListener =
        object : TouchableEffectBgLayout.MultiTouchListener {
            override fun onMultiTouch(
                pointerCount: Int,
                ids: IntArray?,
                actions: IntArray?,
                xs: FloatArray?,
                ys: FloatArray?,
                pressures: FloatArray?,
                sizes: FloatArray?,
                timestamp: Long
            ) {
                if (engineWrapper != null) {
                    engineWrapper!!.onMultiTouch(pointerCount, ids, actions, xs, ys, pressures, sizes, timestamp)
                }
            }
        }

    /**
     * onTextEdit reports the click and opens the editor only while the fragment is attached to an
     * activity. The animator callbacks pass straight through to DecorateBarAnimator and require a
     * non-null callback.
     */
    protected var effectStickerListener: FaceModelPanel.TextStickerCallback =
        object : FaceModelPanel.TextStickerCallback {
            override fun onTextEdit(effectId: Long, text: String, index: Int) {
                StickerTextEditor.StickerStats.reportStickerEvent("click_sticker_edit_button", effectId)
                val activity = this@DecorateBaseFragment.activity

                if (activity != null) {
                    decorateBar!!.showEditor(activity, effectId, text, index)
                }
            }

            override fun createShowAnimator(panel: View, editor: View, callback: ((Boolean) -> Unit)?): Animator? {
                return DecorateBarAnimator.createShowAnimator(panel, editor, callback!!)
            }

            override fun createHideAnimator(panel: View, editor: View, callback: ((Boolean) -> Unit)?): Animator? {
                return DecorateBarAnimator.createHideAnimator(panel, editor, callback!!)
            }
        }

    /**
     * onIndexSelected sets the face-model section progress. onIndexChanged and onIndexRemoved turn
     * the level into a percentage for "Sytle_Filter" and "Sytle_Makeup", so a level of 80 becomes
     * 0.8.
     */
    protected var styleLevelListener: LevelListener = object : LevelListener {
        override fun onIndexSelected(level: Int) {
            if (faceModelFilter != null && faceModelFilter!!.isSectionEnabled()) {
                faceModelFilter!!.setSectionProgress(level)
            }
        }

        override fun onIndexChanged(level: Int) {
            setStyleLevel("Sytle_Filter", level)
        }

        override fun onIndexRemoved(level: Int) {
            setStyleLevel("Sytle_Makeup", level)
        }
    }

    /**
     * Rebuilds an EffectItem from the event, narrowing the long ids with toInt, and updates only
     * the sub-level key. Unlike filterChangeListener, it neither stores into effectMap nor marks
     * the page changed.
     */
    internal var subFilterListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val changeEvent = event as SubFilterChangeEvent
            val effectItem = EffectItem()
            effectItem.effectID = changeEvent.subId.toInt()
            effectItem.path = changeEvent.path
            effectItem.type = changeEvent.type
            effectItem.filterLevel = changeEvent.filterLevel
            effectItem.version = changeEvent.filterId.toInt()
            updateSubLevel(effectItem)
        }
    }

    /**
     * Forwards the banner's fs flag to the effect panel; effectController must exist when a
     * BizBannerEvent arrives.
     */
    internal var filterPanelSubListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val bannerEvent = event as BizBannerEvent
            effectController!!.setFsEntryForced(bannerEvent.fs)
        }
    }

    /**
     * Primary-state callbacks are ignored. onResult applies the value as a percentage.
     * onStateChanged switches every enabled status except types 3 and 5, and switches audio with
     * them while the fragment is visible.
     */
    internal var resultCallback: CallbackHolder.ResultCallback = object : CallbackHolder.ResultCallback {
        override fun onResult(primary: Boolean, effectName: String, value: Int) {
            if (!primary) {
                setStyleLevel(effectName, value)
            }
        }

        override fun onStateChanged(primary: Boolean, enable: Boolean) {
            if (!primary) {
                for (status in EffectStatusStore.getStatuses()) {
                    if (!status.isDisable && status.type != 5 && status.type != 3 && engineWrapper != null) {
                        engineWrapper!!.setEffectEnabled(status.path, enable)

                        if (isFragmentVisible()) {
                            engineWrapper!!.setAudioEnabled(enable)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each RecycleEffectEvent calls engineWrapper.onTouchIcon.
     */
    internal var recycleEffectListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            engineWrapper!!.onTouchIcon()
        }
    }

    /**
     * The name binding is posted to mUiHandler rather than run in the event callback, and
     * filterNameView is checked when the post runs.
     */
    internal var filterSwitchListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val switchEvent = event as FilterSwitchEvent

            mUiHandler.post {
                if (filterNameView != null) {
                    filterNameView!!.bind(switchEvent.filterName, switchEvent.direction, switchEvent.filterSubtitle)
                }
            }
        }
    }

    /**
     * Registered only while the fragment is visible. If the beauty sub-filter is open, an event
     * closes just that; otherwise every open panel is hidden.
     */
    private var hideFilterPanelListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (beautifyController != null && beautifyController!!.panel.isSubFilterVisible()) {
                beautifyController!!.panel.hideSubFilter(true)
                return
            }

            hideAllPanels()
        }
    }

    /**
     * A long press turns off every enabled effect and image editing and hides rlEditWidget, so the
     * image shows without edits. Release restores them and reports the comparison. Swipes, scale
     * and double tap do nothing here, and onSingleTap returns false.
     */
    private var gestureListener: GestureBgLayout.GestureCallback = object : GestureBgLayout.GestureCallback {
        override fun onLongPress() {
            setEffectsEnabled(false)
            setImageEditingEnabled(false)

            if (pageLayout != null && pageLayout!!.rlEditWidget != null) {
                pageLayout!!.rlEditWidget!!.setVisibility(View.GONE)
            }
        }

        override fun onLongPressRelease() {
            setEffectsEnabled(true)
            setImageEditingEnabled(true)

            if (pageLayout != null && pageLayout!!.rlEditWidget != null) {
                pageLayout!!.rlEditWidget!!.setVisibility(View.VISIBLE)
            }

            StatsReporter.reportEvent("click_long_original_comparison", null)
        }

        override fun onSwipeLeft() {
        }

        override fun onSwipeRight() {
        }

        override fun onScaleChanged(scale: Float) {
        }

        override fun onSingleTap(event: MotionEvent?): Boolean {
            return false
        }

        override fun onDoubleTap2(event: MotionEvent?) {
        }
    }

    /**
     * Acts only while visible and with an effect controller. It updates the id, tag, icon and
     * group fields and clears the effect path for DEFAULT_EFFECT_ID. It then resets the bottom
     * bar, applies the sticker through useEffect and clears the bar for a real sticker. 500 ms
     * later, EffectSizeRunnable sizes the sticker rect and shows or hides the touch layer.
     */
    internal var effectChangeListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (isFragmentVisible() && effectController != null) {
                val selectEvent = event as EffectSelectEvent
                toggleGameEffect(selectEvent.isGame)
                mEffectId = selectEvent.mEffectId
                GlobalConfig.lastDelayTime = mEffectId
                effectTag = selectEvent.effectName
                smallIconType = selectEvent.smallIconType

                if (effectTag == null) {
                    effectTag = ""
                }

                groupName = selectEvent.mGroupName

                if (mEffectId == EffectInfo.DEFAULT_EFFECT_ID) {
                    effectController!!.setEffectPath(false, "")
                }

                effectController!!.panelLayout.resetBottomBar()
                useEffect(mEffectId)

                if (mEffectId != EffectInfo.DEFAULT_EFFECT_ID) {
                    effectController!!.panelLayout.clearBottomBar()
                }

                mUiHandler.postDelayed(EffectSizeRunnable(this@DecorateBaseFragment), 500L)
                val effectId = mEffectId

                if (materialEngine != null) {
                    materialEngine!!.onPlayProgress(effectId, EffectStatusCallback(this@DecorateBaseFragment))
                }
            }
        }
    }

    /**
     * Platform type 1 calls applyDelayedEffect, which returns at once unless the share panel set
     * pendingEffectApply.
     */
    internal var shareResultListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if ((event as PlatformEvent).platformType == 1) {
                applyDelayedEffect()
            }
        }
    }

    /**
     * Passes the text, style, length and offset of the tip to showTip.
     */
    internal var showTipsListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val tipsEvent = event as ShowTipsEvent
            showTip(tipsEvent.mText, tipsEvent.tipsStyle, tipsEvent.mLength, tipsEvent.tipsOffset)
        }
    }

    /**
     * Resource id 10000 gets an empty path. onChildAttached then stores the item per type and,
     * after the initial load, marks the page changed; type 5 also scrolls the effect list to the
     * resource.
     */
    internal var filterChangeListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val changeEvent = event as FilterChangeEvent
            val effectItem = EffectItem()
            effectItem.effectID = changeEvent.resourceId.toInt()
            effectItem.path = changeEvent.path
            effectItem.type = changeEvent.type
            effectItem.filterLevel = changeEvent.sortIndex
            effectItem.version = changeEvent.version.toInt()

            if (effectItem.effectID == 10000) {
                effectItem.path = ""
            }

            onChildAttached(effectItem)

            if (effectController != null && changeEvent.type == 5) {
                effectController!!.scrollToEffect(changeEvent.resourceId)
            }
        }
    }

    /**
     * Calls onImUnlock only while the fragment is visible; the default hook does nothing.
     */
    private var imUnlockStatusListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            if (!isFragmentVisible()) {
                return
            }

            onImUnlock()
        }
    }

    /**
     * Reports "enter_moment_post_page" with the params from buildEventParams(false) plus
     * enter_from set to the payload text. A JSONException is swallowed, and the event is still
     * reported with whatever data holds at that point.
     */
    private var imUnlockActionListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            var data: JSONObject? = null

            try {
                val actionEvent = event as TextPayloadEvent
                FaceuPublishReportService.instance.enterFrom = actionEvent.text
                data = buildEventParams(false)
                data!!.put("enter_from", actionEvent.text)
            } catch (ignore: JSONException) {
            }

            StatsReporter.reportEventJson("enter_moment_post_page", data)
        }
    }

    /**
     * Created with this fragment as its listener. init passes it to the old middleware engine, and
     * onDestroyView detaches its listeners.
     */
    @JvmField
    protected var effectTranslator: EffectTranslator = EffectTranslator(this)

    /**
     * Taken from AppBridge. init dereferences it with !!, so constructing the fragment requires
     * AppBridge to provide one.
     */
    @JvmField
    internal var engineWrapper: EffectEngineWrapper? = AppBridge.getEngineWrapper()

    @JvmField
    protected var oldEngineId: Long = 0

    @JvmField
    protected var engineId: Long = 0

    @JvmField
    protected var faceModelHolder: EffectCallbackHolder? = null

    @JvmField
    protected var fxHandler: EffectController? = null

    @JvmField
    internal var materialEngine: PlayerHost? = null

    /**
     * Runs at construction, before any lifecycle callback. Each step needs the result of the one
     * before it: the old engine is created around effectTranslator and registered with the
     * wrapper, then the wrapper is initialised with the share directory. Only then is a middleware
     * engine built from the wrapper's pointer and given its type order. fxHandler and
     * materialEngine come from the DecorateHolder singleton.
     */
    init {
        engineWrapper!!.setClientState("album")
        oldEngineId = MiddlewareJni.createOldEngine(effectTranslator)
        engineWrapper!!.registerExternalEngine(oldEngineId)
        AppBridge.initEngine(FuCore.getShareDir(), engineWrapper)
        engineId = MiddlewareJni.createEngine(engineWrapper!!.getEnginePtr(), MiddlewareJni.FACEU_ORDER_TYPE)
        MiddlewareJni.setTypeOrderToEngine(engineId)
        faceModelHolder = EffectCallbackHolder()
        fxHandler = DecorateHolder.getInstance().processor
        materialEngine = DecorateHolder.getInstance().handler
    }

    fun setPageData(pageData: DecorateHelper?) {
        this.pageData = pageData
    }

    fun setSourceTag(sourceTag: String?) {
        this.sourceTag = sourceTag
    }

    fun setEnterFrom(enterFrom: String?) {
        this.enterFrom = enterFrom
    }

    protected fun getEnterFrom(): String? {
        return enterFrom
    }

    /**
     * Final, so every subclass shares this outer layout; a subclass's own views go into the inner
     * layout from getInnerLayout.
     */
    final override fun getContentLayout(): Int {
        return R.layout.frag_decorate_gallery_base
    }

    final override fun onViewReady(contentView: View, savedInstanceState: Bundle?) {
        // Arguments are optional, and any missing flag stays false.
        val args = arguments

        if (args != null) {
            editData = args.getParcelable<EditData>("edit_data")
            imEnter = args.getBoolean("is_im_enter", false)
            imVideoCutEnter = args.getBoolean("is_im_video_cut_enter", false)
            followShotMode = args.getBoolean("is_follow_shot_mode", false)
            longVideoMode = args.getBoolean("is_long_video_mode", false)
        }

        // Without editData the activity is finished and nothing below runs, so views, controllers
        // and title bar stay null.
        if (editData == null) {
            if (activity != null) {
                activity!!.finish()
            }
            return
        }

        // Clears the shared filter strengths before the panels are built.
        FilterStrengthManager.getInstance().localStrengths.clear()
        this.contentView = contentView
        val innerLayout = this.contentView!!.findViewById<RelativeLayout>(R.id.rl_decorate_gallery_content)
        // The subclass layout is inflated directly into the content container, with attachToRoot
        // true.
        LayoutInflater.from(context).inflate(getInnerLayout(), innerLayout, true)
        glView = this.contentView!!.findViewById<FuFrameGLSurfaceView>(R.id.gl_decorate)
        maskView = this.contentView!!.findViewById<View>(R.id.view_decorate_mask)
        saveResultTips = this.contentView!!.findViewById<TextView>(R.id.tv_save_result_tips)
        bottomLayout = this.contentView!!.findViewById<RelativeLayout>(R.id.rl_gallery_decorate_bottom)
        gestureLayout = this.contentView!!.findViewById<GestureBgLayout>(R.id.rl_gesture_empty)
        // Both gesture layers share gestureListener, so a long press on either one shows the image
        // without edits. The touch layer also forwards multi-touch and is given zero panel
        // heights.
        gestureLayout!!.setGestureLsn(gestureListener)
        touchEffectLayout =
            this.contentView!!.findViewById<TouchableEffectBgLayout>(R.id.rl_touch_effect_gesture_empty)
        touchEffectLayout!!.setGestureLsn(gestureListener)
        touchEffectLayout!!.setOnMultiTouchListener(multiTouchListener)
        touchEffectLayout!!.setPanelHeights(0, 0)
        effectContainer = this.contentView!!.findViewById<ViewGroup>(R.id.effect_share_main_container)
        // Same value onCreateView writes to GlobalConfig.lastDelayTime; effectChangeListener later
        // replaces it with the selected id.
        GlobalConfig.lastDelayTime = -413L
        filterNameView = this.contentView!!.findViewById<FilterTextView>(R.id.tv_choose_filter_filter_name)

        if (screenRatio == 1.0f && darkTheme) {
            filterNameView!!.setTextColor(Color.BLACK)
        }

        this.soundControlLayout =
            this.contentView!!.findViewById<SoundControlLayout>(R.id.view_frag_decorate_sound_controler)
        this.soundControlLayout!!.setVisibility(View.VISIBLE)
        // The level and sticker callbacks are set on the page layout before initPanels builds the
        // panels. The camera flag is true only when editData.enterFrom is "camera".
        this.pageLayout = this.contentView!!.findViewById<DecoratePageLayout>(R.id.decoratePageLayout)
        val layout = this.pageLayout!!
        layout.effectConfig = styleLevelListener
        layout.effectData = effectStickerListener

        if (editData != null && editData!!.enterFrom.equals("camera")) {
            this.pageLayout!!.initPanels(this, true, mediaType == 1)
        } else {
            this.pageLayout!!.initPanels(this, false, mediaType == 1)
        }

        // Wire the emoji, canvas and text panels of the page layout to this fragment's child fragment manager
        val page = this.pageLayout!!
        val fragmentManager = childFragmentManager
        val rlEmoji = page.findViewById<RelativeLayout>(com.sollanor.fuport.editor.R.id.rl_frag_decorate_emoji)
        page.emojiLayout = page.findViewById<EditEmojiLayout>(com.sollanor.fuport.editor.R.id.rl_frag_decorate_edit_emoji)
        val emojiLayout = page.emojiLayout

        if (emojiLayout != null) {
            emojiLayout.fragmentManager = fragmentManager
            emojiLayout.container = rlEmoji
            emojiLayout.panelCallback = page
        }

        page.canvasLayout = page.findViewById<EditCanvasLayout>(com.sollanor.fuport.editor.R.id.rl_edit_canvas)
        page.canvasView = page.findViewById<FuCanvasView>(com.sollanor.fuport.editor.R.id.rl_frag_decorate_canvas)
        val canvasView = page.canvasView

        if (canvasView != null) {
            val canvasLayout = page.canvasLayout

            if (canvasLayout != null) {
                // Puts the canvas view into its layout and makes that layout the view's listener.
                canvasLayout.canvasView = canvasView
                val attachedCanvasView = canvasLayout.canvasView

                if (attachedCanvasView != null) {
                    attachedCanvasView.listener = canvasLayout
                }
            }
        }

        page.textLayout = page.findViewById<EditTextLayout>(com.sollanor.fuport.editor.R.id.rl_frag_decorate_edit_text)
        val textLayout = page.textLayout

        if (textLayout != null) {
            // The text layout gets this page as its parent and editor panel, and adds its fragment
            // into fl_frag_decorate_text.
            textLayout.parentLayout = page
            textLayout.fragmentManager = fragmentManager
            textLayout.containerId = com.sollanor.fuport.editor.R.id.fl_frag_decorate_text
            textLayout.editorPanel = page
        }

        // Read only after initPanels, which is where the page layout builds the controllers.
        beautifyController = this.pageLayout!!.beautifyController
        filterController = this.pageLayout!!.filterController
        effectController = this.pageLayout!!.effectController
        this.pageLayout!!.setDecoratePageActionLsn(this)
        this.pageLayout!!.setDecorateTypeListener(DecoratePageTypeListener(this))
        this.titleBar =
            this.contentView!!.findViewById<DecorateGalleryTitleBar>(R.id.rl_decorate_gallery_title_bar)
        this.titleBar!!.setBackClkLsn(backClickListener)
        this.titleBar!!.setSaveClkLsn(saveClickListener)
        this.titleBar!!.setShareClkLsn(shareClickListener)

        // Video-cut entry: the save and share buttons are hidden, and the send-story button is
        // shown with its listener.
        if (imVideoCutEnter) {
            val bar = this.titleBar!!
            val saveButton = bar.saveButton

            if (saveButton != null) {
                saveButton.setVisibility(View.GONE)
            }

            val shareButton = bar.shareButton

            if (shareButton != null) {
                shareButton.setVisibility(View.GONE)
            }

            val sendStoryButton = bar.sendStoryButton

            if (sendStoryButton != null) {
                sendStoryButton.setVisibility(View.VISIBLE)
            }

            this.titleBar!!.setSendStoryLsn(sendStoryListener)
        }

        // Reads is_im_enter from the activity intent, not from the arguments used for imEnter, and
        // relabels the save button.
        if (activity != null && activity!!.intent.getBooleanExtra("is_im_enter", false)) {
            this.titleBar!!.setSaveButtonText(activity!!.resources.getString(R.string.str_decorate_gallery_send))
        }

        EventBus.instance.addListener("EditingEvent", editingListener)
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fadeout)
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fadein)
        slideUpAnim = TranslateAnimation(0.0f, 0.0f, (-translateDistance).toFloat(), 0.0f)
        slideUpAnim!!.setDuration(700L)
        slideUpAnim!!.setFillAfter(true)
        slideDownAnim = TranslateAnimation(0.0f, 0.0f, 0.0f, (-translateDistance).toFloat())
        slideDownAnim!!.setDuration(700L)
        slideDownAnim!!.setFillAfter(true)
        // initFragment runs after the views, panels and title bar are wired, and before the
        // listeners below are registered.
        initFragment(savedInstanceState)
        EventBus.instance.addListener("FilterSwitchEvent", filterSwitchListener)
        EventBus.instance.addListener("RecycleEffectEvent", recycleEffectListener)
        EventBus.instance.addListener("EffectChangeEvent", effectChangeListener)
        EventBus.instance.addListener("FilterPanelStatusEvent", filterPanelListener)
        EventBus.instance.addListener("EffectPanelStatusEvent", effectPanelListener)
        EventBus.instance.addListener("EffectAppliedEvent", effectAppliedListener)
        EventBus.instance.addListener("ImUnlockStatusEvent", imUnlockStatusListener)
        EventBus.instance.addListener("ImUnlockActionEvent", imUnlockActionListener)

        if (materialEngine != null) {
            materialEngine!!.bindContext(context, activity)
        }

        // The first callback opens or closes the effect panel as the text editor opens or closes.
        // The second sends the edited text to the engine, and the third always answers false.
        decorateBar = StickerTextEditor(
            this.contentView as ViewGroup,
            { open: Boolean ->
                if (effectController != null) {
                    if (open) {
                        effectController!!.displayPanel(false)
                    } else {
                        effectController!!.hidePanel(false)
                    }
                }
            },
            { text: String -> engineWrapper!!.setTextEditorContent(text) },
            { false })

        // Page-view report; a null editData.enterFrom is sent as "".
        val params = HashMap<String, String>()
        params["type"] = if (mediaType == 1) "pic" else "video"
        params["enter_from"] = editData!!.enterFrom ?: ""
        StatsReporter.reportEvent("show_album_edit_page", params)
        // Stored effects are replayed 300 ms after view setup.
        mUiHandler.postDelayed({ applyPendingEffects() }, 300L)
    }

    /**
     * Replays each stored item through onChildAttached while initialLoad is still true, so nothing
     * is flagged as changed, then clears initialLoad. onChildAttached puts each item back under
     * its own key, so the map's size stays fixed during the loop.
     */
    protected fun applyPendingEffects() {
        for (i in 0 until effectMap!!.size()) {
            onChildAttached(effectMap!!.valueAt(i))
        }
        initialLoad = false
    }

    /**
     * Detaches effectTranslator and removes the listeners added in onViewReady, except
     * editingListener, which onDestroy removes. It then clears the static effect status store,
     * unregisters the filter and beauty panels, and releases materialEngine and fxHandler before
     * calling super.
     */
    override fun onDestroyView() {
        effectTranslator.removeGroupStateChanged()
        effectTranslator.setEffectTranslatorStatusListener(null)
        EventBus.instance.removeListener("FilterSwitchEvent", filterSwitchListener)
        EventBus.instance.removeListener("EffectChangeEvent", effectChangeListener)
        EventBus.instance.removeListener("RecycleEffectEvent", recycleEffectListener)
        EventBus.instance.removeListener("FilterPanelStatusEvent", filterPanelListener)
        EventBus.instance.removeListener("EffectPanelStatusEvent", effectPanelListener)
        EventBus.instance.removeListener("EffectAppliedEvent", effectAppliedListener)
        EventBus.instance.removeListener("ImUnlockStatusEvent", imUnlockStatusListener)
        EventBus.instance.removeListener("ImUnlockActionEvent", imUnlockActionListener)

        if (effectMap != null) {
            effectMap!!.clear()
        }

        if (EffectStatusStore.statusList != null) {
            EffectStatusStore.statusList.clear()
        }

        if (EffectStatusStore.statusMap != null) {
            EffectStatusStore.statusMap.clear()
        }

        EffectStatusStore.filterMutex = false

        if (beautifyController != null) {
            beautifyController!!.unregister()
            val panel = beautifyController!!.panel
            FilterDataCenter.getInstance().removeFilterListener(panel.filterStateListener)
        }

        if (filterController != null) {
            filterController!!.unregister()
        }

        if (this.pageLayout != null) {
            val layout = this.pageLayout!!
            val beautifyPanel = layout.beautifyPanel

            if (beautifyPanel != null) {
                beautifyPanel.unregisterEffectEvent()
            }

            val beautifyPanelToRelease = layout.beautifyPanel

            if (beautifyPanelToRelease != null) {
                beautifyPanelToRelease.release()
            }

            // Reset even when the page layout has no beauty panel.
            BeautifyPanel.bodyReady = false
        }

        if (materialEngine != null) {
            materialEngine!!.detach()
        }

        if (fxHandler != null) {
            fxHandler!!.release()
        }

        super.onDestroyView()
    }

    /**
     * The title bar is hidden while an editor reports editing and shown again when it stops.
     */
    open fun onEditingChanged(editing: Boolean) {
        titleBar!!.setVisibility(if (editing) View.GONE else View.VISIBLE)
    }

    /**
     * Back is handled in this order: decorateBar's editor, then the emoji panel, beauty sub-filter
     * and expanded filter panel, then the share panel, then the exit dialog or exit. Volume keys
     * go to soundControlLayout and are consumed. Other keys, and back while invisible once the
     * editor and panel checks find nothing, reach super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activity = this.activity

            if (activity != null && decorateBar != null && decorateBar!!.hideEditor(activity)) {
                return true
            }
        }

        val layout = this.pageLayout

        if (layout != null) {
            val panelHandled: Boolean

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val emojiLayout = layout.emojiLayout

                if (emojiLayout != null && emojiLayout.showing) {
                    emojiLayout.togglePanel(true)
                    panelHandled = true
                } else {
                    val beautify = layout.beautifyController

                    // A visible beauty sub-filter consumes back even while it is animating, but it
                    // is hidden only when it is not animating.
                    if (beautify != null && beautify.panel.isSubFilterVisible()) {
                        val beautifyCheck = layout.beautifyController

                        if (beautifyCheck == null || !beautifyCheck.panel.isAnimating()) {
                            val beautifyToHide = layout.beautifyController

                            if (beautifyToHide != null) {
                                beautifyToHide.hideInternal(true, true)
                            }
                        }

                        panelHandled = true
                    } else {
                        val filter = layout.filterController

                        if (filter == null || !filter.panel.isExpanded()) {
                            panelHandled = false
                        } else {
                            val filterToHide = layout.filterController

                            if (filterToHide != null) {
                                filterToHide.hide(true)
                            }

                            panelHandled = true
                        }
                    }
                }
            } else {
                panelHandled = false
            }

            if (panelHandled) {
                return true
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && isFragmentVisible()) {
            var hasEffectOverlay = false

            // If the share container is visible and fxHandler is ready, back is consumed and
            // nothing else happens. If it is visible but fxHandler is not ready, the panel is
            // dismissed and back is consumed. A hidden container falls through to the unsaved
            // check.
            if (effectContainer == null || effectContainer!!.getVisibility() != View.VISIBLE
                || fxHandler == null || !fxHandler!!.isReady()
            ) {
                if (effectContainer != null && effectContainer!!.getVisibility() == View.VISIBLE) {
                    dismissEffectPanel()
                    hasEffectOverlay = true
                }
            } else {
                hasEffectOverlay = true
            }

            if (hasEffectOverlay) {
                return true
            }

            // Past this point back is always consumed: unsaved edits ask for confirmation first,
            // otherwise the page exits.
            if (hasUnsavedChanges()) {
                showExitDialog()
                return true
            }

            exitPage()
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            soundControlLayout!!.volumeUp()
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            soundControlLayout!!.volumeDown()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both buttons share one eventParam map, with click set to "exit" or "cancel". Exit also drops
     * a TipEngine game effect, reports "return" and leaves through exitPage.
     */
    fun showExitDialog() {
        val eventParam = HashMap<String, String>()
        eventParam["type"] = if (mediaType == 1) "pic" else "video"
        val dialog = ConfirmDialog(context)
        dialog.positiveListener = DialogInterface.OnClickListener { di, _ ->
            toggleGameEffect(false)
            reportAction("return")
            eventParam["click"] = "exit"
            StatsReporter.reportEvent("click_album_return_choice_option", eventParam)
            di.dismiss()
            exitPage()
        }

        dialog.negativeListener = DialogInterface.OnClickListener { di, _ ->
            eventParam["click"] = "cancel"
            StatsReporter.reportEvent("click_album_return_choice_option", eventParam)
            di.dismiss()
        }

        dialog.setTitleText(getString(R.string.str_not_save_tip))
        dialog.setCancelText(getString(R.string.str_cancel))
        dialog.setConfirmText(getString(R.string.str_exit))
        dialog.show()
    }

    /**
     * True when the page layout has edit content, an effect or filter changed after the initial
     * load, or pendingText is non-empty.
     */
    open fun hasUnsavedChanges(): Boolean {
        return (if (pageLayout != null) pageLayout!!.hasEditContent() else false) ||
            effectChangedFlag || !TextUtils.isEmpty(pendingText)
    }

    /**
     * Engine audio is enabled and the engine resumed before super. A pending return runs the
     * delayed share effect once. pendingEffectApply is then cleared either way, so a delayed apply
     * survives only through that path. Primary state is reset, and hideFilterPanelListener stays
     * registered until onFragmentInvisible.
     */
    override fun onFragmentVisible() {
        engineWrapper!!.setAudioEnabled(true)
        engineWrapper!!.resume()
        super.onFragmentVisible()

        if (pendingEffectReturn) {
            applyDelayedEffect()
            pendingEffectReturn = false
        }

        pendingEffectApply = false
        FilterDataCenter.getInstance().setPrimaryState(false)
        GlobalConfig.primaryMode = false
        EventBus.instance.addListener(HideFilterPanelEvent.ID, hideFilterPanelListener)
    }

    /**
     * Mirrors onFragmentVisible: engine audio is disabled and the engine paused, the filter name
     * is hidden, the share panel is dismissed and hideFilterPanelListener is removed.
     */
    override fun onFragmentInvisible(outState: UiFragment?, isVirtualChild: Boolean) {
        super.onFragmentInvisible(outState, isVirtualChild)
        engineWrapper!!.setAudioEnabled(false)
        engineWrapper!!.pause()

        if (filterNameView != null) {
            filterNameView!!.hide()
        }

        dismissEffectPanel()
        EventBus.instance.removeListener(HideFilterPanelEvent.ID, hideFilterPanelListener)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Draws the page layout's extra content at the top-left of a copy of bitmap. Equal aspect
     * ratios, compared as exact floats, scale the overlay to the full bitmap. Otherwise it is
     * scaled to the bitmap's width at its own aspect, so a 1080x1080 overlay on a 1080x1920 image
     * is drawn 1080x1080 at the top. The overlay is recycled, and on any Throwable the trace is
     * printed and the copy is still returned.
     */
    protected open fun mergeExtraContent(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }

        // With no overlay, the input bitmap itself is returned, not a copy.
        val water: Bitmap? = if (pageLayout != null) pageLayout!!.getExtraContentBitmap() else null

        if (water == null) {
            return bitmap
        }

        val newBitmap = Bitmap.createBitmap(bitmap)
        val oldScale = bitmap.width.toFloat() / bitmap.height
        val waterScale = water.width.toFloat() / water.height
        val canvas = Canvas(newBitmap)

        try {
            canvas.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

            if (oldScale == waterScale) {
                val scaleBm = BitmapUtil.cropToAspect(water, true, bitmap.width, bitmap.height)
                water.recycle()
                canvas.drawBitmap(scaleBm, 0.0f, 0.0f, null)
                scaleBm.recycle()
            } else {
                Logger.i("FragmentDecorateGallery", "original bitmap is not fit screen")
                val width = bitmap.width
                val scaleBm = BitmapUtil.cropToAspect(water, true, width, (width / waterScale).toInt())
                water.recycle()
                canvas.drawBitmap(scaleBm, 0.0f, 0.0f, null)
                scaleBm.recycle()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return newBitmap
    }

    final override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?, pageExtra: Bundle?) {
        // Request 1003 is left to super. Request 302 exits the page only with RESULT_OK.
        // super runs for every request.
        if (requestCode != 1003) {
            if (requestCode == 302 && resultCode == Activity.RESULT_OK) {
                reportAction("return")
                exitPage()
            }
        }

        super.onFragmentResult(requestCode, resultCode, data, pageExtra)
    }

    /**
     * Also writes the id to GlobalConfig.lastDelayTime. An id without stored info clears
     * sectionTag and passes null to onEffectChanged.
     */
    fun useEffect(effectId: Long) {
        Logger.i("FragmentDecorateGallery", "use effect:" + effectId)
        this.mEffectId = effectId
        GlobalConfig.lastDelayTime = this.mEffectId
        val effect: EffectInfo? = EffectStgManager.getInstance().getEffect(this.mEffectId)

        if (effect == null) {
            onEffectChanged(null)
            sectionTag = ""
            return
        }

        // An effect with an empty unzip path gets "faceu" and is saved before use.
        if (TextUtils.isEmpty(effect.unzipPath)) {
            effect.setUnzipUrl("faceu")
            EffectStgManager.getInstance().saveEffect(effect)
        }

        if (!initialLoad) {
            effectChangedFlag = true
        }

        val item = EffectItem()
        item.type = effect.type
        item.path = effect.unzipPath
        item.version = effect.version
        item.effectID = effect.effectId.toInt()
        onEffectChanged(item)
        effectTranslator.setCurrentEffectId(this.mEffectId, false, effect)
        // Reads faceModelName from the effect's params file. A non-empty name switches the
        // face-model section on under that name; otherwise the section is switched off.
        val modelName = MiddlewareJni.getEffectParams(engineId, effect.unzipPath + "/params")["faceModelName"] as String?

        if (!TextUtils.isEmpty(modelName)) {
            faceModelHolder!!.faceModelName = modelName
            switchFaceModel(true)
            return
        }

        switchFaceModel(false)
    }

    /**
     * Null is ignored. Items are kept per type so the latest one wins, then passed to
     * onEffectChanged and to the translator's filter level key.
     */
    fun onChildAttached(item: EffectItem?) {
        if (item == null) {
            return
        }

        if (!initialLoad) {
            effectChangedFlag = true
        }

        effectMap!!.put(item.type.toLong(), item)
        filterDirty = false
        onEffectChanged(item)
        effectTranslator.updateFilterLevelKey(item, false)
    }

    fun updateSubLevel(item: EffectItem) {
        effectTranslator.updateSubLevelKey(item)
    }

    /**
     * Disabled statuses are skipped. The beauty and decorate data are passed as lambdas for
     * FaceDecorateHelper to call.
     */
    protected fun applyStatusFilter(status: EffectStatus) {
        if (!status.isDisable) {
            FaceDecorateHelper.applyToEngine(
                engineWrapper!!, status.type,
                { FilterDataCenter.getInstance().getBeautyData() },
                { FilterDataCenter.getInstance().getDecorateData() })
        }
    }

    /**
     * Engine pause and resume follow both the Android lifecycle here and the fragment visibility
     * callbacks.
     */
    override fun onPause() {
        super.onPause()
        engineWrapper!!.pause()
    }

    override fun onResume() {
        super.onResume()
        engineWrapper!!.resume()
    }

    /**
     * Copies the list into the static store and resets the decorate, makeup and shape mutexes.
     * filterMutex and effectFilterMutex change only when a matching status appears, and statusMap
     * is not cleared here. A null list skips straight to the panel flags.
     */
    @MainThread
    protected fun updateEffectStatuses(list: List<EffectStatus>?) {
        if (list != null) {
            EffectStatusStore.statusList = ArrayList(list)
            EffectStatusStore.decorateMutex = false
            EffectStatusStore.makeupMutex = false
            EffectStatusStore.shapeMutex = false

            for (status in EffectStatusStore.statusList) {
                // A status with an effect id is stored under its type and sets the mutex for that
                // type: 4 sets the filter mutex, special types the decorate mutex, and 5 the
                // effect-filter mutex. For example, a type 4 status with isMutex true sets
                // filterMutex. A status without an id is disabled only when its version is also 0.
                if (status.effectID != 0) {
                    EffectStatusStore.statusMap.put(status.type, status)

                    if (status.type == 4) {
                        EffectStatusStore.filterMutex = status.isMutex
                    }

                    if (EffectUtils.isSpecialType(status.type)) {
                        EffectStatusStore.decorateMutex = status.isMutex
                    }

                    if (status.type == 5) {
                        EffectStatusStore.effectFilterMutex = status.isMutex
                    }

                    continue
                }

                if (status.version == 0) {
                    EffectStatusStore.disableStatus(status)
                }
            }
        }

        // The flags reach the beauty panel only while it is showing, and beautifyController must
        // already be set.
        if (beautifyController!!.showing) {
            beautifyController!!.setPanelFlags(EffectStatusStore.filterMutex, EffectStatusStore.decorateMutex)
        }
    }

    /**
     * true selects faceModelHolder and false clears the section. With an effect controller, the
     * section gets the sticker's stored position, and the current effect is re-applied through
     * mUiHandler with its volume-control flag and tips.
     */
    private fun switchFaceModel(on: Boolean) {
        if (on) {
            this.faceModelFilter = faceModelHolder
        } else {
            this.faceModelFilter = null
        }

        val sectionInfo = this.faceModelFilter

        if (effectController != null) {
            effectController!!.setSupFaceModelFilter(sectionInfo)

            if (sectionInfo != null) {
                sectionInfo.setSectionProgress(effectController!!.findStickerPosition(sectionInfo.getSectionName(), false))
            }

            mUiHandler.post {
                val item: EffectInfo? = EffectStgManager.getInstance().getEffect(mEffectId)

                if (item != null && effectController != null) {
                    effectController!!.applyEffect(item)
                    effectController!!.setEffectPath(item.volumeControl == 1, item.panelTips)
                }
            }
        }
    }

    /**
     * Int.MIN_VALUE from a lookup means no stored position and becomes 100, which is setPercentage
     * 1.0; a stored 40 becomes 0.4.
     */
    protected fun restoreStyleLevels() {
        if (effectController != null) {
            val filterPos = effectController!!.findItemPosition(mEffectId, false)
            setStyleLevel("Sytle_Filter", if (filterPos == Int.MIN_VALUE) 100 else filterPos)
            val effectPos = effectController!!.findEffectPosition(mEffectId, false)
            setStyleLevel("Sytle_Makeup", if (effectPos == Int.MIN_VALUE) 100 else effectPos)
        }
    }

    fun interceptTouch() {
        if (gestureLayout != null) {
            gestureLayout!!.setInterceptEvent(true)
        }
    }

    fun releaseTouch() {
        if (gestureLayout != null) {
            gestureLayout!!.setInterceptEvent(false)
        }
    }

    /**
     * Same steps as switchFaceModel, using the engine's graph and also recording path in
     * sectionTag. Here the re-apply is posted even without an effect controller, which is checked
     * when the post runs.
     */
    override fun onSectionChanged(
        outputMode: Int, glContext: String, reshapeID: Int,
        multipleReshape: Int, path: String, faceGraph: SectionInfo
    ) {
        this.faceModelFilter = faceGraph
        this.sectionTag = path

        if (effectController != null) {
            effectController!!.setSupFaceModelFilter(faceGraph)

            if (faceGraph != null) {
                faceGraph.setSectionProgress(effectController!!.findStickerPosition(faceGraph.getSectionName(), false))
            }
        }

        mUiHandler.post {
            val effect: EffectInfo? = EffectStgManager.getInstance().getEffect(mEffectId)

            if (effect != null && effectController != null) {
                effectController!!.applyEffect(effect)
                effectController!!.setEffectPath(effect.volumeControl == 1, effect.panelTips)
            }
        }
    }

    /**
     * Unlike resultCallback, this includes types 3 and 5. Audio follows each switched status while
     * the fragment is visible.
     */
    protected fun setEffectsEnabled(enable: Boolean) {
        for (effectStatus in EffectStatusStore.getStatuses()) {
            if (!effectStatus.isDisable && engineWrapper != null) {
                engineWrapper!!.setEffectEnabled(effectStatus.path, enable)

                if (isFragmentVisible()) {
                    engineWrapper!!.setAudioEnabled(enable)
                }
            }
        }
    }

    protected fun setImageEditingEnabled(enable: Boolean) {
        if (pageLayout != null && pageLayout!!.imageEditing != null) {
            pageLayout!!.imageEditing!!.setEnable(enable)
        }
    }

    private fun setStyleLevel(styleName: String, styleLevel: Int) {
        setPercentage(styleName, styleLevel / 100.0f)
    }

    final override fun onBackPressed2() {
        reportAction("return")
    }

    /**
     * Needs an attached activity. fxHandler is attached to effectContainer and given a
     * ShareListener: its exit dismisses the panel and its setLoading stores the two pending flags.
     * The current effect, possibly null, is then applied with decorateType and the bitmap
     * DecorateManager returns after startLoad, and the container is shown.
     */
    protected fun showEffectPanel() {
        val activity = this.activity ?: return

        if (fxHandler != null && effectContainer != null) {
            fxHandler!!.attach(activity, effectContainer!!)
            fxHandler!!.resume()
            fxHandler!!.setEffectConfig(object : ShareListener {
                override fun exit() {
                    dismissEffectPanel()
                }

                override fun setLoading(applyDelay: Boolean, sync: Boolean) {
                    pendingEffectApply = applyDelay
                    pendingEffectReturn = sync
                }
            })
        }

        val shareInfo = ShareInfo(EffectStgManager.getInstance().getEffect(mEffectId))
        shareInfo.shareUrl = groupName
        shareInfo.supportEdit = true
        DecorateManager.getInstance().startLoad()
        val bitmap = DecorateManager.getInstance().getTakePictureBitmap()

        if (fxHandler != null && effectContainer != null) {
            fxHandler!!.applyEffect(shareInfo, decorateType, bitmap)
            effectContainer!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Posted to mUiHandler; the activity, handler and container are checked when the post runs,
     * and pause comes before performDestroy.
     */
    protected fun dismissEffectPanel() {
        mUiHandler.post {
            if (this@DecorateBaseFragment.activity != null && fxHandler != null && effectContainer != null) {
                fxHandler!!.pause()
                fxHandler!!.performDestroy()
                effectContainer!!.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Not only a check: when the current effect has a share entry and is not an IM share, it opens
     * the share panel and returns true.
     */
    fun isSpecialEffect(): Boolean {
        val effect: EffectInfo? = EffectStgManager.getInstance().getEffect(mEffectId)

        if (ShareInfo.shouldShowShareEntry(effect) && !ShareInfo.isImShare(effect)) {
            showEffectPanel()
            return true
        }

        return false
    }

    /**
     * Acts only after setLoading asked for a delayed apply. For a share-entry effect, the tag type
     * is reset and saved and the panel dismissed; fxHandler is then bound to the activity when the
     * share info asks for a popup.
     */
    private fun applyDelayedEffect() {
        if (!pendingEffectApply) {
            return
        }

        pendingEffectApply = false
        val effect: EffectInfo? = EffectStgManager.getInstance().getEffect(mEffectId)

        if (ShareInfo.shouldShowShareEntry(effect)) {
            ShareInfo.resetTagType(effect)
            EffectStgManager.getInstance().saveEffect(effect)
            dismissEffectPanel()
            val shareInfo = ShareInfo(effect)
            shareInfo.shareUrl = groupName

            if (shareInfo.popupFlag && fxHandler != null) {
                fxHandler!!.bindActivity(shareInfo, activity)
            }
        }
    }

    /**
     * Resets the shared primary state and lastDelayTime before super builds the view, and
     * registers listeners that onDestroy removes. FilterDataCenter starts loading here, before
     * onViewReady wires the panels.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        GlobalConfig.lastDelayTime = -413L
        FilterDataCenter.getInstance().setPrimaryState(false)
        GlobalConfig.primaryMode = false
        GlobalConfig.setPrimaryFlag(false)
        GlobalConfig.setPrimaryLevel(0)
        EventBus.instance.addListener("ShareResultEvent", shareResultListener)
        EventBus.instance.addListener("ShowTipsEvent", showTipsListener)
        EventBus.instance.addListener("SubFilterChangeEvent", subFilterListener)
        EventBus.instance.addListener("SubFilterChangeEvent", subFilterListener)
        EventBus.instance.addListener(BizBannerEvent.ID, filterPanelSubListener)
        FilterDataCenter.getInstance().addStatusListener(resultCallback)
        FilterDataCenter.getInstance().loadData()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * FilterChangeEvent is registered before super.onCreate, so it is in place before any view
     * exists; the memory storage is reset afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventBus.instance.addListener("FilterChangeEvent", filterChangeListener)
        super.onCreate(savedInstanceState)
        getStorage(DataMode.MEMORY).reset()
        DecoratePageReportUtils.reportClick("default", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO)
    }

    /**
     * Removes the listeners from onCreate and onCreateView plus editingListener. It resets the
     * legacy filter panel state to index 0 and, when the list is non-empty, to the first filter's
     * id.
     */
    override fun onDestroy() {
        FilterDataCenter.getInstance().removeStatusListener(resultCallback)
        EventBus.instance.removeListener("ShareResultEvent", shareResultListener)
        EventBus.instance.removeListener("ShowTipsEvent", showTipsListener)
        EventBus.instance.removeListener("FilterChangeEvent", filterChangeListener)
        EventBus.instance.removeListener("SubFilterChangeEvent", subFilterListener)
        EventBus.instance.removeListener("EditingEvent", editingListener)
        EventBus.instance.removeListener(BizBannerEvent.ID, filterPanelSubListener)
        val panelState = FilterDataCenter.getInstance().filterPanel
        panelState.legacyUseCollectedFilter = false
        panelState.legacySelectedIndex = 0

        if (panelState.filterList.size > 0) {
            panelState.legacySelectedFilterId = panelState.filterList[0].resourceId
        }

        super.onDestroy()
    }

    /**
     * Fits a displayWidth by displayHeight image into the screen width by
     * GalleryLayoutHelper.getViewHeight(), centred. With a 1080 px wide screen and a 1920 view
     * height (ratio 0.5625), a 1080x1080 image is relatively wider, so it fills the width at
     * 1080x1080 with top (1920-1080)/2 = 420. A 720x1920 image is narrower, so it keeps the 1920
     * height at width 720, with left 180. The status bar offset is added to the top margin.
     */
    protected fun computeLayoutParams(): RelativeLayout.LayoutParams {
        val imageWidth = displayWidth.toFloat()
        val imageHeight = displayHeight.toFloat()
        val layoutRatio = ScreenInfo.getDisplayMetrics().widthPixels.toFloat() / GalleryLayoutHelper.getViewHeight()
        val width: Int
        val height: Int

        if (layoutRatio < imageWidth / imageHeight) {
            val ratio = ScreenInfo.getDisplayMetrics().widthPixels / imageWidth
            width = ScreenInfo.getDisplayMetrics().widthPixels
            height = (imageHeight * ratio).toInt()
        } else {
            val ratio = GalleryLayoutHelper.getViewHeight() / imageHeight
            height = GalleryLayoutHelper.getViewHeight()
            width = (imageWidth * ratio).toInt()
        }

        val top = (GalleryLayoutHelper.getViewHeight() - height) / 2
        val left = (ScreenInfo.getDisplayMetrics().widthPixels - width) / 2
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.topMargin = top + GalleryLayoutHelper.getStatusBarOffset()
        layoutParams.leftMargin = left
        // Written back, so later readers and later calls see the fitted size.
        displayWidth = layoutParams.width
        displayHeight = layoutParams.height

        if (this.pageLayout != null) {
            val layout = this.pageLayout!!
            val widgetLayout = layout.rlEditWidget

            if (widgetLayout != null) {
                widgetLayout.setLayoutParams(layoutParams)
            }

            val textLayout = layout.textLayout

            if (textLayout != null) {
                // The text layout's bottomMargin takes the image's top margin. originY sits at
                // 61.8% of the height minus half the edit bar, so a 1000 px height gives 618 minus
                // half of EDIT_BAR_HEIGHT.
                textLayout.mainPage = false
                textLayout.bottomMargin = layoutParams.topMargin
                textLayout.layoutHeight = layoutParams.height
                textLayout.originY = (textLayout.layoutHeight * 0.618f - EditTextLayout.EDIT_BAR_HEIGHT / 2).toInt()
                val textTouchView = textLayout.textTouchView

                if (textTouchView != null) {
                    textTouchView.setUpLayoutHeight(textLayout.layoutHeight)
                }

                val touchViewForClick = textLayout.textTouchView

                if (touchViewForClick != null) {
                    touchViewForClick.setTouchOnClk(textLayout.textTouchListener)
                }

                val moveLayout = textLayout.moveLayout

                if (moveLayout != null) {
                    moveLayout.setParentHeight(textLayout.layoutHeight)
                }

                // Place the edit bar right above the soft keyboard when its height is known
                if (textLayout.keyboardHeight != 0) {
                    // Keyboard top, minus the bar height and the image's top margin. For example,
                    // a 2340 px screen with a 900 px keyboard and a 420 margin gives 1020 minus
                    // EDIT_BAR_HEIGHT.
                    textLayout.targetY = ScreenInfo.getDisplayMetrics().heightPixels - textLayout.keyboardHeight -
                        EditTextLayout.EDIT_BAR_HEIGHT - textLayout.bottomMargin
                    val barLayoutParams =
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EditTextLayout.EDIT_BAR_HEIGHT)
                    barLayoutParams.setMargins(0, textLayout.targetY, 0, 0)
                    val moveLayoutForY = textLayout.moveLayout

                    if (moveLayoutForY != null) {
                        moveLayoutForY.setYLocation(textLayout.targetY)
                    }

                    val moveLayoutForParams = textLayout.moveLayout

                    if (moveLayoutForParams != null) {
                        moveLayoutForParams.setLayoutParams(barLayoutParams)
                    }

                    val moveLayoutToInvalidate = textLayout.moveLayout

                    if (moveLayoutToInvalidate != null) {
                        moveLayoutToInvalidate.invalidate()
                    }

                    // Marks the layout as adjusted and sets SOFT_INPUT_ADJUST_NOTHING on the
                    // activity window, so the window is not resized or panned for the keyboard and
                    // the bar placement above holds.
                    textLayout.layoutAdjusted = true
                    val activity = ScreenInfo.findActivityFromContext(textLayout.context)

                    if (activity != null) {
                        val window = activity.window

                        if (window != null) {
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                        }
                    }
                }
            }

            val emojiLayout = layout.emojiLayout

            if (emojiLayout != null) {
                emojiLayout.setUpParams(layoutParams)
            }
        }

        return layoutParams
    }

    /**
     * Reports the return with is_modify taken from hasUnsavedChanges, then leaves through the host
     * activity, which must be an ActivityDecorateGalleryBase.
     */
    open fun exitPage() {
        val params = HashMap<String, String>()
        params["type"] = if (mediaType == 1) "pic" else "video"
        params["is_modify"] = if (hasUnsavedChanges()) "1" else "0"
        StatsReporter.reportEvent("click_album_return", params)

        if (activity != null) {
            (activity as ActivityDecorateGalleryBase).exitPage()
        }
    }

    /**
     * Fills the static ReportRecorder from the page and returns its JSON for reportType. Without a
     * page layout, only the JSON is built, from whatever the recorder already holds.
     */
    protected fun buildReportParams(reportType: Int): JSONObject {
        if (pageLayout != null) {
            val canvasView = pageLayout!!.canvasView
            ReportRecorder.setPainting(if (canvasView != null && canvasView.hasStrokes()) "1" else "0")
            ReportRecorder.setEmoji(pageLayout!!.emojiList)
            val textLayout = pageLayout!!.textLayout
            ReportRecorder.setText(if (textLayout != null && textLayout.isEditing()) "1" else "0")
            ReportRecorder.setReportInfo(ReportParamsUtils.getBeautyParams())
            ReportRecorder.setStickerCategory(groupName)
            ReportRecorder.setSticker(effectTag)
            ReportRecorder.setStickerId(this.mEffectId)
            ReportRecorder.setStickerCornerMark(
                if (this.mEffectId > 0L) CornerMarkConfig.getInstance().getNameByType(smallIconType) else "none"
            )

            if (ReportParamsUtils.paramsChanged) {
                ReportRecorder.setReportInfo(ReportParamsUtils.getBeautyParams())
            }

            // An existing recorder UUID is kept, and an empty one is replaced by a random UUID.
            val uuid = ReportRecorder.uuid
            ReportRecorder.setUUID(if (DirUtils.isEmpty(uuid)) UUID.randomUUID().toString() else uuid)

            // The custom reshape ids are read from preferences only while
            // EffectStatusStore.filterMutex is false.
            if (!EffectStatusStore.filterMutex) {
                ReportRecorder.setReshapeCustomId(SettingsStore.CameraPrefs.INSTANCE.getString("sys_decorate_face_uuid", ""))
                ReportRecorder.setReshapeEnterFrom(SettingsStore.CameraPrefs.INSTANCE.getString("sys_decorate_face_uuid_from", ""))
            }

            // Panel values keyed by panel name: filter, beauty, shape, body
            val panelValues = FilterIdStore.fillFilterTypeNames(null)

            // Each of four fixed panel keys routes its value to one recorder field; any other key
            // is ignored.
            for (key in panelValues.keys as Set<String>) {
                if (TextUtils.equals(key, "\u6ee4\u955c")) {
                    ReportRecorder.setFilter(panelValues[key] as String?)
                    continue
                }

                if (TextUtils.equals(key, "\u7f8e\u989c")) {
                    ReportRecorder.setSmooth(panelValues[key] as String?)
                    continue
                }

                if (TextUtils.equals(key, "\u7f8e\u578b")) {
                    ReportRecorder.setReshape(panelValues[key] as String?)
                    continue
                }

                if (TextUtils.equals(key, "\u7f8e\u4f53")) {
                    ReportRecorder.setBeauty(panelValues[key] as String?)
                }
            }

            // The user id and the current time in milliseconds, joined by "_".
            ReportRecorder.setMakeupThree("${UserInfo.getUserId()}_${System.currentTimeMillis()}")
            val filterId = FilterIdStore.getFilterResourceIdByType(5)
            val filterStrength = FilterStrengthManager.getInstance().getStrengthByName(filterId)
            val filterValue = FilterIdStore.getFilterVersionByType(5)
            val type3Id = FilterIdStore.getFilterResourceIdByType(3)
            val type3Value = FilterIdStore.getFilterVersionByType(3)
            val type4Id = FilterIdStore.getFilterResourceIdByType(4)
            val type4Value = FilterIdStore.getFilterVersionByType(4)
            val type21Id = FilterIdStore.getFilterResourceIdByType(21)
            val type21Value = FilterIdStore.getFilterVersionByType(21)

            // If reading the beauty or decorate data throws, both reshape params are reported as
            // null.
            try {
                ReportRecorder.setReshapeParams(
                    FilterDataCenter.getInstance().getBeautyData(),
                    FilterDataCenter.getInstance().getDecorateData()
                )
            } catch (e: Exception) {
                ReportRecorder.setReshapeParams(null, null)
            }

            // Ids of types 6 to 12 and 19 are recorded only when GlobalConfig.delayTime (the applied effect) is
            // -413.
            if (GlobalConfig.delayTime == -413L) {
                val type6Id = FilterIdStore.getFilterResourceIdByType(6)
                val type7Id = FilterIdStore.getFilterResourceIdByType(7)
                val type8Id = FilterIdStore.getFilterResourceIdByType(8)
                val type9Id = FilterIdStore.getFilterResourceIdByType(9)
                val type10Id = FilterIdStore.getFilterResourceIdByType(10)
                val type11Id = FilterIdStore.getFilterResourceIdByType(11)
                val type12Id = FilterIdStore.getFilterResourceIdByType(12)
                val type19Id = FilterIdStore.getFilterResourceIdByType(19)
                ReportRecorder.setLipstick(type6Id)
                ReportRecorder.setBlusher(type7Id)
                ReportRecorder.setEyebrow(type8Id)
                ReportRecorder.setFacial(type9Id)
                ReportRecorder.setEyeShadow(type10Id)
                ReportRecorder.setEyeLine(type11Id)
                ReportRecorder.setHairDye(type12Id)
                ReportRecorder.setPupil(type19Id)
            }

            ReportRecorder.updateBodyRates()
            ReportRecorder.setFilterId(filterId)
            ReportRecorder.setFilterRate(filterStrength)
            ReportRecorder.setFilterVer(filterValue)
            ReportRecorder.setSmoothId(type3Id)
            ReportRecorder.setSmoothVer(type3Value)
            ReportRecorder.setReshapeId(type4Id)
            ReportRecorder.setReshapeVer(type4Value)
            ReportRecorder.setMakeupOne(type21Id)
            ReportRecorder.setMakeupTwo(type21Value)
            // The filter record is looked up only for a non-empty id, and an id that does not
            // parse becomes 0. Only a record that is found sets the collection flag, which is 1
            // when it has a collection time.
            val info: FilterInfo?

            if (!TextUtils.isEmpty(filterId)) {
                val safeParseLong = DirUtils.safeParseLong(filterId, 0L)
                info = FilterStorage.InstanceHolder.instance.getFilterById(safeParseLong)
            } else {
                info = null
            }

            if (info != null) {
                ReportRecorder.setFilterCollection(if (info.collectionTime > 0L) 1 else 0)
            }

            // The sticker-level fields are filled only for a selected sticker, and a missing
            // position (Int.MIN_VALUE) is sent as null. With no sticker, all three are cleared.
            val effectId = this.mEffectId

            if (effectId != EffectInfo.DEFAULT_EFFECT_ID && effectController != null) {
                if (faceModelFilter != null) {
                    ReportRecorder.setStickerReshape(
                        toNullableLevel(effectController!!.findStickerPosition(faceModelFilter!!.getSectionName(), true))
                    )
                }

                ReportRecorder.setStickerFilter(toNullableLevel(effectController!!.findItemPosition(effectId, true)))
                ReportRecorder.setStickerBeauty(toNullableLevel(effectController!!.findEffectPosition(effectId, true)))
            } else {
                ReportRecorder.setStickerReshape(null)
                ReportRecorder.setStickerFilter(null)
                ReportRecorder.setStickerBeauty(null)
            }

            // Filter labels go to VideoReport and PhotoReport, not into the returned JSON. Without
            // a filter controller, the lookup runs on the io scheduler through
            // FilterLabelConsumer, so it may finish after this method returns.
            if (filterController == null) {
                Observable.just(1).observeOn(Schedulers.io()).subscribe(FilterLabelConsumer(this))
            } else {
                reportFilterLabel(
                    filterController!!.panel.getCurrentGroupInfo(),
                    filterController!!.getSelectedId()
                )
            }
        }

        return ReportRecorder.buildEventJson(reportType)
    }

    fun setSkipSave(skipSave: Boolean) {
        this.skipSave = skipSave
    }

    /**
     * True exactly when ShareInfo reports the current effect as an IM-share (unlock by sending) effect.
     */
    protected fun isMutexEffect(): Boolean {
        if (ShareInfo.isImShare(EffectStgManager.getInstance().getEffect(mEffectId))) {
            return true
        }

        return false
    }

    /**
     * True when ShareInfo counts the current effect as a share sticker.
     */
    protected fun isSpecialEffectFlag(): Boolean {
        if (ShareInfo.isShareSticker(EffectStgManager.getInstance().getEffect(mEffectId))) {
            return true
        }

        return false
    }

    /**
     * Showing creates and attaches a TipEngine only when no effect is current. Hiding clears the
     * current effect only when it is a TipEngine and leaves any other effect in place.
     */
    private fun toggleGameEffect(show: Boolean) {
        val current: GameEffect? = CurrentEffectHolder.currentEffect

        if (show) {
            if (current == null) {
                val engine: GameEffect = TipEngine()
                CurrentEffectHolder.setCurrentEffect(engine)
                engine.getViewEffect().attachView(contentView as ViewGroup)
            }
        } else if (current is TipEngine) {
            current.getViewEffect().prepare()
            CurrentEffectHolder.setCurrentEffect(null)
        }
    }

    /**
     * Hides each visible panel with animation; a beauty panel whose sub-filter is open is also
     * reset to its main content.
     */
    private fun hideAllPanels() {
        if (effectController != null && effectController!!.visible) {
            effectController!!.hidePanel(true)
        }

        if (beautifyController != null && beautifyController!!.showing) {
            if (beautifyController!!.panel.isSubFilterVisible()) {
                beautifyController!!.hideInternal(true, true)
                beautifyController!!.panel.resetToContent()
            } else {
                beautifyController!!.hideInternal(true, true)
            }
        }

        if (filterController != null && filterController!!.showing) {
            filterController!!.hide(true)
        }
    }

    protected open fun onImUnlock() {
    }

    open fun onVideoCut() {
    }

    /**
     * Called by EffectSizeRunnable after the sticker rect is reset.
     */
    abstract fun refreshEffectView()

    override fun onEditingDone() {
    }

    protected abstract fun getInnerLayout(): Int

    /**
     * Receives null when useEffect finds no stored info for the id.
     */
    protected open fun onEffectChanged(item: EffectItem?) {
    }

    /**
     * Runs from the title bar's back button.
     */
    abstract fun cancel()

    /**
     * share is false for save, and true for share and send story.
     */
    abstract fun saveOrShare(share: Boolean)

    protected abstract fun onSaveStateChanged(saving: Boolean)

    protected abstract fun onShareStateChanged(sharing: Boolean)

    /**
     * Called with false by imUnlockActionListener, which then adds enter_from to the result.
     */
    protected abstract fun buildEventParams(stopRecord: Boolean): JSONObject?

    protected abstract fun setPercentage(styleName: String, percentage: Float)

    /**
     * Called from onViewReady once the views and panels are wired.
     */
    protected abstract fun initFragment(savedInstanceState: Bundle?)

    companion object {
        // Null or empty actions are ignored.
        @JvmStatic
        fun reportAction(action: String?) {
            if (TextUtils.isEmpty(action)) {
                return
            }

            DecoratePageReportUtils.reportClick(action!!, DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO)
        }

        // Writes the label name and id to both report singletons only for a non-null info. subId
        // is written to both on every call, even when null. This may run on an io thread through
        // FilterLabelConsumer.
        @JvmStatic
        internal fun reportFilterLabel(info: FilterLabelInfo?, subId: Int?) {
            if (info != null) {
                val labelId = info.labelId.toString()
                val remarkName = info.remarkName
                VideoReport.getInstance().labelName = remarkName
                PhotoReport.getInstance().labelName = remarkName
                VideoReport.getInstance().labelId = labelId
                PhotoReport.getInstance().labelId = labelId
            }

            VideoReport.getInstance().subId = subId
            PhotoReport.getInstance().subId = subId
        }

        // Turns the Int.MIN_VALUE "not found" position into null.
        private fun toNullableLevel(level: Int): Int? {
            if (level == Int.MIN_VALUE) {
                return null
            }

            return level
        }
    }
}
