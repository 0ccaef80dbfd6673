/*
 * Hosts a web page inside a WebView and connects it to native features through a URL-scheme
 * message bridge, a bottom menu that serves the page's file chooser, and a reload view for failed
 * loads. onCreate resolves the page URL from a deep-link URI into an intent extra, and initContent
 * reads that extra, builds the WebView and loads the page. Bridge messages reach
 * shouldOverrideUrlLoading, which decodes them and runs tasks held by the shared
 * WebJsShareManager. File uploads pass through shared state in order: onShowFileChooser stores the
 * callback and opens the menu, the menu starts the camera or album, and onActivityResult or
 * cancelPendingChooser answers the callback. The loadFailed flag is shared by the WebViewClient
 * error callbacks, onPageFinished and onReloadAction.
 */
package com.sollanor.fuport.business.web.webjs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.content.FileProvider

import com.sollanor.fuport.business.web.webjs.bridge.BridgeBizHelper
import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import com.sollanor.fuport.business.web.webjs.tasks.BaseTask
import com.sollanor.fuport.business.web.webjs.tasks.DeepLinkTask
import com.sollanor.fuport.business.web.webjs.tasks.DownloadAppTask
import com.sollanor.fuport.business.web.webjs.tasks.FeedbackLogUploadTask
import com.sollanor.fuport.business.web.webjs.tasks.FeedbackTask
import com.sollanor.fuport.business.web.webjs.tasks.GetBannerMediaTask
import com.sollanor.fuport.business.web.webjs.tasks.IsAppInstalledTask
import com.sollanor.fuport.business.web.webjs.tasks.LaunchAppTask
import com.sollanor.fuport.business.web.webjs.tasks.OpenUrlTask
import com.sollanor.fuport.business.web.webjs.tasks.SavePicTask
import com.sollanor.fuport.business.web.webjs.tasks.ShareParser
import com.sollanor.fuport.business.web.webjs.tasks.JsShareTask
import com.sollanor.fuport.business.web.webjs.widget.MenuChooseLayout
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.appstate.UserInfo
import com.sollanor.fuport.common.events.ShareOptionEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.core.deeplink.DeeplinkHelper
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.facade.R
import com.bytedance.common.utility.StringUtils
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.Md5Utils
import com.lm.share.ShareInitializer

import java.io.File
import java.io.IOException
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
 * Is a combination dress of webview, toutiao js-bridge, java share layout
 */
class WebJSActivity : WebShareActivity() {
    /**
     * Created in initContent only after a non-empty URL is resolved, so it stays null when the
     * activity finishes early; most uses go through ?. for that reason.
     */
    private var webView: WebView? = null
    private var jsWebViewContainer: FrameLayout? = null
    /**
     * The bottom menu shown as the page's file chooser; its listener is attached in bindListeners.
     */
    var menuChooseLayout: MenuChooseLayout? = null
    /**
     * Measured height of the menu, captured once by globalLayoutListener and passed to
     * animateBottomSheet; it is 0 until the first layout with a non-zero height.
     */
    var menuHeight: Int = 0
    //5.0 upload pictures
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    //PhotoPath in the temporary directory
    private var photoPath: String? = null
    //Upload Pictures
    private var uploadMessage: ValueCallback<Uri>? = null

    /**
     * Set only when the main page URL itself fails to load, and cleared by onReloadAction;
     * onPageFinished reads it to choose between the page and the reload view.
     */
    var loadFailed = false

