/*
 * An abstract activity base that builds a shared root layout with a content container, a popup
 * container for pushed fragments and queue tips, and two center-tip stubs, then lets subclasses
 * inflate and set up their own content. Fragment pushes go through runWhenResumed, so a
 * transaction requested while the activity is paused or has saved its state waits in runnableQueue
 * until onResume. While resumed, and if shouldListenOffline returns true, a notify callback
 * registered on FuCore stats routes messages into the lazily created queue tip view, the same path
 * showMessage uses. It also adds up visible time between resume and pause, and saves and restores
 * whether the status bar was shown.
 */
package com.sollanor.fuport.uimodule.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.notify.NotifyHelper.NotifyCallback
import com.sollanor.fuport.uimodule.LocaleUtil
import com.sollanor.fuport.uimodule.R
import com.sollanor.fuport.uimodule.statusbar.StatusBarHelper
import com.sollanor.fuport.uimodule.view.ConfirmFragment
import com.sollanor.fuport.uimodule.view.PromptBuilder
import com.sollanor.fuport.uimodule.view.QueueTopTipView
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.thread.TaskRunner

abstract class BaseGalleryActivity : BaseActivity(), MessageHost, FragmentResultListener {

    // the root layout of the activity view
    protected lateinit var rootLayout: ViewGroup

    // the stub used to construct common center tip
    lateinit var centerTipStub: ViewStub

    // the position for show text message stub
    lateinit var centerTipNewStub: ViewStub

    // used to add pushed fragments and the queue tip view
    lateinit var popupContainer: FrameLayout

    // used to show queue tip
    private var queueTipsView: QueueTopTipView? = null

    // offline issue filter
    lateinit var forceOfflineFilter: IntentFilter

    /**
     * time when the activity was last resumed
     */
    var mStartTime: Long = 0

    /**
     * ui handler, post task to it
     */
    lateinit var mUiHandler: Handler

    /**
     * null until the status bar state is known
     */
    var statusBarShown: Boolean? = null
    /**
     * Set true in onResume and false in onPause and onSaveInstanceState; runWhenResumed reads it
     * to choose between running a task now and queueing it.
     */
    var resumed = false
    /**
     * Holds fragment commits requested while not resumed; onResume calls rerun on it.
     */
    protected var runnableQueue = TaskRunner()

    // Total visible time of current activity
    var totalVisibleTime = 0L

    /**
     * When false, dispatchKeyEvent swallows back key events.
     */
    private var backEnabled = true

    /**
     * Has no effect until a tip has been shown, because queueTipsView is created lazily by
     * showQueueTip.
     */
    override fun dismissMessage() {
        queueTipsView?.processQueue(true, true)
    }

    override fun showMessage(message: String, duration: Int, key: Int, type: Int) {
        showQueueTip(message, duration, key, type)
    }

    /**
     * Drops requestBundle and forwards only the result bundle to the overridable three-argument
     * version.
     */
    override fun onFragmentResult(
        reqCode: Int,
        result: Int,
        requestBundle: Bundle?,
        resultBundle: Bundle?
    ) {
        onFragmentResult(reqCode, result, resultBundle)
    }

    protected open fun onFragmentResult(reqCode: Int, result: Int, bundle: Bundle?) {
        Logger.i(
            TAG,
            "onFragmentResult, reqCode: %d, result: %d", reqCode, result
        )
        // Request code 100 is also the code that pushFragmentWithArgs stamps, so a fragment pushed
        // that way triggers this offline broadcast when it reports a result, unless a subclass
        // overrides this method.
        if (reqCode == 100) {
            val intent = Intent()
            intent.action = "com.sollanor.fuport.action.offline"
            sendBroadcast(intent)
        }
    }

    /**
     * Shows a fragment in the popup container.
     *
     * @param reqCode        request code when onFragmentResult is called
     * @param fragmentClass  UI fragment which extends from [UiFragment]
     * @param argumentBundle fragment argument, could be null
     */
    fun pushFragment(
        reqCode: Int, fragmentClass: Class<out UiFragment>,
        argumentBundle: Bundle?
    ) {
        var fragment: Fragment? = null
        try {
            // Needs an accessible no-argument constructor; if either caught exception is thrown,
            // fragment stays null, the failure is only logged and nothing is pushed.
            fragment = fragmentClass.newInstance()
        } catch (e: InstantiationException) {
            Logger.e(
                TAG,
                "unable instantiate Fragment, " + e.message
            )
        } catch (e: IllegalAccessException) {
            Logger.e(
                TAG,
                "unable instantiate Fragment, " + e.message
            )
        }

        if (fragment != null) {
            // A null argument bundle is replaced by an empty one; a bundle passed in is itself
            // changed, since the request code is written into it.
            val bundle = argumentBundle ?: Bundle()
            bundle.putInt("fufragment:reqcode", reqCode)
            fragment.arguments = bundle
            commitFragment(fragment)
        }
    }

