/*
 * Drives a home screen of MainPageItem.count slots: slot 0 is a background and the rest are entry
 * tiles. Each slot is read from home-settings preferences keyed by the A/B group, and any slot
 * without usable settings falls back to the defaults the subclass supplies. On every onStart, and
 * on each HomeSettingChangeEvent while started, loadItems builds the list and bindItems reloads
 * images only for slots whose image changed, recording the result in displayedItems. Clicks report
 * stats, navigate by deeplink or the shell router, and then apply the fade transition. The editor
 * tile instead requests storage permission, and StoragePermissionCallback opens the gallery.
 * Subclasses supply the views, the defaults and the margin logic.
 */
package com.sollanor.fuport.business.mainpage

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.maya_faceu_android.router.ShellRouterService
import com.android.maya_faceu_android.router.ShellRouterServiceApi
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.contants.Constants
import com.sollanor.fuport.core.deeplink.DeeplinkRouter
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.performance.AppLaunchMonitor
import com.lemon.ltcommon.ui.BaseActivity
import com.lemon.ltcommon.util.NetworkUtils
import com.lm.components.imagecache.ImageLoader
import com.lm.components.permission.PermissionRequest
import com.lm.components.permission.PermissionChecker
import com.lm.components.report.ReportFacade
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus as EventCenter
import com.lm.components.thread.event.EventListener
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.ToastUtils
import my.maya.android.sdk.service_seek.ServiceLocator as ServiceFinder
import java.util.LinkedList

/**
 * 主页
 */

abstract class BaseMainPageActivity : BaseActivity() {

    /**
     * Fallback item per slot, indexed like displayedItems. It must hold at least
     * MainPageItem.count entries, because bindItems, loadItems and onItemClick index it up to
     * count - 1.
     */
    protected abstract val defaultItems: Array<MainPageItem>

    /**
     * Entries may be null; bindItems then sets only the image for that slot.
     */
    protected abstract val textViews: Array<TextView?>

    protected abstract val imageViews: Array<ImageView>

    final override val statusBarColor: Int
        get() = 0

    /**
     * Set by GalleryPickListener when a picked file opens the editor, so that its onCancel can
     * tell a real quit from a close that follows a pick.
     */
    internal var galleryOpened: Boolean = false

    /**
     * Called right after each navigation, so the fade animations replace the transition that was
     * just requested.
     */
    internal fun overrideTransition() {
        overridePendingTransition(R.anim.anim_activity_fadein, R.anim.anim_activity_fadeout)
    }

    private var mViewMap: HashMap<Int, View?>? = null

    /**
     * Memoizes lookups in mViewMap. A stored null reads as a miss, so an id that is absent is
     * searched again on every call.
     */
    open fun findCachedView(id: Int): View? {
        if (mViewMap == null) {
            mViewMap = HashMap()
        }
        var v = mViewMap!![id]
        if (v == null) {
            v = findViewById<View>(id)
            mViewMap!![id] = v
        }
        return v
    }

