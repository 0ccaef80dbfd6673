/*
 * Connects one effect tab's pager page to a grid list that the tab owns: one adapter, one grid
 * layout manager and one item decoration. recycleTab attaches them to the page's RecyclerView and
 * restores the saved scroll. resetPager saves the first visible row and detaches them again. Pager
 * lifecycle calls are final and forward to open no-op hooks. Effect selection and removal events
 * become adapter selection and scrolling, gated by the subclass's isEffectAvailable.
 */
package com.sollanor.fuport.effect.panel.tab

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.effect.panel.inject.EffectItemListener
import com.sollanor.fuport.effect.panel.inject.EffectPanelInjector
import com.sollanor.fuport.effect.panel.inject.EffectPanelListener
import com.sollanor.fuport.effect.panel.inject.EffectPanelView
import com.sollanor.fuport.effect.panel.inject.ItemHooker
import com.sollanor.fuport.effect.panel.data.EffectChangeListener
import com.sollanor.fuport.effect.panel.data.EffectInfoManager
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.sollanor.fuport.libeffect.R
import com.lemon.ltcommon.extension.roundToInt
import com.sollanor.fuport.common.bitmap.ScreenInfo as ScreenUtils
import com.lemon.ltui.adapter.SimpleRecyclerAdapter
import com.lemon.ltui.view.tab.TabVisibilityCallback
import com.lm.components.thread.event.EventBus

/**
 * spanCount is both the grid's column count and the divisor of the screen width for the
 * decoration, so it must be above zero.
 */
abstract class EffectTabBase(
    val context: Context,
    val effectPanel: EffectPanelInjector,
    val spanCount: Int
) : EffectItemListener, EffectChangeListener, EffectTabItem {

    final override var tabCallback: TabVisibilityCallback? = null
    lateinit var effectInfoManager: EffectInfoManager
    lateinit var effectApplyHelper: EffectPanelListener
    lateinit var eventBus: org.greenrobot.eventbus.EventBus
    lateinit var effectView: EffectPanelView
    internal var selectedItemView: View? = null
    private var registered = false
    private var recyclerView: RecyclerView? = null
    /**
     * scrollPosition stays -1 until resetPager saves a visible row, and recycleTab restores only
     * when it is 0 or more; scrollOffset is the top of that row in pixels.
     */
    private var scrollOffset = 0
    private var scrollPosition = -1

    var effectListener: ItemHooker? = null

    val adapter = SimpleRecyclerAdapter()
    private val layoutManager by lazy {
        GridLayoutManager(context, spanCount).apply {
            setRecycleChildrenOnDetach(true)
            spanSizeLookup = EffectSpanSizeLookup(adapter)
        }
    }

    /**
     * This value is read once, when itemDecoration is first built, so assigning a new Rect after
     * the first recycleTab leaves the spacing unchanged.
     */
    var itemSpacing: Rect = Rect(
        0, 4.roundToInt().toInt(), 0, 4.roundToInt().toInt()
    )

    private val itemDecoration by lazy {
        // Each item gets an equal share of the screen width, e.g. 1080 px over 4 spans gives 270
        // px.
        TabItemDecoration(adapter, ScreenUtils.getScreenWidth() / spanCount, itemSpacing)
    }

    @CallSuper
    override fun addCallback(callback: TabVisibilityCallback) {
        tabCallback = callback
        // Registration with the injector and the info manager runs only on the first call, while
        // the apply-helper listener is added on every call; removeCallback undoes only that one.
        // effectInfoManager is read right after injectTabBase, so it must be set by then or the
        // lateinit access throws.
        if (!registered) {
            registered = true
            effectPanel.injectTabBase(this)
            effectInfoManager.addListener(this)
        }
        effectApplyHelper.addListener(this)
    }

    @CallSuper
    override fun removeCallback(callback: TabVisibilityCallback) {
        tabCallback = null
        effectApplyHelper.removeListener(this)
    }

    final override fun bindTab(position: Int, view: View) {
        selectedItemView = view
        onItemViewBound(position, view)
    }

    /**
     * Runs the unbind hook while selectedItemView still refers to the old view, then forgets it so
     * pager start and stop no longer touch it.
     */
    final override fun attachView(view: View) {
        onItemViewUnbound(view)
        selectedItemView = null
    }

    final override fun onPagerStart() {
        onBeforeItemSelected()
        selectedItemView?.isSelected = true
    }

    final override fun onPagerStop() {
        onBeforeItemDeselected()
        selectedItemView?.isSelected = false
    }

    final override fun recycleTab(position: Int, view: View) {
        viewType = position
        // The list view is cached in the page's tag after the first lookup
        recyclerView = (view.getTag(R.id.effectItemList) as? RecyclerView)
            ?: (view.findViewById<View>(R.id.effectItemList) as RecyclerView).also {
                view.setTag(R.id.effectItemList, it)
            }
        recyclerView!!.apply {
            adapter = this@EffectTabBase.adapter
            itemAnimator = null
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = this@EffectTabBase.layoutManager
            for (i in 0 until itemDecorationCount) {
                removeItemDecorationAt(i)
            }
            addItemDecoration(itemDecoration)
        }
        adapter.autoScroll = false
        onEffectListReady()
        // GridLayoutManager is a LinearLayoutManager, so the cast succeeds and the saved row is
        // put back at its saved offset.
        if (scrollPosition >= 0) {
            (recyclerView?.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(scrollPosition, scrollOffset)
        }

    }

    /**
     * recycleTab must have run first, since recyclerView is dereferenced with !!. The layout
     * manager is detached so it can be attached to another RecyclerView later, which Android
     * refuses while it is still attached elsewhere.
     */
    final override fun resetPager() {
        (recyclerView!!.layoutManager as? LinearLayoutManager)?.let {
            scrollPosition = it.findFirstVisibleItemPosition()
            if (scrollPosition >= 0) {
                it.findViewByPosition(scrollPosition)?.let {
                    scrollOffset = it.top
                }
            }
        }
        recyclerView?.adapter = null
        recyclerView?.layoutManager = null
        recyclerView = null
        viewType = -1
    }

    final override fun refreshPager() {
        onAfterHide()
    }

    open fun onItemViewBound(position: Int, view: View) {}

    open fun onItemViewUnbound(view: View) {}

    open fun onEffectListReady() {}

    open fun onAfterHide() {}

    open fun onBeforeItemSelected() {}

    open fun onBeforeItemDeselected() {}

    fun selectItemById(id: Long) {
        adapter.selectItemId(id)
    }

    abstract fun isEffectAvailable(id: Long): Boolean

    fun setItems(list: List<PanelItem>) {
        adapter.setItems(list)
    }

    final override fun onEffectSelected(id: Long) {
        selectItemById(id)
    }

    final override fun onEffectRemoved(id: Long) {
        // The adapter scrolls to the id only when the subclass reports that this tab offers it.
        if (isEffectAvailable(id)) {
            adapter.scrollToItemId(id)
        }
    }

    override fun onEffectChanged(id: Long, info: EffectInfo, index: Long) {

    }

    class EffectSpanSizeLookup(private val adapter: SimpleRecyclerAdapter) :
        GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Items that are not a PanelItem take one span; e.g. with spanCount 4, an item whose
            // spanSize is 4 fills a whole row.
            return (adapter.getItemAt(position) as? PanelItem)?.spanSize ?: 1
        }
    }

}