    /**
     * Always uses request code 100; a null fragment is ignored, and the given bundle gets the
     * request code written into it.
     */
    fun pushFragmentWithArgs(fragment: UiFragment?, bundle: Bundle) {
        if (fragment != null) {
            bundle.putInt("fufragment:reqcode", 100)
            fragment.arguments = bundle
            commitFragment(fragment)
        }
    }

    /**
     * The builder's args become the ConfirmFragment arguments, and its result comes back through
     * onFragmentResult with reqCode.
     */
    fun pushNotice(reqCode: Int, builder: PromptBuilder) {
        val bundle = builder.args
        pushFragment(reqCode, ConfirmFragment::class.java, bundle)
    }

    /**
     * commit fragment with runnable run directly or added to runnable queue
     *
     * @param fragment [Fragment]
     */
    private fun commitFragment(fragment: Fragment) {
        // Deferred through runWhenResumed because a FragmentManager commit after state has been
        // saved throws; onSaveInstanceState clears resumed so later pushes wait for the next
        // onResume.
        runWhenResumed {
            try {
                // Each fragment is added over the content in the popup container and goes on the
                // back stack under its toString name, so back pops it; any exception is logged and
                // that fragment is dropped.
                supportFragmentManager.beginTransaction()
                    .add(R.id.fl_popup_windows_container, fragment, null)
                    .addToBackStack(fragment.toString()).commit()

            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    String.format(
                        "start fragment %s exception %s",
                        fragment.toString(),
                        e.message
                    )
                )
            }
        }
    }

    /**
     * Listens to notify messages and shows them as queue tips.
     */
    private val offlineMessageListener: NotifyCallback = object : NotifyCallback {
        // Queues every message as a tip and reports true.
        override fun show(message: String, duration: Int, key: Int, type: Int): Boolean {
            Logger.d("msg_notify", "FuActivity notify")
            showQueueTip(message, duration, key, type)
            return true
        }
    }


    private fun showStatusBar() {
        // Recording true here means it is saved in onSaveInstanceState and affects the tip view
        // margins if that view is created afterwards.
        statusBarShown = true
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }

    /**
     * implemented by child activity to return a layout resource id to be set as content view
     */
    protected abstract val contentLayout: Int

    /**
     * implemented by child activity to initialize components
     */
    protected abstract fun initContent(
        contentLayer: FrameLayout,
        savedInstanceState: Bundle?
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "$this onCreate")
        super.onCreate(savedInstanceState)
        // The root layout must be set before any findViewById below, since all the containers and
        // stubs come from it.
        setContentView(R.layout.activity_root_layout)
        StatusBarHelper.setStatusBarColor(this, statusBarColor)
        StatusBarHelper.setLightStatusBar(this)
        mUiHandler = Handler(Looper.getMainLooper())
        rootLayout = findViewById(R.id.rl_activity_root)
        popupContainer = findViewById(R.id.fl_popup_windows_container)
        centerTipStub = findViewById(R.id.vs_activity_common_center_tip)
        // The stub must have FrameLayout params; its top margin grows by the status bar height so
        // the tip sits below the bar.
        val cParams = centerTipStub.layoutParams as FrameLayout.LayoutParams
        cParams.topMargin += StatusBarHelper.getStatusBarHeight(this)
        centerTipStub.layoutParams = cParams
        centerTipNewStub = findViewById(R.id.vs_activity_common_center_tip_new)
        val layoutId = contentLayout
        val container = findViewById<FrameLayout>(R.id.fl_content_container)
        // A content layout of 0 skips inflation, leaving initContent to fill the container itself.
        if (layoutId != 0) {
            LayoutInflater.from(this).inflate(layoutId, container)
        }
        // Runs before forceOfflineFilter is assigned, so a subclass reading that lateinit property
        // inside initContent would throw.
        initContent(container, savedInstanceState)
        // Restores only when the key was saved, that is when statusBarShown was non-null at save
        // time; otherwise it stays null and the window flags are left alone.
        if (savedInstanceState != null && savedInstanceState["status_bar_showed"] != null) {
            statusBarShown = savedInstanceState.getBoolean("status_bar_showed", true)
            if (statusBarShown == true) {
                showStatusBar()
            } else {
                // The reverse of showStatusBar: fullscreen is set and force-not-fullscreen is
                // cleared.
                statusBarShown = false
                val window = window
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }
        forceOfflineFilter = IntentFilter(
            "com.sollanor.fuport.action.force_offline"
        )
        // Applied last, from an overridable hook.
        rootLayout.fitsSystemWindows = shouldFitSystemWindows()
    }

    /**
     * The overridden should return value for fit window
     *
     * @return true if need to fit window, otherwise false
     */
    protected open fun shouldFitSystemWindows(): Boolean {
        // By default, true on API 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun onPause() {
        super.onPause()
        Logger.i(TAG, "$this onPause")
        resumed = false

        // remove offline listener
        if (shouldListenOffline()) {
            // Must match the check in onResume, so the hook should return the same value at pause
            // as at resume or the add and remove calls won't pair up.
            FuCore.instance.stats.removeCallback(offlineMessageListener)
        }
        val curTime = System.currentTimeMillis()
        // Adds the time since the last onResume; resumed at 1000 ms and paused at 4500 ms adds
        // 3500.
        totalVisibleTime += curTime - mStartTime
    }

    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "$this onResume")
        // Set before rerun so that any runWhenResumed call made while queued tasks run executes at
        // once instead of queueing again.
        resumed = true
        runnableQueue.rerun()
        if (shouldListenOffline()) {
            FuCore.instance.stats.addCallback(offlineMessageListener)
            FuCore.instance.stats.tryStartShow()
        }
        // Start of the span that onPause adds to totalVisibleTime.
        mStartTime = System.currentTimeMillis()
    }

    /**
     * If on resumed, run immediately otherwise add to task queue.
     */
    private fun runWhenResumed(runnable: Runnable) {
        if (resumed.not()) {
            runnableQueue.addRunnable(runnable)
        } else {
            runnable.run()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when the state is known, which is what the null check in onCreate relies on.
        if (statusBarShown != null) {
            outState.putBoolean("status_bar_showed", statusBarShown!!)
        }
        // Marks the activity as not resumed so fragment commits after state saving are queued
        // instead.
        resumed = false
    }

    /**
     * should decide auto remove listen when pause
     */
    protected open fun shouldListenOffline(): Boolean {
        return true
    }

    /**
     * show queue tips on the view header
     */
    fun showQueueTip(
        message: String, duration: Int, key: Int, type: Int
    ) {
        // The tip view is created on the first tip, added to the popup container and reused after
        // that; its margins are fixed from statusBarShown at creation, so later status bar changes
        // don't move it.
        val view = queueTipsView ?: TipsViewFactory.create(this, statusBarShown).also {
            popupContainer.addView(it)
            queueTipsView = it
        }
        val cancel = false
        view.addTip(message, duration, key, type, cancel)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only back key events are swallowed, and only while backEnabled is false; a null event
        // goes to super.
        return if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && !backEnabled) {
            true
        } else super.dispatchKeyEvent(event)
    }

    /**
     * A subclass override must return a color resource id; onCreate passes it to StatusBarHelper.
     */
    @get:ColorRes
    protected open val statusBarColor: Int
        get() = R.color.status_bar_color

    override fun attachBaseContext(newBase: Context) {
        // The locale is applied to the base context before the activity resolves any resources.
        super.attachBaseContext(LocaleUtil.applyLocale(newBase))
    }

    companion object {
        private const val TAG = "BaseActivity"

        /**
         * Show status bar when called.
         *
         * @param baseGalleryActivity
         */
        @JvmStatic
        fun showStatusBarOf(baseGalleryActivity: BaseGalleryActivity?) {
            // Gives outside callers, including Java through JvmStatic, a null-tolerant way to
            // reach the private showStatusBar.
            if (baseGalleryActivity != null) {
                baseGalleryActivity.showStatusBar()
            }
        }
    }
}
