/*
 * Turns ViewPager page-change events into optional callbacks, which the block run at construction
 * sets up. Page selection reports both the previous page and the new one.
 */
package com.lemon.ltui.adapter

import androidx.viewpager.widget.ViewPager

class PageChangeDispatcher(block: PageChangeDispatcher.() -> Unit) : ViewPager.OnPageChangeListener {

    /**
     * Stays -1 until the first selection. Selecting page 0 and then page 2 calls back with (-1, 0)
     * and then (0, 2), because this field is updated after the callback.
     */
    private var lastSelectedPosition: Int = -1

    var pageSelectedCallback: ((lastPage: Int, newPage: Int) -> Unit)? = null
    private var pageScrolledCallback: ((Int, Float, Int) -> Unit)? = null
    private var scrollStateCallback: ((Int) -> Unit)? = null

    init {
        block.invoke(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollStateCallback?.invoke(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        pageScrolledCallback?.invoke(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        pageSelectedCallback?.invoke(lastSelectedPosition, position)
        lastSelectedPosition = position
    }
}