    override fun onStart() {
        super.onStart()

        // The A/B group is attached to every report from this screen, here and in reportEvent.
        val map = mutableMapOf("ab_group" to HomePageAbTest.getInstance().getAbGroup().toString())
        StatsReporter.reportEvent("show_home_page", map)
        bindItems(loadItems())

        // Registered here and removed in onStop, so setting changes rebind the slots only while
        // the activity is started.
        EventCenter.getInstance().register("HomeSettingChangeEvent", settingChangeListener)
        containerView.rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onStop() {
        EventCenter.getInstance().unregister("HomeSettingChangeEvent", settingChangeListener)
        containerView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onStop()
    }

    protected abstract val containerView: View

    open class EmptyEventListener : EventListener {
        constructor()
        override fun onEvent(event: Event) {
        }
    }

    private val settingChangeListener: EmptyEventListener = object : EmptyEventListener() {
        override fun onEvent(event: Event) {
            bindItems(loadItems())
        }
    }

    private var lastContainerHeight = 0

    /**
     * Global layout fires on every layout pass. Comparing with lastContainerHeight calls setMargin
     * only when the height changes: for example, 0 to 1920 on the first layout, and not again
     * while it stays 1920.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (lastContainerHeight != containerView.height) {
                lastContainerHeight = containerView.height
                setMargin(containerView.height)
            }
        }
    }

    protected abstract fun setMargin(viewHeight: Int)

    /**
     * An item outside its time window is swapped for that slot's default. An item whose image
     * matches the one already shown is recorded without reloading.
     */
    private fun bindItems(items: List<MainPageItem>) {
        val now = System.currentTimeMillis()
        val end = Math.min(items.size, MainPageItem.count)
        for (i in 0 until end) {
            var item = items[i]
            if (!item.isActiveAt(now)) {
                item = defaultItems[i]
            }
            // displayedItems changes only inside the callbacks, so until a load finishes the slot
            // still holds the previous item.
            if (item.isDifferentFrom(displayedItems[i])) {
                // The trailing lambda sends the show report, and loadImage runs it only for URL
                // items, never for resource images.
                item.loadImage(this@BaseMainPageActivity, object : ImageLoader.LoadCallback {
                    override fun onLoadFailed() {
                        // A failed load shows the slot's bundled default image and text instead.
                        val defItem = defaultItems[i]
                        imageViews[i].setImageResource(defItem.imageResId)
                        textViews[i]?.text = defItem.text
                        displayedItems[i] = defItem
                    }

                    override fun onBitmapLoaded(key: String, bitmap: Bitmap) {
                        // Shows an immutable ARGB_8888 copy of the loaded bitmap.
                        imageViews[i].setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
                        textViews[i]?.text = item.text
                        displayedItems[i] = item
                    }
                }) { reportEvent("position", "position" + i, item.projectName, "show_home_page_entrance") }
            } else {
                displayedItems[i] = item
            }
        }
    }

    private var backPressCount = 0
    private var lastBackPressTime = 0L
    /**
     * Two back presses within 3000 ms move the task to the background. For example, presses at 0
     * and 2000 ms move it back. A second press at 5000 ms instead resets the count to 0, counts
     * again to 1 and shows the exit toast.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount == 1) {
                backPressCount = 0
                if ((SystemClock.uptimeMillis() - lastBackPressTime) < 3000) {
                    moveTaskToBack(true)
                    return true
                }
            }
            backPressCount++
            lastBackPressTime = SystemClock.uptimeMillis()
            val toast = ToastUtils.makeText(this, getString(R.string.faceu_exit), Toast.LENGTH_SHORT)
            toast.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Always returns MainPageItem.count items: the background first, then one tile for each stored
     * index 0..count-2. Every key is suffixed with the A/B group.
     */
    private fun loadItems(): LinkedList<MainPageItem> {
        val items = LinkedList<MainPageItem>()

        FuCore.getCore()
        val bgPreferences = FuCore.getContext().getSharedPreferences(Constants.HOME_SETTINGS_KEY, Context.MODE_PRIVATE)
        val bgUrl = bgPreferences.getString("bg_url_" + HomePageAbTest.getInstance().getAbGroup(), "")
        val bgDeeplink = bgPreferences.getString("bg_deeplink_" + HomePageAbTest.getInstance().getAbGroup(), "")
        val bg: MainPageItem
        // The stored background is used only if both its URL and its deeplink are non-empty; the
        // project and time window are optional.
        if (!bgUrl.isNullOrEmpty() && !bgDeeplink.isNullOrEmpty()) {
            val projectName = bgPreferences.getString("bg_project_" + HomePageAbTest.getInstance().getAbGroup(), null)
            val startTime = bgPreferences.getString("bg_start_time_" + HomePageAbTest.getInstance().getAbGroup(), null)
            val endTime = bgPreferences.getString("bg_end_time_" + HomePageAbTest.getInstance().getAbGroup(), null)
            bg = MainPageItem(bgUrl, bgDeeplink, null, projectName, startTime, endTime)
        } else {
            bg = defaultItems[0]
        }
        items.add(bg)

        val isVideoGroup = HomePageAbTest.getInstance().getAbGroup() == 2
        for (i in 0 until MainPageItem.count - 1) {
            val imageUrl = bgPreferences.getString("item_image_" + HomePageAbTest.getInstance().getAbGroup() + "_" + i, "")
            val deeplink = bgPreferences.getString("item_deeplink_" + HomePageAbTest.getInstance().getAbGroup() + "_" + i, "")
            val text = bgPreferences.getString("item_text_" + HomePageAbTest.getInstance().getAbGroup() + "_" + i, null)
            val item: MainPageItem
            // In group 2 a tile also needs text. For example, with item_image_2_0 and
            // item_deeplink_2_0 set but item_text_2_0 empty, the slot gets defaultItems[1].
            if (!imageUrl.isNullOrEmpty() && !deeplink.isNullOrEmpty() && !(isVideoGroup && text.isNullOrEmpty())) {
                val projectName = bgPreferences.getString("item_project_" + HomePageAbTest.getInstance().getAbGroup() + "_" + i, null)
                val startTime = bgPreferences.getString("item_start_time_" + HomePageAbTest.getInstance().getAbGroup() + "_" + i, null)
                val endTime = bgPreferences.getString("item_end_time_" + HomePageAbTest.getInstance().getAbGroup() + "_" + i, null)
                item = MainPageItem(imageUrl, deeplink, text, projectName, startTime, endTime)
            } else {
                // Stored index i feeds slot i + 1, because slot 0 is the background.
                item = defaultItems[i + 1]
            }
            items.add(item)
        }

        return items
    }

    protected fun onPictureClick() {
        AppLaunchMonitor.cameraTriggerStart = System.currentTimeMillis()
        reportClick("picture", null)
        val pluginCamera =
                ServiceFinder.getService(ShellRouterServiceApi::class.java) as ShellRouterService
        // If shellRouter is null nothing is launched, but the transition is still overridden.
        pluginCamera.shellRouter?.route(this, null)
        overrideTransition()
    }

    protected fun onVideoClick() {
        AppLaunchMonitor.cameraTriggerStart = System.currentTimeMillis()
        reportClick("video", null)
        DeeplinkRouter.launchDeeplink(this, "faceu://main/camera?mode=longvideo")
        overrideTransition()
    }

    protected fun onEmojiClick() {
        AppLaunchMonitor.cameraTriggerStart = System.currentTimeMillis()
        reportClick("emoji", null)
        DeeplinkRouter.launchDeeplink(this, "faceu://main/camera?mode=gif")
        overrideTransition()
    }

    /**
     * An index of -1 is ignored. A slot that has not been bound yet falls back to its default
     * item.
     */
    protected fun onItemClick(index: Int) {
        if (index == -1) {
            return
        }

        val item = displayedItems[index] ?: defaultItems[index]
        reportClick("position$index", item.projectName)
        // The editor tile is not launched directly. It requests write-storage permission, and
        // StoragePermissionCallback opens the gallery only when the permission is granted.
        if (item.deeplink == "faceu://editor") {
            val builder = PermissionRequest.create("normal", "android.permission.WRITE_EXTERNAL_STORAGE")
            builder.setActivity(this)
            PermissionChecker.check(builder, StoragePermissionCallback(this))
            return
        }

        val uri = Uri.parse(item.deeplink)
        // Launches when the deeplink is non-empty and its host is not web, or whenever the network
        // is connected. Otherwise, for example with a web link while offline, a centered
        // network-error toast is shown.
        if (uri.host != "web" && !item.deeplink.isEmpty() || NetworkUtils.isConnected()) {
            if (item.deeplink.startsWith("faceu://main")) {
                AppLaunchMonitor.cameraTriggerStart = System.currentTimeMillis()
            }
            DeeplinkRouter.launchDeeplink(this, item.deeplink)
            overrideTransition()
        } else {
            val netErrToast = ToastUtils.makeText(this, getString(R.string.net_err), Toast.LENGTH_SHORT)
            netErrToast.setGravity(Gravity.CENTER, 0, 0)
            netErrToast.show()
        }
    }

    private fun reportClick(clickType: String, project: String?) {
        reportEvent("click", clickType, project, "click_home_page_entrance")
    }

    /**
     * Sends eventKey with the A/B group, the eventName-to-position pair and the project, where a
     * null project becomes empty. For example, reportClick("position2", null) sends
     * click_home_page_entrance with click=position2.
     */
    internal fun reportEvent(eventName: String, position: String, project: String?, eventKey: String) {
        val map = mutableMapOf(
                "ab_group" to HomePageAbTest.getInstance().getAbGroup().toString(),
                eventName to position,
                "project" to (project ?: ""))
        StatsReporter.reportEvent(eventKey, map)
    }

    /**
     * Screen height divided by screen width: for example, 2340 / 1080 ≈ 2.17.
     */
    internal val screenWidthRatio = DisplayUtils.getScreenHeight() / ScreenInfo.getScreenWidth().toFloat()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reportController = ReportFacade.getReporter()
        reportController?.onActivityCreate(this)
    }