    /**
     * Resolves the page URL before super.onCreate and stores it under EXTRA_ARG_PAGE_URL, where
     * initContent reads it. A URI with host "web" or "jumptobrowser" gives a candidate URL; any
     * other host gives null and ends in finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.extras != null) {
            val uri = intent.getParcelableExtra<Uri>("uri_cmd_full")
            if (uri != null) {
                // Each known host has its own prefix, which DeeplinkHelper.stripPrefix uses to
                // derive the page URL from the URI.
                var getData = when (uri.host) {

                    "web" -> {
                        DeeplinkHelper.stripPrefix(uri, "faceuoverseas://web?url=")
                    }
                    "jumptobrowser" -> {
                        DeeplinkHelper.stripPrefix(uri, "faceuoverseas://jumptobrowser?url=")
                    }
                    else -> {
                        null
                    }
                }
                // The literal value "config" replaces the URL with a stored setting (empty by
                // default), and that stored value skips the trust check; every other value must
                // pass BridgeBizHelper.isTrustedUrl or it is dropped.
                if ("config" == getData) {
                    getData = SettingsStore.getInstance().getString(20195, "")
                } else if (!BridgeBizHelper.isTrustedUrl(getData)) {
                    getData = null
                }
                // finish only marks the activity as finishing; execution still reaches
                // super.onCreate, so initContent checks for an empty URL and for isFinishing
                // again.
                if (TextUtils.isEmpty(getData)) {
                    finish()
                } else {
                    intent.putExtra(EXTRA_ARG_PAGE_URL, getData)
                }
            }
        }

        // Runs before super.onCreate so the window format and share setup are in place before the
        // base class builds its content.
        window.setFormat(PixelFormat.TRANSLUCENT)
        ShareInitializer.init(applicationContext)
        super.onCreate(savedInstanceState)
    }

    /**
     * Looks up the menu and the WebView container before calling super, then builds the WebView
     * only if a URL exists and the activity is not already finishing.
     */
    override fun initContent(parent: FrameLayout, savedInstanceState: Bundle?) {
        menuChooseLayout = findViewById<MenuChooseLayout>(R.id.menu_choose_container)
        jsWebViewContainer = findViewById<FrameLayout>(R.id.js_webview_container)
        super.initContent(parent, savedInstanceState)

        mTargetUrl = intent.getStringExtra(EXTRA_ARG_PAGE_URL)
        if (TextUtils.isEmpty(mTargetUrl)) {
            finish()
            return
        }

        // Covers an intent that already carried EXTRA_ARG_PAGE_URL but whose deep-link URI was
        // rejected in onCreate: the extra is non-empty, yet finish was already called, so no
        // WebView is built.
        if(isFinishing) return

        webView =
                WebView(this@WebJSActivity).apply {
                    this.settings.apply {
                        // JavaScript is required for the bridge; multiple-window support, DOM
                        // storage, database and file access are switched on as well.
                        javaScriptEnabled = true
                        loadsImagesAutomatically = true
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        saveFormData = true
                        savePassword = true
                        setSupportZoom(true)
                        setSupportMultipleWindows(true)
                        setAppCacheEnabled(true)
                        databaseEnabled = true
                        domStorageEnabled = true
                        allowFileAccess = true

                        layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                        displayZoomControls = false
                    }
                    this.apply {
                        isLongClickable = true
                        isScrollbarFadingEnabled = true
                        scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                        isDrawingCacheEnabled = true
                        webChromeClient = WebChromeClientImpl()
                        this.webViewClient = this@WebJSActivity.webViewClient
                        // Appends a fixed token to the WebView's default user agent, which stays
                        // in place as the prefix.
                        settings.userAgentString = settings.userAgentString + " FaceU-OS/5.5.4"
                    }
                    //还原UID
                    if (!TextUtils.isEmpty(mTargetUrl)
                            && mTargetUrl!!.indexOf("__UID__") > 0) {
                        val userid = UserInfo.getUserId().toString()
                        if (!TextUtils.isEmpty(userid)) {
                            mTargetUrl = mTargetUrl!!.replace("__UID__", Md5Utils.md5(userid))
                        } else {
                            mTargetUrl = mTargetUrl!!.replace("__UID__", "null")
                        }
                        Logger.d(TAG, "final mTargetUrl = " + mTargetUrl)
                    }

                    // Page downloads are handed to an external ACTION_VIEW intent by
                    // downloadListener, not saved in-app.
                    this.setDownloadListener(downloadListener)
                    this.loadUrl(mTargetUrl)


                }

        // Adds the WebView to the container, then points the inherited callback invoker at this
        // WebView so bridge replies reach it.
        jsWebViewContainer?.addView(webView)
        jsCallbackInvoker.targetType = WebJsCallbackInvoker.TYPE_SECOND
        jsCallbackInvoker.secondWebView = webView

    }

