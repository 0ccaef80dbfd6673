/*
 * A FrameLayout that inflates a styled layout holding a RecyclerView tab bar and a ViewPager, and
 * keeps the bar selection and the current page tied together through a shared selected item id.
 * Adapters are set only while attached to a window, and rebuildTabs turns the tabs list into bar
 * items and pager pages. A bar click moves the pager, and a page change selects the matching bar
 * item. Each rebuild shares one counter map between its bar and pager wrappers, so a tab's
 * callback registration is counted across both kinds of binding.
 */
package com.lemon.ltui.view.tab

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.InflateException
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sollanor.fuport.ktui.R
import com.lemon.ltcommon.util.postOnUiThread
import com.lemon.ltui.view.ViewUtils
import com.lemon.ltui.adapter.AdapterItem
import com.lemon.ltui.adapter.ItemSelectionListener
import com.lemon.ltui.adapter.PageChangeDispatcher
import com.lemon.ltui.adapter.SimpleRecyclerAdapter
import com.lemon.ltui.adapter.TabPagerAdapter

open class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defAttr:Int = R.attr.tabStyle, defRes: Int = 0)
    : FrameLayout(context, attrs, defAttr), TabVisibilityCallback {
    val tabs: MutableList<TabAdapter> = ArrayList()
    open var doOnPagerSelected: ((Int, Int, Long) -> Unit)? = null
    open var doOnBarSelected: ((Int, Long) -> Unit)? = null
    /**
     * When greater than zero, a bar click switches the pager only after postOnUiThread with this
     * delay; zero or less switches at once.
     */
    open var delayBarSelectionDispatch: Long = 0
    internal var attached = false
    var smoothScrollable = false
    var barLayoutManager: RecyclerView.LayoutManager? = null
        set(m) {
            // Makes the linear manager recycle the bar's children when the bar is detached from
            // the window, instead of keeping them.
            if (m is LinearLayoutManager) {
                m.recycleChildrenOnDetach = true
            }
            bar.layoutManager = m
            field = m
        }

    private val pagerLayoutManager = TabPagerView.PagerLayoutManager(context)
    var barDecoration : RecyclerView.ItemDecoration? by BarDecorationProperty(this)
    private val tabLayoutView: View
    var offscreenPageLimit = 1
        set(value) {
            field = value
            pager.offscreenPageLimit = value
        }
    protected lateinit var barAdapter: SimpleRecyclerAdapter
    internal lateinit var pagerAdapter: TabPagerAdapter
    /**
     * -1 means no selection; rebuildTabs replaces any id that matches no tab with the first tab's
     * id.
     */
    protected var selectedId = -1L
    lateinit var bar: RecyclerView
        private set
    lateinit var pager: ViewPager
        private set

    //填充view
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabStyleable, defAttr, defRes)
        val layoutId = typedArray.getResourceId(R.styleable.TabStyleable_tabLayout, -1)
        // The style must name a layout through tabLayout; without one the view cannot be built.
        if (layoutId==-1) {
            throw InflateException("no tab layout!!")
        }
        typedArray.recycle()
        tabLayoutView = ViewUtils.inflate(this@TabLayout, layoutId)
        // The inflated layout must contain both ids with these exact view types; a missing or
        // wrongly typed view fails construction.
        bar = findViewById<View>(R.id.tabBarContainer) as? RecyclerView ?: throw IllegalStateException("no bar recyclerview!!")
        pager = (findViewById<View>(R.id.tabPagerContainer)) as? ViewPager ?: throw IllegalStateException("no tab pagerview!!")

        bar.setHasFixedSize(true)
        barAdapter = SimpleRecyclerAdapter()
        bar.animation = null

        pagerAdapter = TabPagerAdapter()
        pager.offscreenPageLimit = offscreenPageLimit
        // Page changes drive the bar: the adapter position is mapped to a tab, its id is selected
        // in the bar, and doOnPagerSelected gets both positions and the id. Positions outside tabs
        // are ignored.
        pager.addOnPageChangeListener(PageChangeDispatcher {
            pageSelectedCallback = { callbackPosition: Int, adapterPosition: Int ->
                val pos = tabs.getOrNull(adapterPosition)
                if (pos!=null) {
                    barAdapter.selectItemId(pos.itemId)
                    doOnPagerSelected?.invoke(callbackPosition, adapterPosition, pos.itemId)
                }
            }
        })
    }

    internal fun rebuildTabs() {
        // Keeps the previous selection if its id still exists, otherwise falls back to the first
        // tab, or to -1 when tabs is empty. Example: with ids 5, 7, 9 and selectedId 7 the index
        // is 1; with selectedId 3 the index becomes 0 and selectedId becomes 5.
        var selectedTab = tabs.indexOfFirst { it.itemId == selectedId }
        if (selectedTab == -1) {
            selectedTab = 0
            selectedId = tabs.getOrNull(selectedTab)?.itemId ?: -1L
        }
        // Shared by the bar and pager wrappers of this rebuild, so a tab bound in both places
        // registers this layout as its callback once, and drops it only when every binding is
        // released.
        val idInvisibleCounter = LongSparseArray<Int>()

        barAdapter.selectItemId(selectedId)
        barAdapter.setItems(tabs.map { BarTabCallback(it, idInvisibleCounter) })
        pagerAdapter.setPages(tabs.map { PagerTabCallback(it, idInvisibleCounter) })
        pager.setCurrentItem(selectedTab, smoothScrollable)
        // A cache as large as the tab count lets scrolled-off bar items be reused without
        // rebinding.
        bar.setItemViewCacheSize(tabs.size)
    }

    /**
     * TabsReplaceAction rebuilds at once only while attached; otherwise the rebuild happens here,
     * after the adapters are set.
     */
    override fun onAttachedToWindow() {
        attached = true
        super.onAttachedToWindow()
        bar.adapter = barAdapter
        pager.adapter = pagerAdapter
        rebuildTabs()
    }

    /**
     * Wraps a tab as a bar item whose view type is the tab's selectedIndex; position holds the
     * last bound adapter position, or -1 while unbound.
     */
    inner class BarTabCallback(private val tab: TabAdapter, private val indexes: LongSparseArray<Int>) : AdapterItem {
        override fun getViewType(): Int = tab.selectedIndex
        override val itemId: Long = tab.itemId
        private var position = -1

        override fun onBind(listener: ItemSelectionListener, position: Int, view: View, payloads: Bundle?) {
            retainTab(this@TabLayout, indexes, tab)
            tab.bindTab(position, view)
            this.position = position
        }

        /**
         * Records the selection and starts the tab's pager work; doOnBarSelected receives the last
         * bound position, which is -1 if the item is not bound.
         */
        override fun onSelected() {
            selectedId = itemId
            tab.onPagerStart()
            doOnBarSelected?.invoke(position, itemId)

        }

        override fun onDeselected() {
            tab.onPagerStop()
        }

        override fun onItemClick(v: View) {
            selectedId = itemId
            barAdapter.selectItemId(itemId)
            pager.apply {
                // position is taken at click time, also for the delayed switch
                val pos = this@BarTabCallback.position
                // With a delay the switch is posted, and smoothScrollable is read when the post
                // runs rather than at click time.
                if (delayBarSelectionDispatch > 0) {
                    postOnUiThread(delayBarSelectionDispatch) {
                        val switch = smoothScrollable
                        setCurrentItem(pos, switch)
                    }
                } else {
                    val switch = smoothScrollable
                    setCurrentItem(pos, switch)
                }
            }
        }

        override fun onItemLongClick(v: View) {}

        /**
         * Hands the view back to the tab, clears the position, then releases the count taken in
         * onBind.
         */
        override fun onUnbind(position: Int, view: View) {
            tab.attachView(view)
            this.position = -1
            releaseTab(this@TabLayout, indexes, tab)
        }
    }

    /**
     * Wraps a tab as a pager page; binding a page view retains the tab in the same counter map as
     * the bar, and unbinding releases it.
     */
    inner class PagerTabCallback(private val tab: TabAdapter, private val indexes: LongSparseArray<Int>) : TabPagerAdapter.PagerItemCallback {
        override fun onPagerBind() {
            tab.refreshPager()
        }

        override val pagerPosition: Int
            get() = tab.itemCount
        override fun onPagerBindView(position: Int, view: View) {
            retainTab(this@TabLayout, indexes, tab)
            tab.recycleTab(position, view)
        }

        override fun onPagerUnbindView(position: Int, view: View) {
            tab.resetPager()
            releaseTab(this@TabLayout, indexes, tab)
        }
    }

    /**
     * Adapters are cleared on detach and attached turns false, so tab replacements only update the
     * list until the next attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bar.adapter = null
        pager.adapter = null
        attached = false
    }

    /**
     * selectedId is stored even when no tab has this id, and a later rebuildTabs then falls back
     * to the first tab.
     */
    fun selectTabById(id: Long) {
        selectedId = id
        val index = tabs.indexOfFirst { it.itemId == id }
        if (index != -1) {
            barAdapter.selectItemId(id)
            pager.setCurrentItem(index, smoothScrollable)
        }
    }

    /**
     * Calls onSelected directly on the bar item currently bound to the id, if any, then moves the
     * pager with smoothScrollable.
     */
    fun selectTabByIdSmooth(id: Long, smooth: Boolean) {
        selectedId = id
        val index = tabs.indexOfFirst { it.itemId == id }
        if (index != -1) {
            barAdapter.boundHolders.find { barAdapter.holderMatchesId(it, id) }?.boundItem?.onSelected()
            pager.setCurrentItem(index, smoothScrollable)
        }
    }

    /**
     * As the tab visibility callback, only the selected id counts as enabled, so handleTab is true
     * just for the selected tab.
     */
    final override fun isIdEnabled(id: Long): Boolean = id == selectedId

    final override fun handleTab(tab: TabAdapter): Boolean = isIdEnabled(tab.itemId)

    open val selectedTabId: Long
        get() = selectedId
    /**
     * Null when no tab in tabs carries selectedId.
     */
    open val selectedTab: TabAdapter?
        get() = tabs.find { it.itemId == selectedId }
}
