/*
 * Bottom panel that animates the story template list and a StoryEffectPanel in and out, and
 * forwards calls to them. show and hide start showAnimation or hideAnimation on rlBottomContent.
 * The listeners post TemplatePanelStatusEvent when the show starts and when the hide ends, and the
 * hide also sets the whole panel to GONE. Template data, selection and the loading or error tip
 * are handed to the child StoryTemplateList, and effect calls go to effectPanel when it is set.
 * contentView, the animations and effectPanel are assigned from outside, and show and hide do
 * nothing while contentView is null.
 */
package com.sollanor.fuport.effect.storypanel

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.events.HideFilterPanelEvent
import com.sollanor.fuport.common.events.HideSettingContentEvent
import com.sollanor.fuport.common.events.HideSettingRatioEvent
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.effect.LevelListener
import com.sollanor.fuport.effect.panel.ui.EffectLoadErrorView
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.anim.AnimationListenerAdapter
import com.lemon.faceu.openglfilter.gpuimage.config.SectionInfo
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.thread.event.EventBus

class StoryTemplatePanel : RelativeLayout {

    /**
     * Set to true by show and to false by hide. hide acts only while this is true, so the hide
     * animation does not run twice.
     */
    var isPanelShowing: Boolean = false

    /**
     * hide ignores calls that come within 500 ms of this uptime timestamp.
     */
    private var lastToggleTime: Long = 0
    var isTemplateLoaded: Boolean = false


    var bottomContentLayout: RelativeLayout? = null

    var effectPanel: StoryEffectPanel? = null

    /**
     * Saved by show and read when the show animation starts, so the event it posts carries it as
     * isHiding.
     */
    private var isSwitchingFromStory: Boolean = false

    /**
     * Makes the content visible again when the animation starts, in case it was hidden after show
     * was called, then posts isShow = true.
     */
    var showAnimationListener = object : AnimationListenerAdapter() {
        override fun onAnimationStart(animation: Animation) {
            findViewById<RelativeLayout>(R.id.rlBottomContent).visibility = View.VISIBLE
            val event = TemplatePanelStatusEvent()
            event.isShow = true
            event.isHiding = isSwitchingFromStory
            StoryPanelEvents.postEvent(event)
            super.onAnimationStart(animation)
        }
    }

    /**
     * Sets this whole panel to GONE, not just rlBottomContent, and posts isShow = false with
     * isHiding left at its default.
     */
    var hideAnimationListener: AnimationListenerAdapter = object : AnimationListenerAdapter() {
        override fun onAnimationEnd(animation: Animation) {
            Logger.d("StoryTemplatePanel", "onAnimationEnd")
            visibility = View.GONE
            val event = TemplatePanelStatusEvent()
            event.isShow = false
            StoryPanelEvents.postEvent(event)
        }
    }

    constructor(ctx: Context) : this(ctx, null)

    var showAnimation: Animation? = null
    var hideAnimation: Animation? = null
    var contentView: View? = null

    var mContext: Context? = null

    private var faceModelFilter: SectionInfo? = null
    private var mAdjustBarConfig: String? = null


