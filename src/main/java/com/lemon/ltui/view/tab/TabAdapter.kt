/*
 * Declares what a tab source provides: item count and selection, pager lifecycle hooks, binding
 * and recycling tab views, and visibility callbacks.
 */
package com.lemon.ltui.view.tab

import android.view.View

interface TabAdapter {
  val itemCount: Int
  val itemId: Long
  val selectedIndex: Int

  fun onPagerStart()
  fun onPagerStop()
  fun resetPager()
  fun refreshPager()

  fun bindTab(position: Int, view: View)

  fun attachView(view: View)
  fun addCallback(callback: TabVisibilityCallback)
  fun removeCallback(callback: TabVisibilityCallback)
  fun recycleTab(position: Int, view: View)
}
