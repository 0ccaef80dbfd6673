/*
 * Base screen for a web page with a title bar, a share button, a reload text and a bottom share
 * panel. On create it installs its WebJsCallbackInvoker as the shared WebJsShareManager callback
 * and subscribes to two EventBus events. onDestroy cancels and drops every task, clears the shared
 * parser state and callback, and unsubscribes. Tapping share builds a ShareTask, makes it current
 * and runs it. Subclasses supply the back, reload and fade-click behaviour.
 */
package com.sollanor.fuport.business.web.webjs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollanor.fuport.business.web.webjs.tasks.BaseTask
import com.sollanor.fuport.business.web.webjs.tasks.ShareParser
import com.sollanor.fuport.business.web.webjs.tasks.ShareTask
import com.sollanor.fuport.common.events.PlatformEvent
import com.sollanor.fuport.common.events.ShareOptionEvent
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.activity.BaseGalleryActivity
import com.sollanor.fuport.uimodule.view.EffectsButton
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lm.share.view.ChooseShareLayout
import org.json.JSONException
import org.json.JSONObject

abstract class WebShareActivity : BaseGalleryActivity(), View.OnClickListener {
    /**
     * The lateinit views are assigned in initContent; touching them before that runs throws.
     */
    private lateinit var backButton: EffectsButton
    private lateinit var closeButton: EffectsButton
    protected lateinit var titleView: TextView
    lateinit var shareButton: TextView
    lateinit var fadeView: View
    private lateinit var reloadingText: TextView
    @JvmField
    protected var headProgressBar: ProgressBar? = null
    @JvmField
    protected var isAnimating = false

    private var shareLayout: ChooseShareLayout? = null

    //平台分享结果消息
    private val shareResultListener = object : EventListener {
        override fun onEvent(event: Event) {
            val platformEvent = event as PlatformEvent
            // Only platformType 1 events are reported, and the stats come from the parser's
            // current shareData, so nothing is sent once onDestroy has cleared it.
            if (platformEvent.platformType == 1) {
                val platform = platformEvent.platform
                val data = ShareParser.Holder.INSTANCE.shareData
                if (data != null) {
                    val params = HashMap<String, String?>()
                    params["url"] = data.imagePath
                    params["shared_where"] = platform
                    params["title"] = data.title
                    params["topic"] = data.videoPath
                    params["desc"] = data.desc
                    params["imgprev"] = data.platform
                    // share_type is the name ShareParser derives from the data's count.
                    params["share_type"] = ShareParser.shareTypeName(data.count)
                    params["img"] = data.fileName
                    StatsReporter.reportEvent("finish_h5_share_social_media", params)
                }
            }
        }
    }

