/*
 * Callable that replaces the layout's tab list in place and rebuilds the bar and pager only while
 * the layout is attached.
 */
package com.lemon.ltui.view.tab

class TabsReplaceAction(private val tabLayout: TabLayout, private val newTabs: List<TabAdapter>) : () -> Unit {
    override fun invoke() {
        tabLayout.tabs.clear()
        tabLayout.tabs.addAll(newTabs)
        if (tabLayout.attached) {
            tabLayout.rebuildTabs()
        }
    }
}
