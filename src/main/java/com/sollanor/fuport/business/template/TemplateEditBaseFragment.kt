/*
 * Base screen for editing a template: it reads the effect id and phone orientation from its
 * arguments, places the top bar below the status bar, and shows a login board or a publish board
 * depending on login state. Both boards are inflated from ViewStubs the first time they are
 * needed. refreshBoards picks between them again whenever the view is ready or the page becomes
 * visible. On the publish board, the user chooses public or friends-only. Post and save clicks go
 * through runWithStoragePermission, which calls the subclass's openPostPage or saveToStory
 * directly when storage write is granted, or through StoragePermissionCallback after a request.
 */
package com.sollanor.fuport.business.template

import com.sollanor.fuport.business.decorate.DouyinShareHelper

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.maya_faceu_android.record.control.ControlProvider
import com.android.maya_faceu_android.service_login.ILoginDependService
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.editor.EditorListener
import com.sollanor.fuport.editor.panel.music.ChooseMusicPanel
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity
import com.sollanor.fuport.uimodule.activity.DecorateFragment
import com.sollanor.fuport.uimodule.activity.UiFragment
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.dpToPx
import com.lm.components.permission.callback.PermissionCallback
import com.lm.components.permission.PermissionChecker
import com.lm.components.permission.PermissionRequest
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.ScreenUtils
import com.lm.components.utils.StatusBarDarkMode
import com.lm.share.ShareFlags
import my.maya.android.sdk.service_seek.ServiceLocator

/**
 * Fragment for template post Module
 */
abstract class TemplateEditBaseFragment : DecorateFragment(), View.OnClickListener {
    companion object {
        /**
         * The number of characters, ending just before the last character of the login notice,
         * that showLoginBoard styles as a link.
         */
        private var noticeLinkLength = 8

        internal var sizeSmall = 51.dpToPx().toInt()
        internal var sizeLarge = 180.dpToPx().toInt()
        internal var sizeMedium = 56.dpToPx().toInt()
    }

    /**
     * Stays null unless a subclass sets it; refreshBoards reads its visibility before revealing
     * the publish board.
     */
    internal var musicPanel: ChooseMusicPanel? = null
    private var viewCache: HashMap<*, *>? = null
    /**
     * Null until showLoginBoard inflates it, so it marks the board as built. After inflation,
     * setting its visibility shows or hides the inflated board.
     */
    internal var loginBoardStub: ViewStub? = null
    private var loginLayout: RelativeLayout? = null
    private var loginNoticeText: TextView? = null
    internal var publishBoardStub: ViewStub? = null
    private var publicLayout: FrameLayout? = null
    private var publicCheck: CheckBox? = null
    private var friendsLayout: FrameLayout? = null
    private var friendsCheck: CheckBox? = null
    private var publishSaveLayout: RelativeLayout? = null
    private var publishMoreButton: ImageView? = null
    private var topBar: RelativeLayout? = null
    internal var cancelButton: ImageView? = null
    internal var musicButton: ImageView? = null
    var editorListener: EditorListener? = null
    /**
     * Starts at 0; onCreate overwrites it, leaving null only when both arguments and saved state
     * are absent.
     */
    internal var effectId: Long? = 0

    internal var phoneOrigDegrees: Int? = 0
    internal var phoneDirection: Int? = 0

    /** What the opener of a template page hands in: the capture time and the clip's range. */
    internal var fileTimestamp: Long? = null
    internal var clipStart: Int? = null
    internal var clipEnd: Int? = null
    internal var placeholderView: View? = null

    /** Publishing to Aweme (Douyin) is offered when the share settings allow it and the app is there. */
    protected val isSupportAweme: Boolean
        get() = activity?.let { DouyinShareHelper.shareToDouyin(it) } ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist, saved state is not read. Bundle getters return 0 for a missing
        // key, so absent values become 0, not null.
        if (arguments != null) {

            effectId = arguments?.getLong("effect_id")

            phoneOrigDegrees = arguments?.getInt("phoneOrigDegress")
            phoneDirection = arguments?.getInt("phoneDirection")
        } else {
            effectId = savedInstanceState?.getLong("effect_id")

            phoneOrigDegrees = savedInstanceState?.getInt("phoneOrigDegress")
            phoneDirection = savedInstanceState?.getInt("phoneDirection")
        }

