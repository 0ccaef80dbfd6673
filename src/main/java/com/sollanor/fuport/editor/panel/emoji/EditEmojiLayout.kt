/*
 * Hosts emoji stickers as child StickerViews and opens or closes an EmojiGalleryView panel inside
 * an outer container to add, replace or delete them. Sticker taps, drag ends and gallery callbacks
 * all lead into togglePanel, which chooses to show or hide from the shared showing flag and
 * selectedIndex. With no selection, the gallery opens in its reset layout and a picked image
 * becomes a new sticker. With a selection, it opens in an active layout and a pick replaces that
 * sticker's bitmap. Set container and call setUpParams before the first show or pick, because the
 * panel is added to container and new stickers take the recorded margin and height.
 */
package com.sollanor.fuport.editor.panel.emoji

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.storage.EmojiInfo
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.EditingListener
import com.sollanor.fuport.editor.panel.emoji.gallery.EmojiGalleryView
import com.sollanor.fuport.editor.panel.text.StickerView
import com.sollanor.fuport.editor.panel.text.TouchImageView
import com.lm.components.utils.DisplayUtils

/**
 * Emoji面板
 */
class EditEmojiLayout : RelativeLayout, EmojiGalleryView.PasterCallback {

    /** 初始位置参数 */
    private var initTopMargin = 0
    /**
     * Both values come from setUpParams and are passed to every StickerView created in
     * onPasterSelected.
     */
    private var initHeight = 0

    /**
     * Kept in drawing order, and each sticker's listIndex must equal its position here, because
     * the click handler reorders the list and hands the index back.
     */
    private var emojiList: ArrayList<StickerView> = ArrayList()
    private lateinit var showAnim: Animation
    private lateinit var hideAnim: Animation

    /** 面板容器 */
    var container: RelativeLayout? = null
    var fragmentManager: FragmentManager? = null

    /** 面板引用 */
    private var pasterPanel: EmojiGalleryView? = null
    /**
     * True between showPanel and hidePanel; togglePanel reads it to decide which way to switch.
     */
    var showing = false
    var panelCallback: EditingListener? = null

    /** 上次点击时间 */
    private var lastClickTime: Long = 0

    /** 无索引 */
    internal val noIndex = -1

    /** 选中索引 */
    internal var selectedIndex = noIndex

    /** 点击监听器 */
    internal val clickListener: TouchImageView.OnTouchClickListener = object : TouchImageView.OnTouchClickListener {
        // Brings the tapped sticker to the front and opens the panel in edit mode for it. A tap
        // within 300 ms of the last accepted click does nothing.
        override fun onTouchClick(i: Int) {
            val sticker = emojiList[i]

            if (isClickThrottled()) return

            // Moving the sticker to the end raises its view above the others and makes lastIndex
            // the selection. For example, tapping index 0 of three stickers moves the old 1 and 2
            // down to 0 and 1 and puts the tapped one at 2, so every listIndex is rewritten below.
            emojiList.removeAt(i)
            emojiList.add(sticker)
            removeView(sticker)
            addView(sticker)

            for (index in emojiList.indices) {
                emojiList[index].listIndex = index
                emojiList[index].setTouchOnClk(this@EditEmojiLayout.clickListener)
            }

            selectedIndex = emojiList.lastIndex
            sticker.setEditing(true)
            sticker.animateToCentre()
            // Passing false matters here: isClickThrottled has just reset lastClickTime, so a
            // throttled toggle would see a fresh click and skip showing the panel.
            togglePanel(false)
        }
    }

    /** 移动监听器 */
    private val moveListener = object : StickerView.TouchMoveListener {
        override fun onEditEnded() {
            // Clearing the selection first sends togglePanel down its no-selection branch, so the
            // panel just flips without restoring any sticker.
            selectedIndex = noIndex
            togglePanel(true)
        }
    }

    /** 下移监听器 */
    private val downMoveListener = object : StickerView.StickerActionListener {
        override fun onItemSelected(item: Int) {
            // -1 toggles the panel. Any other value is a list index, and that sticker is animated
            // back and deselected without touching the panel.
            when (item) {
                -1 -> togglePanel(true)
                else -> {
                    val sticker = emojiList[item]
                    sticker.animateRestore()
                    selectedIndex = noIndex
                }
            }
        }

        override fun onOutsideTouch() {
            togglePanel(true)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_gallery_show)
        hideAnim = AnimationUtils.loadAnimation(context, R.anim.anim_gallery_hide)
    }

