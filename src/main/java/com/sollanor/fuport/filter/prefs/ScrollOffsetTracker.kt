/*
 * Sums the scroll deltas that a RecyclerView reports after the tracker is attached.
 */
package com.sollanor.fuport.filter.prefs

import androidx.recyclerview.widget.RecyclerView

// 滚动位置记录

class ScrollOffsetTracker(private val recyclerView: RecyclerView) {
    private var scrollX = 0
    private var scrollY = 0

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recycler: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recycler, dx, dy)
                // Offsets start at zero at construction, so they count from the position when the
                // listener was added, not from the start of the list.
                scrollX = scrollX + dx
                scrollY = scrollY + dy
            }
        })
    }
}
