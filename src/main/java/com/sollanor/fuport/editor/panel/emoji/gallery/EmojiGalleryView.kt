/*
 * Shows an emoji sticker gallery: a collapsing banner header above two vertical lists, a group
 * list (secondRecycler) and a list of sticker pages (thirdRecycler), kept in step so that
 * scrolling the pages highlights the matching group and tapping a group jumps to its first page.
 * The constructor inflates and measures the layout, then posts work that creates an EmojiManager
 * and requests data. The manager's listener calls initGroups, which posts refreshRunnable to the
 * main handler; that runnable builds one page and one group item per EmojiGroup and hands them to
 * both adapters. The app bar offset listener drives the title fade, the divider, the group list
 * margin and the status-bar padding, and resetLayout restores the normal-mode look. Chosen
 * stickers and button taps go to the PasterCallback set through setPasterCb.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.storage.EmojiInfo
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.emoji.EmojiManager
import com.sollanor.fuport.uimodule.view.AppDividerBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.ThreadUtils
import com.lm.components.utils.CountryCodeUtils
import com.lm.components.utils.DisplayUtils
import com.lm.components.utils.NetworkUtils
import com.lm.components.utils.ScreenUtils

/**
 * Scroll state (mOffset, lastOffset, skipNextScroll) and mode are shared between the app bar,
 * scroll, touch and group listeners declared below.
 */
class EmojiGalleryView private constructor(ctx: Context, attrs: AttributeSet?) : RelativeLayout(ctx, null, 0) {
    /**
     * setPasterCb must be called before the return or delete button is tapped, because their
     * listeners dereference the callback with !!.
     */
    interface PasterCallback {
        /**
         * mode is the gallery mode at the moment of selection: MODE_NORMAL for the first pick
         * after resetLayout, MODE_ACTIVE for later picks.
         */
        fun onPasterSelected(pasterInfo: EmojiInfo, bitmap: Bitmap, mode: Int)
        fun onDeleteClicked()
        fun onReturnClicked()
    }
    private var sectionList: MutableList<GalleryPage>? = null
    private var secondItems: MutableList<GroupItem>? = null
    private var emojiGroups: Array<EmojiManager.EmojiGroup>? = null
    private var emojiManager: EmojiManager? = null
    /**
     * groupSelectListener sets this so that the scroll it causes does not reselect a group in
     * onScrolled; the next onScrolled call clears it.
     */
    private var skipNextScroll = false
    private var pasterCallback: PasterCallback? = null
    /**
     * App bar offset from the previous onOffsetChanged call, used to skip the margin update when
     * the offset has not moved.
     */
    private var lastOffset: Int = 0
    private var cachedBanner: Bitmap? = null
    /**
     * Absolute app bar offset in pixels: 0 when fully expanded, growing as the header collapses.
     */
    var mOffset: Int = 0
    var mode: Int = MODE_NORMAL
    private var urlPrefix = ""
    private var mUiHandler = Handler(Looper.getMainLooper())
    /**
     * When false, loaded stickers are not forwarded to pasterCallback and mode is left unchanged.
     */
    private var showed: Boolean = true
    /**
     * On finger lift in normal mode with the header partly collapsed (0 < mOffset <
     * collapseThresholdHigh), passes a zero-velocity, consumed fling to the coordinator so its
     * child behaviors can react. Returning false leaves the event to the RecyclerView's own
     * scrolling.
     */
    private val recyclerTouchListener = View.OnTouchListener { v, event ->
        if (mode == MODE_NORMAL) {
            if (event.action == MotionEvent.ACTION_UP) {
                if (mOffset < collapseThresholdHigh && mOffset > 0) {
                    rootCoordinator?.let { it.onNestedFling(it, 0f, 0f, true) }
                }
            }
        }
        return@OnTouchListener false
    }