    override fun onResume() {
        super.onResume()
        val reportController = ReportFacade.getReporter()
        reportController?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        val reportController = ReportFacade.getReporter()
        reportController?.onPause(this)
    }

    companion object {
        /**
         * Scales the ScreenInfo width by screenWidthRatio into l. If l exceeds screenWidth, the
         * result is l times ratio16_9 minus half the overflow. For example, width 1000, ratio 1.2,
         * screenWidth 1000 and ratio16_9 0.5 give l = 1200 and 600 - 100 = 500. Otherwise the
         * result is screenWidth times ratio16_9.
         */
        @JvmStatic
        protected fun computeBannerHeight(screenWidth: Int, ratio16_9: Float, screenWidthRatio: Float): Int {
            val l = ScreenInfo.getScreenWidth() * screenWidthRatio
            return if (l > screenWidth) {
                (l * ratio16_9 - (l - screenWidth) / 2).toInt()
            } else {
                (screenWidth.toFloat() * ratio16_9).toInt()
            }
        }
    }

    /**
     * The item on screen for each slot; null until bindItems or a load callback fills it.
     */
    internal val displayedItems: Array<MainPageItem?> = arrayOfNulls(MainPageItem.count)

    /**
     * Width-to-height ratios for subclasses: about 1.78, 2 and 2.17.
     */
    internal val ratio16x9 = 16 / 9f
    internal val ratio2x1 = 2f
    internal val ratio13x6 = 13 / 6f
}
