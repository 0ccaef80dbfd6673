/*
 * Hosts the gallery decorate screen: onCreate resolves the file path and EditData from the intent
 * or saved state, sets up the window and starts banner and fullscreen ads, and onStart adds a
 * video or picture decorate fragment chosen by the path's .mp4 suffix. The companion keeps a
 * static reference to the latest instance and a weak reference to a DecorateHelper, which
 * CallbackProxy wraps so calls do nothing once the helper is collected. Key events reach the
 * fragment first, and onDestroy resets shared publisher labels and, when finishing, clears input
 * method references to this activity by reflection.
 */
package com.sollanor.fuport.decorate

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.decorate.data.FaceuPublisherData
import com.sollanor.fuport.decorate.leak.ActivityLeakUtil
import com.sollanor.fuport.decorate.leak.SamsungLeakFixer
import com.sollanor.fuport.decorate.publish.DecorateHelper
import com.sollanor.fuport.decorate.report.DecoratePageReportUtils
import com.sollanor.fuport.editor.panel.a.EditData
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService
import com.sollanor.fuport.libdecorate.R as DecorateR
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.DeviceUtils
import com.lm.components.utils.StatusBarDarkMode
import com.lm.components.utils.DeviceInfo.DeviceInfoUtils
import com.lm.share.ShareReportInfo
import com.elrivik.sweetface.R
import com.termino.oversea.generifys.AdCheck
import com.termino.oversea.generifys.AdConfig
import com.termino.oversea.generifys.AdState
import com.termino.oversea.generifys.FullscreenAds
import java.lang.ref.WeakReference

open class ActivityDecorateGalleryBase : FragmentActivity() {
    companion object {
        private const val KEY_FILE_PATH = "file_path"
        private const val KEY_EDIT_DATA = "edit_data"
        /**
         * Set in onCreate to the most recently created instance and not cleared in onDestroy, so
         * it can point at a destroyed activity.
         */
        @JvmField
        var mainActivity: ActivityDecorateGalleryBase? = null

        @JvmStatic
        fun getthisActivity(): Activity? {
            return mainActivity
        }

        private const val TAG = "ActivityDecorateGallery"
        /**
         * Held weakly so this static does not keep the helper alive; it must be set before
         * onCreate for the proxy to see it.
         */
        private var decorateCallbackRef: WeakReference<DecorateHelper>? = null

        @Suppress("unused")
        @JvmStatic
        fun setCallbackRef(callback: DecorateHelper) {
            decorateCallbackRef = WeakReference(callback)
        }

        /**
         * Matches only a lowercase-insensitive ".mp4" ending; a null path throws because of the !!
         * assertion.
         */
        private fun isVideoPath(path: String?): Boolean {
            return path!!.lowercase().endsWith(".mp4")
        }

    }

    /**
     * Each method forwards to the helper if it is still reachable; otherwise startPublish and
     * cancel do nothing, and publish only logs.
     */
    inner class CallbackProxy(reference: WeakReference<DecorateHelper>?) : DecorateHelper {
        /**
         * A null reference is replaced by an empty WeakReference, so ref.get() simply returns null
         * later.
         */
        var ref: WeakReference<DecorateHelper> = reference ?: WeakReference(null)

        override fun startPublish(activity: FragmentActivity) {
            ref.get()?.startPublish(activity)
        }

        override fun publish(params: FaceuPublisherData, value: Long, mode: Int) {
            ref.get()?.let {
                it.publish(params, value, mode)
                return
            }
            Logger.i(TAG, "IDecorateCallback ref is empty!!!")
        }

        override fun cancel() {
            ref.get()?.cancel()
        }
    }

    /**
     * filePath and editData are saved in onSaveInstanceState and restored in onCreate.
     */
    private var filePath: String? = ""
    private var fragment: DecorateBaseFragment? = null
    private var imFilePath: String? = null
    private var editData: EditData? = null
    private var callbackProxy: CallbackProxy? = null
    private var isEnabled = true