    /** 获取Emoji列表 */
    fun getListEmoji(): ArrayList<StickerView> {
        return emojiList
    }

    /** 设置Emoji列表 */
    fun setListEmoji(value: ArrayList<StickerView>) {
        emojiList = value
    }

    /** 设置参数 */
    fun setUpParams(params: RelativeLayout.LayoutParams) {
        initTopMargin = params.topMargin
        initHeight = params.height
    }

    /** 设置Emoji可触摸 */
    fun setEmojiTouchAble(able: Boolean) {
        for (sticker in emojiList) sticker.setTouchAble(able)
    }

    /** 显示面板 */
    private fun showPanel() {
        // Sticker touch is turned off while the gallery is open. The gallery is created and added
        // to container only on first use.
        showing = true
        // 设置所有Emoji不可触摸
        setEmojiTouchAble(false)
        // 初始化面板
        if (pasterPanel == null) {
            val context = context
            pasterPanel = EmojiGalleryView(context)
            container?.addView(pasterPanel,
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
        }
        pasterPanel?.setPasterCb(this)
        // 更改面板
        pasterPanel?.visibility = View.VISIBLE
        val panel = pasterPanel
        if (selectedIndex == noIndex) {
            panel?.resetLayout()
        } else if (panel != null) {
            // Active layout for editing a selected sticker. The gallery is made transparent, its
            // header views are hidden, and the content is pushed down by itemWidth, which is
            // screen height minus PREVIEW_WIDTH minus 42 dp. The !! and casts require
            // thirdRecycler, both adapters and RelativeLayout params on these children; otherwise
            // this throws.
            val itemSize: Int
            val panel2 = panel
            if (panel2.context != null) {
                panel2.galleryRootView?.setBackgroundColor(
                    ContextCompat.getColor(panel2.context, R.color.transparent))
            }
            itemSize = ScreenInfo.getScreenHeight() - EmojiGalleryView.PREVIEW_WIDTH - DisplayUtils.dpToPx(42f)
            panel2.itemWidth = itemSize
            panel2.checkNetwork()
            val thirdRecycler = panel2.thirdRecycler
            var thirdParams = thirdRecycler!!.layoutParams as CoordinatorLayout.LayoutParams
            // Detaches the recycler from any CoordinatorLayout behavior tied to the app bar, which
            // is hidden next.
            thirdParams.behavior = null
            thirdRecycler.layoutParams = thirdParams
            panel2.appBarLayout?.visibility = View.GONE
            panel2.collapsingToolbar?.visibility = View.GONE
            panel2.toolbar?.visibility = View.GONE
            var contentParams = panel2.contentLayout?.layoutParams as RelativeLayout.LayoutParams
            contentParams.topMargin = panel2.itemWidth
            panel2.contentLayout?.layoutParams = contentParams
            val secondParams = panel2.secondRecycler?.layoutParams as RelativeLayout.LayoutParams
            secondParams.topMargin = 0
            panel2.secondRecycler?.layoutParams = secondParams
            panel2.upButton?.visibility = View.VISIBLE
            panel2.upButton?.setOnClickListener(panel2.upClickListener)
            panel2.deleteButton?.visibility = View.VISIBLE
            panel2.returnButton?.visibility = View.GONE
            panel2.dividerImage?.visibility = View.VISIBLE
            panel2.titleBgImage?.visibility = View.GONE
            panel2.colorDivider?.visibility = View.GONE
            panel2.mode = EmojiGalleryView.MODE_ACTIVE
            panel2.secondAdapter!!.selectGroup(0)
            panel2.thirdAdapter!!.setMode(1)
            val shadowParams = panel2.shadowImage?.layoutParams as RelativeLayout.LayoutParams
            // The shadow sits 82 dp below the content top and is shown only when the gallery's
            // mOffset is positive.
            shadowParams.topMargin = panel2.itemWidth + DisplayUtils.dpToPx(82f)
            panel2.shadowImage?.layoutParams = shadowParams
            if (panel2.mOffset > 0) panel2.shadowImage?.visibility = View.VISIBLE
            else panel2.shadowImage?.visibility = View.GONE
        }
        pasterPanel?.setIfShowed(true)
        panelCallback?.onEditingChanged(true)
    }

    /** 隐藏面板 */
    private fun hidePanel() {
        // The flag and sticker touch are restored even if the panel was never created, but the
        // early return then skips the onEditingChanged(false) notice.
        showing = false
        // 设置所有emoji可触摸
        setEmojiTouchAble(true)
        // 隐藏面板
        val panel = pasterPanel ?: return
        panel.visibility = View.INVISIBLE
        panel.setIfShowed(false)
        panel.thirdAdapter?.clearSelection()
        panelCallback?.onEditingChanged(false)
    }

    /** 切换面板显示 */
    fun togglePanel(throttle: Boolean) {
        // 点击限制
        if (throttle && isClickThrottled() && !showing) return
        // Only opening is throttled: a click within 300 ms of the previous one cannot show the
        // panel, but it can always hide it. The timestamp is refreshed on every toggle that gets
        // through.
        lastClickTime = System.currentTimeMillis()
        if (selectedIndex == noIndex) {
            if (showing) hidePanel()
            else showPanel()
        } else {
            // With a selection, closing also ends editing on that sticker, animates it back and
            // clears the selection; opening shows the active layout for it.
            if (showing) {
                emojiList[selectedIndex].setEditing(false)
                emojiList[selectedIndex].animateRestore()
                hidePanel()
                selectedIndex = noIndex
            } else showPanel()
        }
    }

    override fun onDeleteClicked() {
        // The view is removed by selectedIndex but the list entry by lastIndex. These match
        // because the selection is only ever set to the last index, either on a newly appended
        // sticker or on a tapped one moved to the end.
        if (selectedIndex != noIndex) {
            removeView(emojiList[selectedIndex])
            emojiList.removeAt(emojiList.lastIndex)
        }
        selectedIndex = noIndex
        // With the selection cleared, this hides the panel if it is showing.
        togglePanel(true)
    }

    fun hasEmoji(): Boolean = emojiList.size > 0

    /** 点击限制 */
    fun isClickThrottled(): Boolean {
        // Returns true for a call within 300 ms of lastClickTime and leaves the stamp unchanged.
        // Otherwise it stamps the current time and returns false. Example: after a click accepted
        // at 1000 ms, a call at 1200 is throttled, and one at 1350 is accepted and becomes the new
        // stamp.
        if (System.currentTimeMillis() - lastClickTime < 300) return true
        lastClickTime = System.currentTimeMillis()
        return false
    }

    /**
     * With no selection, a pick creates a new full-size sticker at the end of the list and selects
     * it. With a selection, it replaces that sticker's bitmap and first location.
     */
    override fun onPasterSelected(emojiInfo: EmojiInfo, bitmap: Bitmap, cut: Int) {
        if (selectedIndex == noIndex) {
            val sticker = StickerView(context, initTopMargin, initHeight)
            sticker.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            bitmap.let { sticker.setBitmap(it) }
            sticker.setEmojiId(emojiInfo.id)
            sticker.setFirstLocation(bitmap)
            sticker.setEditing(true)
            sticker.setTouchAble(true)
            sticker.setTouchOnClk(clickListener)
            sticker.setTouchMoveLsn(moveListener)
            sticker.setDownMoveLsn(downMoveListener)
            emojiList.add(sticker)
            addView(sticker)
            selectedIndex = emojiList.size - 1
            sticker.listIndex = selectedIndex
        } else {
            val sticker = emojiList[selectedIndex]
            sticker.setEditing(true)
            sticker.setBitmap(bitmap)
            sticker.setFirstLocation(bitmap)
        }
        // When cut is 0 the panel closes, which also ends editing on the selected sticker and
        // clears the selection. Any other cut keeps the panel open with the selection held, so the
        // next pick replaces the same sticker.
        if (cut == 0) togglePanel(true)
    }

    override fun onReturnClicked() {
        // Uses the same throttled toggle as an outside touch, so an open panel is hidden.
        togglePanel(true)
    }
}