    var mUiHandler: Handler? = null

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        mContext = ctx
    }

    fun setTemplateDatas(templateInfos: List<TemplateInfo>) {
        findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout).setDatas(templateInfos)
    }

    fun showBottomContent() {
        findViewById<RelativeLayout>(R.id.rlBottomContent).visibility = View.VISIBLE
    }

    fun setLevelListener(listener: LevelListener) {
        effectPanel?.run {
            setLevelListener(listener)
        }
    }

    /**
     * Kept as well as forwarded, so applyEffect can still read its section name later.
     */
    fun setSupFaceModelFilter(filter: SectionInfo?) {
        faceModelFilter = filter
        effectPanel?.run {
            setSupFaceModelFilter(faceModelFilter)
        }
    }

    /**
     * Int.MIN_VALUE means there is no effect panel. The child is always asked with false, whatever
     * isTemplate holds; getMakeupLevel below works the same way.
     */
    fun getFilterLevel(effectId: Long, isTemplate: Boolean): Int {
        return effectPanel?.run {
            getFilterLevel(effectId, false)
        } ?: Int.MIN_VALUE
    }

    fun getMakeupLevel(effectId: Long, isTemplate: Boolean): Int {
        return effectPanel?.run {
            getMakeupLevel(effectId, false)
        } ?: Int.MIN_VALUE
    }

    /**
     * Returns before recording the adjust bar config when there is no effect panel. Otherwise it
     * binds with the stored filter's section name, or "" when there is no filter or the name is
     * null.
     */
    fun applyEffect(info: EffectInfo) {
        val panel = effectPanel ?: return
        mAdjustBarConfig = info.getAdjustBarConfig()
        faceModelFilter?.run {
            panel.bindEffect(info, sectionName ?: "")
            return
        }
        panel.bindEffect(info, "")
    }

    /**
     * The content is made visible before the animation starts, so it is drawn from the first
     * frame. isHiding reaches the status event only through the show listener.
     */
    fun show(isHiding: Boolean) {
        if (contentView != null) {
            isSwitchingFromStory = isHiding
            isPanelShowing = true
            findViewById<RelativeLayout>(R.id.rlBottomContent).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlBottomContent).startAnimation(showAnimation)
        }
    }

    /**
     * Three guards run in order: a content view must exist, 500 ms must have passed since
     * lastToggleTime, and the panel must be showing.
     */
    fun hide() {
        if (contentView != null) {
            if (SystemClock.uptimeMillis() - lastToggleTime > 500) {
                if (isPanelShowing) {
                    isPanelShowing = false
                    findViewById<RelativeLayout>(R.id.rlBottomContent).startAnimation(hideAnimation)
                }
            }
        }

    }

    fun selectTemplate(position: Int, isFromAuto: Boolean) {
        findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout).selectItem(position, isFromAuto)
    }

    /**
     * Works on the list's tip view directly and has the same effect as the list's
     * setLoadErrorVisible.
     */
    fun setLoadErrorState(isError: Boolean) {
        val list = findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout)
        val tipView = list.findViewById<EffectLoadErrorView>(R.id.templateLoadErrorTipView)
        if (isError) {
            tipView.visibility = View.VISIBLE
            tipView.showLoadError()
        } else {
            tipView.hideLoading()
            tipView.visibility = View.GONE
        }
    }

    /**
     * The loading and error states share one tip view, so whichever call comes last sets what it
     * shows.
     */
    fun setLoadingVisible(isVisible: Boolean) {
        val list = findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout)
        val tipView = list.findViewById<EffectLoadErrorView>(R.id.templateLoadErrorTipView)
        if (isVisible) {
            tipView.visibility = View.VISIBLE
            tipView.showLoading()
        } else {
            tipView.hideLoading()
            tipView.visibility = View.GONE
        }
    }

    /** The template's row in the list, or -1 when the list does not hold it. */
    fun indexOfTemplate(templateId: Long, isTemplate: Boolean): Int {
        val list = findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout)
        // Also returns -1 when the list has no adapter. isTemplate is not used, and the first row
        // with a matching resourceId wins.
        return list.adapter?.templates?.indexOfFirst { it.resourceId == templateId } ?: -1
    }

    fun setLoadErrorVisible(isVisible: Boolean) {
        findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout).setLoadErrorVisible(isVisible)
    }

    /**
     * Clicking closes the filter, setting-content and ratio panels by sending one hide event for
     * each on the shared EventBus.
     */
    class PanelShowEventClickListener constructor(private val panel: StoryTemplatePanel) : View.OnClickListener {

        override fun onClick(v: View) {
            EventBus.getInstance().dispatch(HideFilterPanelEvent())
            EventBus.getInstance().dispatch(HideSettingContentEvent())
            EventBus.getInstance().dispatch(HideSettingRatioEvent())
        }
    }
}