    /**
     * Adds a Facebook banner into the layout's banner_ads container; any exception during setup is
     * printed and the banner is skipped.
     */
    fun fbBanner(activity: Activity) {
        try {
            while (true) {
                // Bumps the shared AdState.callCount once per call before building the banner.
                val index = AdState.callCount
                AdState.callCount = index + 1
                if (index < 0) {
                    try {
                        AdCheck("")
                    } catch (e: Exception) {
                        continue
                    }
                }
                break
            }
            AdState.mark("setupBanner")
            val webView: LinearLayout = activity.findViewById<LinearLayout>(R.id.banner_ads)
            val adView = AdView(this, AdConfig.bannerID, AdSize.BANNER_HEIGHT_50)
            Log.d("", AdConfig.bannerID)
            webView.addView(adView)
            // The container is shown only in onAdLoaded; on error it keeps whatever visibility the
            // layout gave it.
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(object : AdListener {
                override fun onError(ad: Ad, adError: AdError) {}
                override fun onAdLoaded(ad: Ad) {
                    webView.visibility = View.VISIBLE
                }

                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }).build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The proxy is built before super.onCreate so the helper's startPublish runs first and the
        // proxy exists for onStart.
        callbackProxy = CallbackProxy(decorateCallbackRef)
        callbackProxy?.startPublish(this)

        // The compat theme is set before super.onCreate, which is needed for it to take effect on
        // the window.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setTheme(DecorateR.style.AppCompatGalleryTheme)
            Logger.i(TAG, "use compat theme")
        }
        Logger.i(TAG, "on create")
        super.onCreate(savedInstanceState)
        mainActivity = this

        setContentView(DecorateR.layout.activity_decorate_gallery_base)
        FuCore.getInstance().featureEnabled = true

        val intent = intent
        filePath = intent.getStringExtra(KEY_FILE_PATH)
        // Intent extras take precedence; saved state is used only when the extra is empty and
        // state exists.
        if (TextUtils.isEmpty(filePath) && savedInstanceState != null) {
            filePath = savedInstanceState.getString(KEY_FILE_PATH)
        }

        var editData: EditData? = intent.getParcelableExtra("edit_data")
        if (editData == null && savedInstanceState != null) {
            editData = savedInstanceState.getParcelable("edit_data")
        }
        // When EditData is present its filePath overrides the path from the extra or saved state.
        if (editData != null) {
            this.editData = editData
            this.filePath = editData.filePath
        }

        // finish() does not return; the rest of onCreate still runs, including the ad setup.
        if (TextUtils.isEmpty(this.filePath) || this.editData == null) {
            finish()
        }
        DeviceUtils.setupWindow(this, false)
        FaceuPublishReportService.instance.enterFrom = "album_edit"
        fbBanner(this)
        FullscreenAds.fbFullscreenads_action(this)
    }

    /**
     * Re-applies the window flags each time focus returns, since immersive system UI flags can be
     * cleared while focus is lost.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // With a navigation bar the translucent status flag is cleared and the layout drawn
            // under hidden, sticky system bars; without one the window goes fullscreen instead.
            if (DeviceUtils.hasNavigationBar()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.navigationBarColor = Color.BLACK
                        window.statusBarColor = Color.TRANSPARENT
                    }
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
            } else {
                val window = this.window
                // Failures while changing window flags are swallowed, so focus handling always
                // reaches the status bar step.
                try {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.navigationBarColor = Color.BLACK
                        window.statusBarColor = Color.TRANSPARENT
                        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    }
                } catch (e: Exception) {
                }
            }
            // Runs on every focus gain regardless of which branch above was taken.
            StatusBarDarkMode.setLightStatusBar(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is built only when none is attached.
        fragment = supportFragmentManager.findFragmentById(DecorateR.id.fl_content_container) as DecorateBaseFragment?
        if (fragment == null) {
            val isImEnter = intent.getBooleanExtra("is_im_enter", false)
            val is_im_video_cut_enter = intent.getBooleanExtra("is_im_video_cut_enter", false)
            val fragmentArgs = Bundle()
            fragmentArgs.putString(KEY_FILE_PATH, this.filePath)
            fragmentArgs.putParcelable(KEY_EDIT_DATA, editData)
            fragmentArgs.putBoolean("is_im_enter", isImEnter)
            fragmentArgs.putBoolean("is_im_video_cut_enter", is_im_video_cut_enter)
            if (isImEnter) {
                // imFilePath stays null unless the screen was entered from IM, and is then passed
                // to the fragment as its source tag.
                imFilePath = this.filePath
            }
            // Example: "/x/clip.MP4" lowercases to end in ".mp4" and gets the video fragment;
            // "/x/a.jpg" gets the picture fragment.
            fragment = if (isVideoPath(this.filePath)) {
                DecorateGalleryVideoFragment().also {
                    it.inScreen = true
                    it.setFragmentVisible()
                    it.handlesBackKey = false
                    it.arguments = fragmentArgs
                }
            } else {
                GalleryPictureDecorateFragment().also {
                    it.inScreen = true
                    it.setFragmentVisible()
                    it.handlesBackKey = false
                    it.arguments = fragmentArgs
                }
            }
            fragment?.let {
                // Passes the helper itself, not the proxy, so the fragment gets null if the helper
                // has already been collected.
                it.setPageData(callbackProxy?.ref?.get())
                it.setSourceTag(imFilePath)
                // Parsed as isImEnter || (isVideoPath && enterFrom == "camera"): an IM entry
                // always skips saving, a camera video skips it, and an album video or any picture
                // from outside IM does not.
                it.setSkipSave(isImEnter || isVideoPath(filePath) && "camera" == editData!!.enterFrom)
                it.setEnterFrom(editData!!.enterFrom)
                // Updates static, process-wide flags and labels; onDestroy restores the labels to
                // "publisher".
                GlobalConfig.fromCamera = "camera" == editData!!.enterFrom
                // Only "import_album" counts as an album edit; every other entry source, including
                // camera, is labelled "take_edit".
                if ("import_album" == editData!!.enterFrom) {
                    DecoratePageReportUtils.publisher = "album_edit"
                    ShareReportInfo.publisher = "album_edit"
                } else {
                    DecoratePageReportUtils.publisher = "take_edit"
                    ShareReportInfo.publisher = "take_edit"
                }
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(DecorateR.id.fl_content_container, it)
                transaction.commit()
            }
        }
    }

    /**
     * Stores the same keys that onCreate reads back, so a recreated activity reopens the same file
     * and edit data.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_FILE_PATH, this.filePath)
        outState.putParcelable(KEY_EDIT_DATA, editData)
    }

    /**
     * The fragment may consume any key; only unconsumed Back presses trigger the fragment's back
     * handling and then close the page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (fragment?.onKeyDown(keyCode, event) == true) {
            return true
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            fragment?.onBackPressed2()
            exitPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The exit animation depends on the entry source: down-out for camera entries, right-out
     * otherwise, with anim_stay for the screen being revealed.
     */
    fun exitPage() {
        finish()
        overridePendingTransition(
            DecorateR.anim.anim_stay,
            if (editData!!.enterFrom == "camera") DecorateR.anim.anim_down_out else DecorateR.anim.anim_right_out
        )
    }