    /**
     * Attaches the menu's choice listener and a one-shot layout listener that records the menu
     * height for its slide animation.
     */
    override fun bindListeners() {
        super.bindListeners()

        menuChooseLayout?.setListener(menuListener)
        menuChooseLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }


    /**
     * Steps back through the WebView's history first and closes the activity only when no history
     * is left.
     */
    override fun onBackAction() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            if (isTaskRoot) {
                finish()
            } else {
                finish()
            }
        }
    }

    /**
     * Shows the page and the reload view exclusively, one or the other. webView!! needs the
     * WebView to exist, which holds for calls made from its client callbacks.
     */
    override fun setReloadingVisible(isVisible: Boolean) {
        super.setReloadingVisible(isVisible)
        webView!!.visibility = if (!isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Reloads and clears the failure flag at once; if the main URL fails again, onReceivedError
     * sets the flag and onPageFinished shows the reload view again.
     */
    override fun onReloadAction() {
        webView?.apply {
            reload()
            loadFailed = false
            setReloadingVisible(false)
        }
    }

    /**
     * Taps on the fade overlay are ignored during an animation; otherwise they close the menu,
     * which also answers any pending chooser with null, or close the share layout.
     */
    override fun createFadeClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isAnimating) return
                when {
                    isMenuShowing() -> {
                        toggleMenuAnimation(false)
                        cancelPendingChooser()
                    }
                    isShareLayoutShowing() ->
                        showShareLayout(false)
                }
            }
        }
    }


    /**
     * With the menu open, back closes it and answers the pending file chooser with null; otherwise
     * the base class handles back.
     */
    override fun onBackPressed() {
        when {
            isMenuShowing() -> {
                toggleMenuAnimation(false)
                cancelPendingChooser()//确保打开的时候领取消file-chooser
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Each time the share layout opens, a stats event is reported with the current page URL.
     */
    override fun showShareLayout(show: Boolean) {
        super.showShareLayout(show)
        if (show) {
            val map = HashMap<String, String?>(1).apply {
                put("url", mTargetUrl)
            }
            StatsReporter.reportEvent("enter_h5_share_page", map)
        }
    }


    fun isMenuShowing(): Boolean {
        return menuChooseLayout != null && menuChooseLayout!!.getVisibility() == View.VISIBLE
    }

    /**
     * Needs menuChooseLayout to be non-null; the slide distance comes from menuHeight.
     */
    private fun toggleMenuAnimation(show: Boolean) {
        animateBottomSheet(show,menuHeight,menuChooseLayout!!)
    }

    /**
     * A download started by the page opens its URL in an external viewer through ACTION_VIEW;
     * empty URLs are ignored.
     */
    private val downloadListener: DownloadListener =
            DownloadListener { url, _, _, _, _ ->
                if (TextUtils.isEmpty(url)) return@DownloadListener
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

    /**
     * Routes WebView navigation into three outcomes: load in place, run the message bridge, or
     * hand the URL to another app. It also tracks main-page load failures.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {


        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted")
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            Logger.d(TAG, "onReceivedSslError")
        }

        // onPageFinished also fires after a failed load, so the flag, not this callback, decides
        // whether the reload view is shown.
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Logger.d(TAG, "onPageFinished url = %s", url)
            if (loadFailed) {
                setReloadingVisible(true)
            } else {
                setReloadingVisible(false)
            }
        }

        // Only an error for exactly mTargetUrl marks the page as failed; a failing image or script
        // at another URL leaves the flag unchanged.
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.getUrl().toString() == mTargetUrl) {
                    loadFailed = true
                    setReloadingVisible(true)
                }
            }
        }

        // HTTP error statuses follow the same rule as onReceivedError: only a response for
        // mTargetUrl itself counts.
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.getUrl().toString() == mTargetUrl) {
                    loadFailed = true
                    setReloadingVisible(true)
                }
            }
        }

        // Returns true on every path, so the WebView never does its own navigation; each URL is
        // reloaded by hand, run through the bridge, or sent out.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("https://")
                    || url.startsWith("http://")
                    || url.startsWith("wss://")) {
                // http, https and wss URLs load in this WebView unless they point to an app store
                // listing; those fall through to the external intent at the end.
                val isGoogleMarket = !TextUtils.isEmpty(url) && (url.contains("https://play.google.com/store/apps/details") || url.contains("market://details"))
                if (!isGoogleMarket) {
                    view.loadUrl(url)
                    return true
                }
            } else if (url.startsWith("bytedance://")) {
                // The bridge scheme carries two hosts: "dispatch_message" asks the page script to
                // flush its message queue, and "private" brings back the queued messages.
                val uri = Uri.parse(url)
                val authority = uri.host
                if ("dispatch_message" == authority) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript exists from KitKat; older versions run the same call
                        // through a javascript: URL.
                        view.evaluateJavascript("javascript:ToutiaoJSBridge._fetchQueue()", null)
                    } else {
                        view.loadUrl("javascript:ToutiaoJSBridge._fetchQueue()")
                    }
                }
                if ("private" == authority) {
                    // The scene is read from offset 30 up to the first '&' at or after it, and the
                    // rest after that '&' is Base64 text. For example, with '&' at index 45 the
                    // scene is characters 30 to 44 and the params start at 46. With no '&', the
                    // message is dropped.
                    val index = url.indexOf('&', 30)
                    if (index >= 0) {
                        val scene = url.substring(30, index)
                        val params = url.substring(index + 1)
                        if ("SCENE_FETCHQUEUE" == scene) {
                            if (!params.isNullOrEmpty()) {
                                try {
                                    // The decoded params form a JSON array of messages; each
                                    // message needs "__msg_type" and "func", while "params" and
                                    // "__callback_id" are optional.
                                    val array = JSONArray(String(Base64.decode(params, Base64.NO_WRAP)))
                                    for (i in 0 until array.length()) {
                                        val bridgeMsg = array.getJSONObject(i)
                                        val msg_type = bridgeMsg.getString("__msg_type")
                                        val func = bridgeMsg.optString("func")
                                        val jo = bridgeMsg.optJSONObject("params")
                                        val callbackId = bridgeMsg.optString("__callback_id", null)
                                        if (StringUtils.isEmpty(msg_type) || StringUtils.isEmpty(func)) {
                                            continue
                                        }

                                        var bridgeBizHelperTask: BaseTask? = null
                                        // A fresh call info per message carries the callback id,
                                        // stored in its url field, to the task that answers the
                                        // page.
                                        var bridgeCallInfo: BridgeCallInfo = BridgeCallInfo()
                                        bridgeCallInfo.url = callbackId
                                        val shareMgr = WebJsShareManager.Holder.instance
                                        when (func) {

                                            "LMSave" -> {
                                                //jo is theparameterobject of the specific function
                                                bridgeBizHelperTask = SavePicTask(
                                                    this@WebJSActivity
                                                    , shareMgr.listener
                                                )
                                            }
                                            "LMToggleMenuShare" -> {
                                                // The raw params are broadcast as a
                                                // ShareOptionEvent, and the "isShow" flag (false
                                                // when missing) is stored in
                                                // BridgeBizHelper.isShowing; no task is created.
                                                EventBus.Holder.instance.dispatch(ShareOptionEvent(jo.toString()))
                                                try {
                                                    val jsonObject = JSONObject(jo.toString())
                                                    BridgeBizHelper.isShowing = jsonObject.optBoolean("isShow")
                                                } catch (e: JSONException) {
                                                }
                                            }
                                            "LMGetInfo" -> bridgeBizHelperTask = FeedbackTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            "downloadApp" -> bridgeBizHelperTask = DownloadAppTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            "LMMenuShare" -> ShareParser.Holder.INSTANCE.parse(jo.toString(), bridgeCallInfo)
                                            "launchApp" -> bridgeBizHelperTask = LaunchAppTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            "LMReportLog" -> bridgeBizHelperTask = FeedbackLogUploadTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                            )
                                            "LMGetBannerMedia" -> bridgeBizHelperTask = GetBannerMediaTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            "LMCamera" -> {
                                                if (func == "LMCamera") {
                                                    // ignore
                                                }
                                            }

                                            "isAppInstalled" -> bridgeBizHelperTask = IsAppInstalledTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            "LMShare" -> bridgeBizHelperTask = JsShareTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            "LMJumpToDeepLink" -> bridgeBizHelperTask = DeepLinkTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                     ) as BaseTask?
                                            "LMJumpToBrowser" -> bridgeBizHelperTask = OpenUrlTask(
                                                this@WebJSActivity
                                                , shareMgr.listener
                                                , bridgeCallInfo
                                            )
                                            else -> {
                                            }
                                        }
                                        // A new task receives the raw params and runs only if the
                                        // manager's current task does not report it as a
                                        // duplicate; a task that runs becomes the current task and
                                        // is added to the manager's list.
                                        if (bridgeBizHelperTask != null) {
                                            bridgeBizHelperTask.parseParams2(jo.toString())
                                            val currentTask: BaseTask? = shareMgr.currentTask
                                            val isDuplicate: Boolean = currentTask?.isDuplicate(bridgeBizHelperTask) ?: false
                                            if (!isDuplicate) {
                                                shareMgr.currentTask = bridgeBizHelperTask
                                                shareMgr.addTask(shareMgr.currentTask)
                                                shareMgr.currentTask?.execute()
                                            }
                                        }
                                    }
                                } catch (jse: JSONException) {
                                } catch (e: Exception) {
                                }

                            }
                        }
                    }
                }
                return true
            }
            // Any other scheme goes to an external app with NEW_TASK and SINGLE_TOP; if no app can
            // handle it, the exception is caught and the URL is dropped.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (e: Exception) {
            }

            return true
        }
    }


    /**
     * Each choice hides the menu. onCancel also answers the pending chooser with null, while album
     * and camera keep the callback until onActivityResult answers it.
     */
    private val menuListener: MenuChooseLayout.MenuChooseListener = object : MenuChooseLayout.MenuChooseListener {
        override fun onCancel() {
            toggleMenuAnimation(false)
            cancelPendingChooser()
        }

        override fun onAlbumChoose() {
            // GET_CONTENT limited to image types; the picked content URI comes back in the result
            // intent and is used under REQUEST_CODE_ALBUM.
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.type = "image/*"
            startActivityForResult(Intent.createChooser(i, null), REQUEST_CODE_ALBUM)
            toggleMenuAnimation(false)
        }


        // The camera writes to a file named by createImageFile, whose path is kept in photoPath;
        // onActivityResult rebuilds the URI from that path because the result intent does not
        // carry it.
        override fun onTakePhoto() { //启动相机程序
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (captureIntent.resolveActivity(packageManager) != null) {
                var photoURI: Uri? = null
                try {
                    var imageFile: File? = null
                    imageFile = createImageFile()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoURI = FileProvider.getUriForFile(FuCore.mContext, "com.elrivik.sweetface.provider", imageFile!!)
                    } else {
                        photoURI = Uri.fromFile(imageFile)
                    }
                } catch (ex: IOException) {
                }

                // The camera app gets read permission on the content URI it is asked to write to
                // through EXTRA_OUTPUT.
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(captureIntent, REQUEST_CODE_TAKE_PHOTO)
            }
            toggleMenuAnimation(false)
        }
    }


    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Layout can run before the menu has a size, so the height is taken only once it is
            // non-zero. The listener then removes itself, which needs Jelly Bean or later; on
            // older versions it keeps running and updates the height.
            if (menuChooseLayout!!.getHeight() > 0) {
                menuHeight = menuChooseLayout!!.getHeight()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuChooseLayout!!.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

    /**
     * Connects the page's file chooser to the bottom menu and keeps the progress bar, close button
     * and title in step with the page.
     */
    inner class WebChromeClientImpl: WebChromeClient() {

        //新加入5.0以上的hook函数

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {

            // Returning true tells the WebView that this code will answer the callback; it is
            // answered later by onActivityResult or cancelPendingChooser.
            this@WebJSActivity.filePathCallback = filePathCallback
            toggleMenuAnimation(true)
            return true
        }


        /**
         * The bar hides at 100 and otherwise shows the current percent. The close button is
         * visible only while the WebView has history to go back to.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                headProgressBar?.visibility = View.GONE
            } else {
                if (View.GONE == headProgressBar?.getVisibility()) {
                    headProgressBar?.visibility = View.VISIBLE
                }

                headProgressBar?.setProgress(newProgress)
            }

            setCloseButtonVisible(view.canGoBack())
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            titleView.text = title
        }
    }

    /**
     * Answers the pending chooser from the camera or album result; any other request code is
     * passed to super only. A result that is not RESULT_OK answers with null through
     * cancelPendingChooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val shareMgr = WebJsShareManager.Holder.instance
        for (task in shareMgr.tasks) {
        }
        if (requestCode == REQUEST_CODE_TAKE_PHOTO || requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode != Activity.RESULT_OK) {
                cancelPendingChooser()
                return
            }

            if (uploadMessage == null && filePathCallback == null) {
                return
            }
            var result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            if (filePathCallback != null) {
                if (filePathCallback != null) {
                    var result2: Uri? = null

                    // For the camera the URI comes from photoPath, since the image was written to
                    // that file; for the album it is the content URI in the result intent.
                    if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                        val imageFile = File(photoPath)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            result2 = FileProvider.getUriForFile(FuCore.mContext, "com.elrivik.sweetface.provider", imageFile)
                        } else {
                            result2 = Uri.fromFile(imageFile)
                        }
                    } else if (requestCode == REQUEST_CODE_ALBUM) {
                        result2 = data!!.data
                    }

                    @Suppress("UNCHECKED_CAST")
                    filePathCallback!!.onReceiveValue(arrayOf(result2) as Array<Uri>)
                    filePathCallback = null
                }
                return

            }

            // The single-URI callback takes this path only when no array callback is pending; for
            // the album it gets the URI read from the result intent.
            if (uploadMessage != null) {
                if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                    val imageFile = File(photoPath)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = FileProvider.getUriForFile(FuCore.mContext, "com.elrivik.sweetface.provider", imageFile)
                    } else {
                        result = Uri.fromFile(imageFile)
                    }
                }

                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }


    /**
     * Answers whichever callback is pending with null and clears it, so a later chooser request
     * starts clean; at most one callback is answered per call.
     */
    fun cancelPendingChooser() {
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(null)
            filePathCallback = null
        } else if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }

    /**
     * Returns a path TMP_DIR/<current millis>.jpg and records it in photoPath for
     * onActivityResult; the file itself is not created here. It returns null if the temp directory
     * cannot be made.
     */
    @Throws(IOException::class)
    fun createImageFile(): File? {
        val tmpDir = File(Constants.TMP_DIR)
        if (!tmpDir.exists()) {
            if (!tmpDir.mkdirs()) {
                Logger.e(TAG, "mkdirs error")
                return null
            }
        }
        val imageFilePath = Constants.TMP_DIR + "/" + System.currentTimeMillis() + ".jpg"
        val imageFile = File(imageFilePath)
        photoPath = imageFile.absolutePath
        return imageFile
    }

    /**
     * Detaches the WebView from its container and stops it before destroy, all before
     * super.onDestroy.
     */
    override fun onDestroy() {
        webView?.apply {
            this.parent?.apply {
                (this as ViewGroup).removeAllViews()
            }
            stopLoading()
            settings.javaScriptEnabled = false
            clearView()
            removeAllViews()
            destroy()
        }

        super.onDestroy()
    }

    companion object {
        val TAG = "WebJSActivity"
        val EXTRA_ARG_PAGE_URL = "web_js_activity_arg_page_url"
        /**
         * The two request codes are how onActivityResult tells a camera result from an album
         * result.
         */
        private val REQUEST_CODE_TAKE_PHOTO = 12
        private val REQUEST_CODE_ALBUM = 11

    }
}
