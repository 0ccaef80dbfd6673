/*
 * Callable that tells the layout's pager adapter its data set changed.
 */
package com.lemon.ltui.view.tab

class PagerNotifyLambda(private val tabLayout: TabLayout) : () -> Unit {
    override fun invoke() {
        tabLayout.pagerAdapter.notifyDataSetChanged()
    }
}