    /**
     * Resets the shared publisher labels set in onStart before anything else, so later screens do
     * not inherit the gallery labels.
     */
    override fun onDestroy() {
        DecoratePageReportUtils.publisher = "publisher"
        ShareReportInfo.publisher = "publisher"
        // The labeled run lets an early return@leakFix skip the rest of the cleanup while still
        // reaching the ad teardown and super.onDestroy below.
        run leakFix@{
            // Runs only when the leak utility is enabled and the activity is truly finishing, not
            // during a configuration change.
            if (ActivityLeakUtil.enabled && isFinishing) {
                SamsungLeakFixer.clearSamsungLeaks(this)
                try {
                    val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE)
                    val sInstanceField = InputMethodManager::class.java.getDeclaredField("sInstance")
                    sInstanceField.isAccessible = true
                    val iMM = sInstanceField[null]

                    // Cleanup proceeds only when the system service is the same object as the
                    // class's static sInstance.
                    if (inputMethodManager == iMM) {
                        val isAboveM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        // Below Android M, mCurRootView is cleared only if it is a View belonging
                        // to this activity; otherwise the whole cleanup is abandoned.
                        if (!isAboveM) {
                            val mCurRootViewField =
                                InputMethodManager::class.java.getDeclaredField("mCurRootView")
                            mCurRootViewField.isAccessible = true
                            val mCurRootView = mCurRootViewField[inputMethodManager]
                            if (mCurRootView !is View || ActivityLeakUtil.findActivity(mCurRootView) != this) {
                                return@leakFix
                            }
                            mCurRootViewField[inputMethodManager] = null
                        }

                        // windowDismissed is called only while the decor view still has a window
                        // token.
                        val windowToken = window.decorView.windowToken
                        if (windowToken != null) {
                            val windowDismissed = InputMethodManager::class.java.getDeclaredMethod(
                                "windowDismissed",
                                IBinder::class.java
                            )
                            windowDismissed.isAccessible = true
                            windowDismissed.invoke(inputMethodManager, windowToken)
                        }
                        if (!isAboveM) {
                            val startGettingWindowFocus = InputMethodManager::class.java.getDeclaredMethod(
                                "startGettingWindowFocus",
                                View::class.java
                            )
                            startGettingWindowFocus.isAccessible = true
                            startGettingWindowFocus.invoke(inputMethodManager, null as View?)
                        }

                        // clearFieldRef is handed each served-view field together with this
                        // activity; the true flag is passed unchanged.
                        val mServedViewField = InputMethodManager::class.java.getDeclaredField("mServedView")
                        mServedViewField.isAccessible = true
                        ActivityLeakUtil.clearFieldRef(mServedViewField, inputMethodManager, this, true)
                        val mNextServedViewField = InputMethodManager::class.java.getDeclaredField("mNextServedView")
                        mNextServedViewField.isAccessible = true
                        ActivityLeakUtil.clearFieldRef(mNextServedViewField, inputMethodManager, this, true)

                        // mLastSrvView is tried only on Huawei devices, and its absence is ignored
                        // instead of ending the cleanup.
                        if (DeviceInfoUtils.isHuawei()) {
                            try {
                                val mLastSrvViewField = InputMethodManager::class.java.getDeclaredField("mLastSrvView")
                                mLastSrvViewField.isAccessible = true
                                ActivityLeakUtil.clearFieldRef(mLastSrvViewField, inputMethodManager, this, true)
                            } catch (ignored: NoSuchFieldException) {
                            }
                        }
                        com.bytedance.common.utility.Logger.d("InputMethodManagerUtil", "fix memeory leak done " + this)
                    }
                } catch (t: Throwable) {
                    com.bytedance.common.utility.Logger.d("InputMethodManagerUtil", "fix memory leak exception: $t")
                }
            }
        }
        // Runs on every destroy, whether or not the leak cleanup ran, and before super.onDestroy.
        FullscreenAds.destroyInterstitialAds()
        super.onDestroy()
    }
}