        ShareFlags.allowShare = true
    }

    /**
     * Builds the board for the current login state if needed and hides the other one. Because it
     * also runs on visibility, a login-state change while the page was hidden is picked up when it
     * shows again.
     */
    private fun refreshBoards(){
        if (UserInfo.isLogin()) {
            showPublishBoard(contentView)
            loginBoardStub?.visibility = View.GONE
            // This is true only for a non-null, hidden panel. With a null or visible panel, the
            // publish board's visibility is left unchanged.
            if (musicPanel?.isVisible == false) publishBoardStub?.visibility = View.VISIBLE
        } else {
            showLoginBoard(contentView)
            loginBoardStub?.visibility = View.VISIBLE
            publishBoardStub?.visibility = View.GONE
        }
    }

    /**
     * Runs once per view. After inflate the stub leaves the hierarchy, so this guard prevents a
     * failed second lookup and a second "show" report.
     */
    private fun showLoginBoard(root: View?) {
        if (loginBoardStub != null) return
        loginBoardStub = root?.findViewById(R.id.vs_login_board)
        loginBoardStub?.inflate()
        loginLayout = root?.findViewById(R.id.rl_login)
        loginLayout?.setOnClickListener(this)
        loginNoticeText = root?.findViewById(R.id.tv_login_notice)
        val notice = SpannableString(resources.getString(R.string.str_template_login_notice))
        // The span covers the noticeLinkLength characters before the last one. For a 30-character
        // notice it runs from index 21 up to 29, leaving the final character unstyled.
        notice.setSpan(UrlClickableSpan(), notice.length - 1 - noticeLinkLength, notice.length - 1, 0)
        notice.setSpan(ForegroundColorSpan(resources.getColor(R.color.app_color)), notice.length - 1 - noticeLinkLength, notice.length - 1, 0)
        loginNoticeText?.movementMethod = LinkMovementMethod.getInstance()
        loginNoticeText?.setText(notice, TextView.BufferType.SPANNABLE)
        loginNoticeText?.isSelected = true
        ReportTracker.reportLoginGuide("show")
    }

    /**
     * Builds the publish board once, routes its clicks to onClick and starts with public selected
     * and friends cleared.
     */
    private fun showPublishBoard(root: View?) {
        if (publishBoardStub != null) return
        publishBoardStub = root?.findViewById<ViewStub>(R.id.vs_publish_board)
        publishBoardStub?.inflate()
        publishSaveLayout = root?.findViewById(R.id.rl_publish_save)
        publishSaveLayout?.setOnClickListener(this)
        publicLayout = root?.findViewById(R.id.fl_public)
        publicLayout?.setOnClickListener(this)
        publicCheck = root?.findViewById(R.id.iv_public_picked)
        friendsLayout = root?.findViewById(R.id.fl_friends)
        friendsLayout?.setOnClickListener(this)
        friendsCheck = root?.findViewById(R.id.iv_friends_picked)
        publishMoreButton = root?.findViewById(R.id.btn_publish_more)
        publishMoreButton?.setOnClickListener(this)

        setPublishSelected(1, true)
        setPublishSelected(2, false)

    }

    /**
     * Shared by the cancel button and back press. Logged-out users also get a cancel report before
     * the page finishes.
     */
    private fun onFinish() {
        ReportTracker.reportEditPageClick("return", getPublishScope())
        // login report cancel
        if (!UserInfo.isLogin()) ReportTracker.reportLoginGuide("cancel")
        finishOnMainThread(false)
    }

    /**
     * Before the publish board exists, publicLayout is null, so the scope reads "only_friend".
     */
    protected fun getPublishScope(): String {
        return if (isPublicChecked()) "public" else "only_friend"
    }

    final override fun onBackPressed2() = onFinish()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_template_cancel -> onFinish() // 取消按钮
            R.id.btn_template_music  -> { // 音乐按钮
                toggleMusic()
                ReportTracker.reportEditPageClick("music", getPublishScope())
            }
            R.id.rl_login -> { // 登录
                ServiceLocator.getService(ILoginDependService::class.java)
                FuCore.getContext()
                ILoginDependService.LoginMode.TouristFunctionLogin.value
                ILoginDependService.LoginUtils.checkLoginFlags(12)
                ReportTracker.reportLoginGuide("login")
            }
            // fl_public and fl_friends behave as a two-option group: each click selects one and
            // clears the other.
            R.id.fl_public -> {
                setPublishSelected(1, true)
                setPublishSelected(2, false)
            }
            R.id.fl_friends -> {
                setPublishSelected(2, true)
                setPublishSelected(1, false)
            }
            // Both publish actions use the "story_send" scene, and their body runs only after
            // storage write is granted.
            R.id.btn_publish_more -> runWithStoragePermission("story_send", object : TemplateEditListener {
                override fun onActionAllowed() {
                    openPostPage()
                    ReportTracker.reportEditPageClick("more", getPublishScope())
                }
            })
            R.id.rl_publish_save -> runWithStoragePermission("story_send", object : TemplateEditListener {
                override fun onActionAllowed() {
                    saveToStory()
                    ReportTracker.reportEditPageClick("save_and_post", getPublishScope())
                    ServiceLocator.getService(ControlProvider::class.java)?.apply {
                        getControl().reset()
                    }
                }

            })
        }
    }

    /**
     * Calls the listener immediately when storage write is already granted. Otherwise it starts a
     * request whose result reaches StoragePermissionCallback, and a rationale request opens
     * PermissionGuideActivity instead.
     */
    private fun runWithStoragePermission(action: String, listener: TemplateEditListener) {

        if (!PermissionChecker.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionChecker.requestPermission(PermissionRequest.ofSingle(action, "android.permission.WRITE_EXTERNAL_STORAGE")
                    .setActivity(activity)
                    .setRationaleListener(object : PermissionCallback {
                        override fun requestPermissions(permission: ArrayList<String>, request: PermissionRequest) {
                            Logger.d("FragTemplateEditBase", "onShowNoPermissionGuide ")

                            var activity = activity
                            // The callback can arrive after the fragment is detached; with no
                            // activity to launch from, the guide is skipped.
                            if (!isAdded || activity == null) return
                            val intent = Intent(activity, PermissionGuideActivity::class.java)
                            intent.putStringArrayListExtra("permission_guide_permissions", permission)
                            intent.putExtra("permission_enter_from", request.scene)
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            // Started from the activity with request code 14, so the result is
                            // delivered to the activity, not to this fragment.
                            activity?.startActivityForResult(intent, 14)
                        }
                    }), StoragePermissionCallback(listener))
        } else {
            listener.onActionAllowed()
        }
    }

    protected fun isPublicChecked() = publicLayout?.isSelected == true

    /**
     * Type 1 is public and 2 is friends; any other value is ignored. The layout and checkbox are
     * set together because isPublicChecked reads the layout's selected state.
     */
    private fun setPublishSelected(type: Int, selected: Boolean) {
        when (type) {
            1 -> {
                publicLayout?.isSelected = selected
                publicCheck?.isChecked = selected
            }
            2 -> {
                friendsLayout?.isSelected = selected
                friendsCheck?.isChecked = selected
            }
            else -> {
            }
        }
    }

    /**
     * The action to run once storage permission is confirmed, whether immediately or after the
     * request.
     */
    internal interface TemplateEditListener {
        fun onActionAllowed()
    }

    final override fun getBackgroundColor(): Int = R.color.transparent

    /**
     * The page goes full screen, which is why onViewReady pushes the top bar down by the status
     * bar height.
     */
    override fun onFragmentVisible() {
        DeviceUtils.setFullScreen(activity)
        StatusBarDarkMode.setLightStatusBar(activity)
        super.onFragmentVisible()
        refreshBoards()

    }

    override fun onFragmentInvisible(previousFragment: UiFragment?, finishing: Boolean) {
        super.onFragmentInvisible(previousFragment, finishing)
    }

    override fun onViewReady(root: View?, savedInstanceState: Bundle?) {
        topBar = root?.findViewById(R.id.top_bar)
        (topBar?.layoutParams as RelativeLayout.LayoutParams).topMargin += DeviceUtils.getStatusBarHeight(context)
        // Assigning the params back makes the bar lay out again with its raised top margin.
        topBar?.layoutParams = topBar?.layoutParams
        cancelButton = root?.findViewById(R.id.btn_template_cancel)
        musicButton = root?.findViewById(R.id.btn_template_music)
        cancelButton?.setOnClickListener(this)
        musicButton?.setOnClickListener(this)
        refreshBoards()
    }

    protected open fun toggleMusic() {

    }

    /** A short tip in the middle of the page. */
    protected fun showToast(msg: String) = showTip(msg, 0, 2000, android.view.Gravity.CENTER)

    protected abstract fun openPostPage()

    protected abstract fun saveToStory()

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
