/*
 * Keeps the PagerItemCallback list. ViewPager calls instantiateItem and destroyItem to bind and
 * unbind page views, and setPrimaryItem to mark the current one. Each page is a private Page
 * holding its callback and view, which isViewFromObject matches by identity.
 */
package com.lemon.ltui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager over the tabs' pages: each page inflates the layout its callback names and is bound to that
 * callback; the page that becomes current is told with onPagerBind. A data change rebuilds every
 * page.
 */
class TabPagerAdapter : PagerAdapter() {

    private val pages: MutableList<PagerItemCallback> = mutableListOf()
    /**
     * The callback last told onPagerBind. It is null before the first page and after that page is
     * destroyed, so a page that comes back is told again.
     */
    private var currentPage: PagerItemCallback? = null

    fun setPages(newPages: List<PagerItemCallback>) {
        pages.clear()
        pages.addAll(newPages)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val callback = pages[position]
        val view = LayoutInflater.from(container.context).inflate(callback.pagerPosition, container, false)
        container.addView(view)
        callback.onPagerBindView(position, view)
        return Page(callback, view)
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val page = item as Page
        container.removeView(page.view)
        if (currentPage === page.callback) {
            currentPage = null
        }
        page.callback.onPagerUnbindView(position, page.view)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val callback = (item as Page).callback
        // ViewPager calls setPrimaryItem on every update, so this identity check limits
        // onPagerBind to one call per change of page.
        if (currentPage !== callback) {
            currentPage = callback
            callback.onPagerBind()
        }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = (item as Page).view === view

    /**
     * POSITION_NONE makes ViewPager destroy and recreate every page after notifyDataSetChanged,
     * unchanged callbacks included.
     */
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    private class Page(val callback: PagerItemCallback, val view: View)

    interface PagerItemCallback {
        /** The layout the page is inflated from. */
        val pagerPosition: Int

        fun onPagerBind()

        fun onPagerBindView(position: Int, view: View)

        fun onPagerUnbindView(position: Int, view: View)
    }
}