    /**
     * The expanded, collapsed and idle states exist only so that the status-bar padding is applied
     * once per transition rather than on every offset callback.
     */
    private val appBarListener = object : AppBarLayout.OnOffsetChangedListener {
        private val STATE_EXPANDED = 1
        private val STATE_COLLAPSED = 2
        private val STATE_IDLE = 3
        private var mCurrentState = STATE_IDLE
        override fun onOffsetChanged(layout: AppBarLayout, i: Int) {
            mOffset = Math.abs(i)
            if (mode == MODE_NORMAL) {
                // The title background fades in over the last stretch before collapse. Example
                // with collapseOffset 144 and galleryHeight 388: low is 100 and high is 244, so
                // offset 172 gives (172 - 100) / 144 = 0.5. Offsets below 100 give 0 and offsets
                // above 244 give 1.
                val alpha = if (mOffset < collapseThresholdLow) {
                    0f
                } else if (mOffset in collapseThresholdLow..collapseThresholdHigh) {
                    (mOffset * 1f - collapseThresholdLow) / collapseOffset
                } else {
                    1f
                }
                // Alpha is 1 exactly when mOffset >= collapseThresholdHigh, the same boundary
                // resetLayout checks. The visibility test makes the icon swap happen only when
                // that point is crossed.
                if (alpha == 1f) {
                    if (colorDivider?.visibility == View.GONE) {
                        colorDivider?.visibility = View.VISIBLE
                        returnButton?.setImageDrawable(resources.getDrawable(R.drawable.fu_ic_back))
                    }
                } else {
                    if (colorDivider?.visibility == View.VISIBLE) {
                        colorDivider?.visibility = View.GONE
                        returnButton?.setImageDrawable(resources.getDrawable(R.drawable.gallery_return_white))
                    }
                }
                titleBgImage?.alpha = alpha
                // Moves the group list up with the header, so its top margin stays at
                // contentTopMargin - mOffset, the same formula resetLayout uses.
                var currentHeight = contentTopMargin
                if (mOffset != lastOffset) {
                    currentHeight -= mOffset
                    val titleParam = secondRecycler?.layoutParams as LayoutParams
                    titleParam.topMargin = currentHeight
                    secondRecycler?.layoutParams = titleParam
                }
                lastOffset = mOffset
            } else {
                // Outside normal mode the title fade is not used: a shadow marks any scrolled
                // state and the divider stays hidden.
                if (mOffset > 0) {
                    shadowImage?.visibility = View.VISIBLE
                } else {
                    shadowImage?.visibility = View.GONE
                }
                colorDivider?.visibility = View.GONE
            }
            // Once fully collapsed, the content is pushed below the status bar
            val screenHeight = ScreenUtils.getStatusBarHeight(context)
            // If no status-bar height is reported, the padding is never changed.
            if (screenHeight > 0) {
                // i == 0 means fully expanded and an offset at totalScrollRange means fully
                // collapsed. Anything in between counts as idle and keeps the current padding.
                if (i == 0) {
                    if (mCurrentState != STATE_EXPANDED) {
                        mContentView!!.setPadding(0, 0, 0, 0)
                    }
                    mCurrentState = STATE_EXPANDED
                } else if (mOffset >= layout.totalScrollRange) {
                    if (mCurrentState != STATE_COLLAPSED) {
                        mContentView!!.setPadding(0, screenHeight, 0, 0)
                    }
                    mCurrentState = STATE_COLLAPSED
                } else {
                    mCurrentState = STATE_IDLE
                }
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Maps the first visible page row to its group by summing page item counts. Example
            // with counts [3, 5, 4]: position 6 is not below 3 but is below 8, so index is 1. A
            // position past all 12 rows leaves index at 3, which is then clamped to the last
            // group.
            val topVisiblePosition = thirdLayoutManager!!.findFirstVisibleItemPosition()
            var index = 0
            sectionList?.run {
                var sum = 0
                while (index < size) {
                    sum += get(index).itemCount
                    if (topVisiblePosition < sum) {
                        break
                    }
                    index++
                }
            }
            // Clamps into the group adapter's range; an empty adapter gives -1, which is raised to
            // 0.
            var secondIndex = if (index >= secondAdapter!!.size) secondAdapter!!.size - 1 else index
            if (secondIndex < 0) {
                secondIndex = 0
            }
            // A scroll started by groupSelectListener is consumed here once without touching the
            // selection, so the tapped group stays selected.
            if (!skipNextScroll) {
                secondAdapter!!.selectGroup(secondIndex)
                secondLayoutManager?.scrollToPosition(secondIndex)
            } else {
                skipNextScroll = false
            }
        }
    }

    private var emojiManagerListener = object : EmojiManager.EmojiListener {
        // The rebuild goes through ThreadUtils, and initGroups then posts the view work to the
        // main handler.
        override fun onEmojiReady() {
            Logger.i(TAG, "update gallery success")
            ThreadUtils.post(object : Runnable {
                override fun run() {
                    initGroups(this@EmojiGalleryView)
                }
            }, "refresh_emoji")
        }

        override fun onEmojiLoadFailed(fromScript: Boolean) {
            Logger.i(TAG, "update gallery failed")
            // A failure that is not from the script only shows a toast on the main thread. A
            // script failure still runs initGroups, which loads local data.
            if (!fromScript) {
                mUiHandler.post(FollowFailedTipRunnable)
            } else {
                initGroups(this@EmojiGalleryView)
            }
        }
    }

    /**
     * Runs on the main handler after initGroups has replaced sectionList and secondItems with
     * empty lists. It fills them and pushes both lists and urlPrefix to the adapters;
     * onDetachedFromWindow removes it if it is still pending.
     */
    private var refreshRunnable = object : Runnable {
        override fun run() {
            val manager = emojiManager
            if (context == null) {
                return
            }
            // Fetches the banner from urlPrefix plus the manager's cdnPrefix. The copy is kept in
            // cachedBanner only while initialized is false, and layout setup reads cachedBanner to
            // pick the banner image.
            ImageLoader.loadImage(context, urlPrefix + emojiManager!!.cdnPrefix, object : ImageLoader.LoadCallback {
                override fun onLoadFailed() {}

                override fun onBitmapLoaded(url: String, bitmap: Bitmap) {
                    // Copies into an immutable ARGB_8888 bitmap, so the kept bitmap is separate
                    // from the one the loader handed over.
                    val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                    if (!initialized) {
                        cachedBanner = copy
                    }
                }
            })
            // Both lists are built in the same group order, so index n in the page list and in the
            // group list refers to the same EmojiGroup. The scroll and group-select mappings rely
            // on this.
            emojiGroups?.forEach {
                sectionList?.run { this.add(GalleryPage(EmojiManager.getEmojiItems(it), it.name)) }
                secondItems?.run { this.add(GroupItem(it)) }
            }

            thirdAdapter?.let {
                it.setUrlPrefix(urlPrefix)
                it.setGroups(sectionList)
            }
            secondAdapter?.let {
                it.setUrlPrefix(urlPrefix)
                it.setGroupItems(secondItems)
            }
            // The loading overlay is hidden only after setup has finished and the manager has
            // flavor items; otherwise it stays as it was.
            if (initialized && emojiManager!!.getFlavorItems().isNotEmpty()) {
                loadingLayout?.run {
                    visibility = View.GONE
                }
            }
        }
    }

    var mContentView: View? = null
    var galleryRootView: RelativeLayout? = null
    var contentLayout: RelativeLayout? = null
    var upButton: ImageView? = null
    var returnButton: ImageView? = null
    var deleteButton: ImageView? = null
    var dividerImage: ImageView? = null
    var shadowImage: ImageView? = null
    private var bannerImage: ImageView? = null
    var titleBgImage: ImageView? = null
    var colorDivider: AppDividerBar? = null
    var networkStatusText: TextView? = null
    var loadingLayout: RelativeLayout? = null
    var thirdRecycler: RecyclerView? = null
    var secondRecycler: RecyclerView? = null
    private var thirdLayoutManager: LinearLayoutManager? = null
    private var secondLayoutManager: LinearLayoutManager? = null
    /**
     * Adapter for the sticker page list; refreshRunnable gives it sectionList.
     */
    var thirdAdapter: PasterTabs? = null
    /**
     * Adapter for the group list; refreshRunnable gives it secondItems.
     */
    var secondAdapter: PasterAdapter? = null
    /**
     * Screen height minus PREVIEW_WIDTH minus 42dp, set during layout setup.
     */
    var itemWidth = 0
    var appBarLayout: AppBarLayout? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    private var rootCoordinator: CoordinatorLayout? = null
    var toolbar: Toolbar? = null
    /**
     * Collapse geometry, set once in layout setup: collapseOffset is COLLAPSE_OFFSET_DP in pixels,
     * and the low and high thresholds are galleryHeight minus two collapseOffsets and minus one.
     */
    private var collapseOffset = 0
    private var galleryHeight: Int = 0
    private var contentTopMargin: Int = 0
    private var collapseThresholdLow: Int = 0
    private var collapseThresholdHigh: Int = 0
    /**
     * Becomes true at the end of layout setup. refreshRunnable checks it before caching the banner
     * and before hiding the loading overlay.
     */
    private var initialized = false
    /**
     * Behavior originally attached to the page list, saved so that resetLayout can put it back.
     */
    private var mBehavior: CoordinatorLayout.Behavior<*>? = null
    /**
     * Scrolls the page list so the tapped group's first row is at the top. That row index is the
     * sum of the item counts of all earlier pages; for example, counts [3, 5, 4] and position 2
     * give 8.
     */
    private val groupSelectListener = object : PasterAdapter.OnGroupSelectListener {
        override fun onGroupSelect(position: Int) {
            skipNextScroll = true
            var sum = 0
            sectionList?.run {
                for (index in 0 until size) {
                    if (position > index) {
                        sum += get(index).itemCount
                    } else {
                        break
                    }
                }
            }
            thirdLayoutManager?.scrollToPositionWithOffset(sum, 0)
        }
    }

    val upClickListener = View.OnClickListener { resetLayout() }

    private val returnClickListener = View.OnClickListener {
        pasterCallback!!.onReturnClicked()
    }

    private val deleteClickListener = View.OnClickListener {
        pasterCallback!!.onDeleteClicked()
    }
    private val bannerClickListener = EmptyClickListener

    /**
     * Assigned in the first init block; the toolbar touch listener reads it only when a touch
     * arrives.
     */
    private val gestureDetector: GestureDetector

    private val toolbarTouchListener = View.OnTouchListener { view, motionEvent -> gestureDetector.onTouchEvent(motionEvent) }

    constructor(ctx: Context) : this(ctx, null)

    init {
        // A double tap on the toolbar jumps the page list to the top and selects the first group.
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                thirdLayoutManager?.scrollToPosition(0)
                secondAdapter!!.selectGroup(0)
                return super.onDoubleTap(event)
            }
        }
        gestureDetector = GestureDetector(context, gestureListener)
    }

    override fun onDetachedFromWindow() {
        // Drops a pending refreshRunnable so that it does not update the adapters of a detached
        // view.
        mUiHandler.removeCallbacks(refreshRunnable)
        super.onDetachedFromWindow()
    }

    fun setIfShowed(showed: Boolean) {
        this.showed = showed
    }

    /**
     * Forwards a loaded sticker with the current mode, then switches to MODE_ACTIVE. Only the
     * first pick after resetLayout is reported as MODE_NORMAL.
     */
    private val secondPasterCallback = object : PasterTabs.OnPasterLoadedListener {
        override fun onPasterLoaded(pasterInfo: EmojiInfo, bitmap: Bitmap) {
            if (pasterCallback != null && showed) {
                pasterCallback!!.onPasterSelected(pasterInfo, bitmap, mode)
                mode = MODE_ACTIVE
            }
        }
    }

    private val networkCallback = object : PasterTabs.OnMoreClickListener {
        override fun onMoreClick() {
            showNetworkTip("网络环境不佳")
        }

    }

    /**
     * Must stay below the listener properties. Kotlin runs property initializers and init blocks
     * in textual order, and this block passes networkCallback, secondPasterCallback,
     * groupSelectListener and the click listeners to views and adapters.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.activity_gallery, this)
        view.apply {
            mContentView = this
            galleryRootView = findViewById(R.id.rl_gallery_root_view)
            contentLayout = findViewById(R.id.rl_gallery_content)
            upButton = findViewById(R.id.iv_gallery_up)
            returnButton = findViewById(R.id.iv_gallery_return)
            deleteButton = findViewById(R.id.iv_gallery_delete)
            dividerImage = findViewById(R.id.iv_gallery_divider)
            shadowImage = findViewById(R.id.iv_gallery_shadow)
            bannerImage = findViewById(R.id.iv_banner_bg)
            titleBgImage = findViewById(R.id.iv_title_bg)
            if (CountryCodeUtils.isJapan()) {
                titleBgImage?.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.sticker_header_logo_jp))
            } else {
                titleBgImage?.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.sticker_header_logo))
            }
            colorDivider = findViewById(R.id.iv_gallery_color_divider)
            networkStatusText = findViewById(R.id.tv_gallery_network_status)
            // Pushes the network tip down by the status-bar height.
            val statusParams = networkStatusText!!.layoutParams as LayoutParams
            statusParams.topMargin += ScreenUtils.getStatusBarHeight(context)
            networkStatusText?.layoutParams = statusParams
            loadingLayout = findViewById(R.id.rl_gallery_loading)
            upButton?.setOnClickListener(upClickListener)
            returnButton?.setOnClickListener(returnClickListener)
            deleteButton?.setOnClickListener(deleteClickListener)
            bannerImage?.setOnClickListener(bannerClickListener)

            thirdRecycler = findViewById(R.id.recyclerview_third_paster)
            secondRecycler = findViewById(R.id.recyclerview_second_paster)
            thirdRecycler!!.setHasFixedSize(false)
            thirdLayoutManager = LinearLayoutManager(FuCore.getContext(), LinearLayoutManager.VERTICAL, false)
            thirdRecycler!!.layoutManager = thirdLayoutManager
            // sectionList and emojiGroups are still null here; refreshRunnable supplies the real
            // data later.
            thirdAdapter = PasterTabs(getContext(), sectionList, urlPrefix, networkCallback)
            thirdAdapter!!.setOnPasterLoadedListener(secondPasterCallback)
            thirdRecycler!!.adapter = thirdAdapter
            thirdRecycler!!.addOnScrollListener(scrollListener)
            thirdRecycler!!.itemAnimator = null
            secondRecycler?.setHasFixedSize(false)
            secondLayoutManager = LinearLayoutManager(FuCore.getContext(), LinearLayoutManager.VERTICAL, false)
            secondRecycler?.layoutManager = secondLayoutManager
            secondAdapter = PasterAdapter(getContext(), urlPrefix, emojiGroups)
            secondRecycler?.adapter = secondAdapter
            secondAdapter!!.setOnGroupSelectListener(groupSelectListener)
            itemWidth = ScreenInfo.getScreenHeight() - PREVIEW_WIDTH - DisplayUtils.dpToPx(42.0f)

            appBarLayout = findViewById(R.id.abl_emoji_title_layout)
            collapsingToolbar = findViewById(R.id.collapsingToolbarLayout)
            rootCoordinator = findViewById(R.id.rootLayout)
            toolbar = findViewById(R.id.toolbar)
            appBarLayout?.addOnOffsetChangedListener(appBarListener)
            appBarLayout?.targetElevation = 0.0f
            toolbar?.setOnTouchListener(toolbarTouchListener)
            collapseOffset = DisplayUtils.dpToPx(COLLAPSE_OFFSET_DP.toFloat())
            // The header height keeps the 270:750 ratio to the screen width. A 1080-pixel-wide
            // screen gives 1080 * 270 / 750 = 388 after integer division.
            galleryHeight = ScreenInfo.getScreenWidth() * HEIGHT_RATIO_NUM / HEIGHT_RATIO_DEN
            val appBarParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
            appBarParams.height = galleryHeight
            appBarLayout?.layoutParams = appBarParams
            // The group list starts 20dp below the full header.
            contentTopMargin = galleryHeight + DisplayUtils.dpToPx(20.0f)
            collapseThresholdLow = galleryHeight - collapseOffset * 2
            collapseThresholdHigh = galleryHeight - collapseOffset
            mBehavior = (thirdRecycler!!.layoutParams as CoordinatorLayout.LayoutParams).behavior
            // Applies normal-mode visibility and margins before any data arrives.
            resetLayout()
            if (cachedBanner != null) {
                bannerImage?.setImageBitmap(cachedBanner)
            } else {
                if (CountryCodeUtils.isJapan()) {
                    bannerImage?.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.global_static_banner_jp))
                } else {
                    bannerImage?.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.global_static_banner))
                }
            }
            if (emojiManager != null) {
                loadingLayout?.run {
                    visibility = if (emojiManager!!.getFlavorItems().isNotEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
            initialized = true
        }
        thirdRecycler!!.setOnTouchListener(recyclerTouchListener)
        // Creates the EmojiManager through ThreadUtils and requests data; results come back
        // through emojiManagerListener.
        ThreadUtils.post(object : Runnable {
            override fun run() {
                emojiManager = EmojiManager(emojiManagerListener)
                emojiManager!!.requestEmojiData()
            }
        }, "refresh_emoji")
    }

    fun setPasterCb(pasterCallback: PasterCallback) {
        this.pasterCallback = pasterCallback
    }


    /**
     * Returns to normal mode. It restores the saved behavior, shows the header parts, hides the
     * up, delete, divider and shadow views, selects the first group and sets the page adapter to
     * mode 0.
     */
    fun resetLayout() {
        if (thirdRecycler == null) {
            return
        }
        if (context != null) {
            galleryRootView?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
        checkNetwork()

        if (thirdRecycler == null) {
            return
        }
        val params = thirdRecycler!!.layoutParams as CoordinatorLayout.LayoutParams
        params.behavior = mBehavior
        thirdRecycler!!.layoutParams = params
        appBarLayout?.visibility = View.VISIBLE
        collapsingToolbar?.visibility = View.VISIBLE
        toolbar?.visibility = View.VISIBLE
        val contentParam = contentLayout?.layoutParams as RelativeLayout.LayoutParams
        contentParam.topMargin = 0
        contentLayout?.layoutParams = contentParam
        val secondParam = secondRecycler?.layoutParams as RelativeLayout.LayoutParams
        secondParam.topMargin = contentTopMargin - mOffset
        secondRecycler?.layoutParams = secondParam
        upButton?.visibility = View.GONE
        upButton?.setOnClickListener(upClickListener)
        deleteButton?.visibility = View.GONE
        returnButton?.visibility = View.VISIBLE
        dividerImage?.visibility = View.GONE
        titleBgImage?.visibility = View.VISIBLE
        shadowImage?.visibility = View.GONE
        mode = MODE_NORMAL
        secondAdapter!!.selectGroup(0)
        thirdAdapter!!.setMode(0)
        // Uses the same boundary as the offset listener: at or past collapseThresholdHigh the
        // title is fully shown, so the fu_ic_back icon and the divider apply.
        if (mOffset >= collapseThresholdHigh) {
            colorDivider?.visibility = View.VISIBLE
            returnButton?.setImageDrawable(resources.getDrawable(R.drawable.fu_ic_back))
        } else {
            colorDivider?.visibility = View.GONE
            returnButton?.setImageDrawable(resources.getDrawable(R.drawable.gallery_return_white))
        }
    }

    fun checkNetwork() {
        if (context == null) {
            return
        }
        // Shows the no-connection tip when NetworkUtils reports state 0.
        if (NetworkUtils.getNetworkState(context) == 0) {
            showNetworkTip("无网络连接")
        }
    }

    /**
     * Shows message on the tip with a fixed background color and hides it again after 2500 ms. The
     * tip's background must be a GradientDrawable, or the cast throws.
     */
    fun showNetworkTip(message: String) {
        networkStatusText?.text = message
        (networkStatusText?.background as GradientDrawable).setColor(0xFFFF7A7A.toInt())
        networkStatusText?.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                networkStatusText?.visibility = View.GONE
            }
        }, 2500)
    }

    companion object {
        /**
         * mode values: pasterCallback receives MODE_NORMAL for the first pick after resetLayout
         * and MODE_ACTIVE afterwards.
         */
        private val MODE_NORMAL = 0
        var MODE_ACTIVE = 1
        var TAG: String = "FragmentGallery"
        val PREVIEW_WIDTH = DisplayUtils.dpToPx(340.0f)
        /**
         * Header height ratio and collapse step in dp, read during layout setup.
         */
        private var HEIGHT_RATIO_NUM = 270
        private var HEIGHT_RATIO_DEN = 750
        private var COLLAPSE_OFFSET_DP = 48
        /**
         * Reloads local data into the manager, then copies its url prefix and groups to the view.
         * It replaces the page and group lists with empty ones and posts refreshRunnable to the
         * main handler to fill them. Requires emojiManager to be non-null.
         */
        fun initGroups(emojiGalleryView: EmojiGalleryView) {
            emojiGalleryView.emojiManager!!.apply {
                loadLocalData()
                emojiGalleryView.urlPrefix = urlPrefix
                emojiGalleryView.emojiGroups = emojiGroups
                emojiGalleryView.sectionList = ArrayList()
                emojiGalleryView.secondItems = ArrayList()
                emojiGalleryView.mUiHandler.post(emojiGalleryView.refreshRunnable)
            }
        }
    }
}