    //分享按钮的显示设置消息
    private val shareOptionListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Events may arrive on another thread, so the view change is posted to the UI thread.
            runOnUiThread {
                val shareOptionEvent = event as ShareOptionEvent
                if (!TextUtils.isEmpty(shareOptionEvent.shareParams)) {
                    try {
                        val jsonObject = JSONObject(shareOptionEvent.shareParams)
                        // A missing isShow reads as false and hides the button; JSON that fails to
                        // parse leaves visibility unchanged.
                        val isVisible = jsonObject.optBoolean("isShow")
                        if (isVisible) {
                            shareButton.visibility = View.VISIBLE
                        } else {
                            shareButton.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                    }
                }
            }
        }
    }

    protected var mTargetUrl: String? = null
    @JvmField
    protected var jsCallbackInvoker = WebJsCallbackInvoker()

    override fun initContent(content: FrameLayout, params: Bundle?) {
        backButton = findViewById(R.id.iv_web_back)
        closeButton = findViewById(R.id.iv_web_close)
        titleView = findViewById(R.id.tv_web_title)
        shareButton = findViewById(R.id.tv_web_share)
        closeButton.visibility = View.GONE
        fadeView = findViewById(R.id.bg_fade_view)
        headProgressBar = findViewById(R.id.pb_head_title)
        reloadingText = findViewById(R.id.tv_reloading)
        shareLayout = findViewById(R.id.share_items_container)
        // The share button starts hidden; only a ShareOptionEvent with isShow true reveals it.
        shareButton.visibility = View.GONE
        shareButton.setTextColor(Color.BLACK)
        shareButton.text = getString(R.string.str_share)
        shareButton.setOnClickListener(this@WebShareActivity)
        // bindListeners reads reloadingText and fadeView, so it must run after they are looked up
        // above.
        bindListeners()
    }

    final override val contentLayout: Int
        get() = R.layout.activity_web_js_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared manager holds one callback, so each new instance replaces the previous one's
        // invoker; onDestroy sets it back to null.
        WebJsShareManager.Holder.instance.callback = jsCallbackInvoker
        //平台分享成功，统计分享成功
        EventBus.Holder.instance.addListener("ShareResultEvent", shareResultListener)
        //动态设置平台分享按钮
        EventBus.Holder.instance.addListener("ShareOptionEvent", shareOptionListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The current task is cancelled first, then every remaining task, leaving the manager with
        // an empty task list.
        WebJsShareManager.Holder.instance.cancelCurrentTask()
        WebJsShareManager.Holder.instance.let {
            for (task in it.tasks) {
                task?.cancelTask()
            }
            it.tasks.clear()
        }
        //清空shareParams
        ShareParser.Holder.INSTANCE.shareData = null
        // The shared parser state is cleared so a later screen does not report or reuse this
        // page's share data.
        ShareParser.Holder.INSTANCE.callback = null
        WebJsShareManager.Holder.instance.also {
            it.callback = null
            for (task in it.tasks) {
                task?.cancelTask()
            }
            it.tasks.clear()
        }
        // Removing both listeners stops EventBus from calling back into this finished activity.
        EventBus.Holder.instance.removeListener("ShareResultEvent", shareResultListener)
        EventBus.Holder.instance.removeListener("ShareOptionEvent", shareOptionListener)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_web_share -> {
                WebJsShareManager.Holder.instance.let {
                    val listener: BaseTask.TaskListener = it.listener
                    val shareTask = ShareTask(
                        this@WebShareActivity,
                        listener,
                        ShareParser.Holder.INSTANCE.callback
                    )
                    // The task is prepared with no page parameters, then made current, tracked and
                    // executed in that order, so onTaskDone can remove it and clear currentTask.
                    shareTask.parseParams2(null)
                    it.currentTask = shareTask
                    it.addTask(it.currentTask)
                    it.currentTask?.execute()
                }
                val url = mTargetUrl
                // The click is reported even when mTargetUrl is null.
                val params: MutableMap<String, String?> = HashMap(1)
                params["url"] = url
                StatsReporter.reportEvent("click_h5_share_option", params)
            }
            R.id.tv_reloading -> onReloadAction()
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        // A back press first closes a visible share panel; only the next one runs onBackAction.
        if (isShareLayoutShowing()) {
            shareLayout?.visibility = View.GONE
        } else {
            onBackAction()
        }
    }

    // ------------------------------------------------------- protected abstract method
    protected abstract fun onBackAction()
    protected abstract fun onReloadAction()
    protected abstract fun createFadeClickListener(): View.OnClickListener

    // ------------------------------------------------------- protected method
    protected open fun setReloadingVisible(isShow: Boolean) {
        reloadingText.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected open fun bindListeners() {
        reloadingText.setOnClickListener(this)
        backButton.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                onBackAction()
            }
        })

        closeButton.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                finish()
            }
        })
        fadeView.setOnClickListener(createFadeClickListener())
    }

    protected fun isShareLayoutShowing(): Boolean =
       shareLayout != null && shareLayout!!.visibility == View.VISIBLE

    open fun showShareLayout(isOnlyH5Capture: Boolean) {
        // shareLayout must already be found by initContent, or the !! throws.
        shareLayout!!.show()
        val currentTaskId = WebJsShareManager.Holder.instance.currentTaskId
        //非仅截图时，取消类型为2的当前任务
        if (!isOnlyH5Capture && currentTaskId != null && currentTaskId == 2) {
            WebJsShareManager.Holder.instance.cancelCurrentTask()
        }
    }

    protected fun animateBottomSheet(isShow: Boolean, height: Int, target: View) {
        // The animated value runs from 0 to height over the 200 ms set below.
        val moveAnimator = ValueAnimator.ofFloat(0f, height.toFloat())
        moveAnimator.setTarget(target)
        // isAnimating stays true until onAnimationEnd clears it.
        isAnimating = true
        if (isShow) {
            target.visibility = View.VISIBLE
            fadeView.visibility = View.VISIBLE
        }
        moveAnimator.addUpdateListener { animation ->
            val params = target.layoutParams as RelativeLayout.LayoutParams
            if (isShow) {
                // Showing moves bottomMargin from -height up to 0 and hiding moves it from 0 down
                // to -height. Example: with height 300 at value 100, the margin is -200 when
                // showing and -100 when hiding.
                params.bottomMargin = ((animation.animatedValue as Float) - height).toInt()
            } else {
                params.bottomMargin = -(animation.animatedValue as Float).toInt()
            }
            target.layoutParams = params
        }
        moveAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                // When the activity is finishing, the end step is skipped, so isAnimating and the
                // views keep their last state.
                if (this@WebShareActivity.isFinishing) return
                isAnimating = false
                if (isShow) {
                    val params = target.layoutParams as RelativeLayout.LayoutParams
                    // Pins the final margin to 0, whatever the last animated frame produced.
                    params.bottomMargin = 0
                    target.layoutParams = params
                } else {
                    // The target and fade view become GONE only after they have slid out.
                    target.visibility = View.GONE
                    fadeView.visibility = View.GONE
                }
            }
        })
        moveAnimator.setDuration(200).start()
    }

    protected fun setCloseButtonVisible(isVisible: Boolean?) {
        // A null isVisible throws through !!.
        closeButton.visibility = if (isVisible!!) View.VISIBLE else View.GONE
    }
}
