/*
 * Tests TabLayout with three text tabs. Once attached to an activity, it shows the tab titles in
 * the bar and selects and starts the first tab. A tap on the second bar item moves the pager
 * there, stops the first tab and starts the second. Tab records the calls TabLayout makes on it so
 * each of these steps can be asserted.
 */
package com.lemon.ltui.view.tab

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import org.robolectric.RuntimeEnvironment
import com.lemon.ltui.UiModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TabLayoutTest {

    /** A tab whose bar item and page are plain text rows. */
    class Tab(override val itemId: Long, private val title: String) : TabAdapter {
        /**
         * Both members report the platform's one-line text row layout; bindTab casts the bar view
         * it receives to TextView to set the title.
         */
        override val itemCount: Int = android.R.layout.simple_list_item_1
        override val selectedIndex: Int = android.R.layout.simple_list_item_1
        /**
         * started follows onPagerStart and onPagerStop, pageView holds the view last passed to
         * recycleTab until resetPager, and shown counts refreshPager calls.
         */
        var started = false
        var pageView: View? = null
        var shown = 0

        override fun onPagerStart() { started = true }
        override fun onPagerStop() { started = false }
        override fun resetPager() { pageView = null }
        override fun refreshPager() { shown++ }
        override fun bindTab(position: Int, view: View) { (view as TextView).text = title }
        override fun attachView(view: View) {}
        override fun addCallback(callback: TabVisibilityCallback) {}
        override fun removeCallback(callback: TabVisibilityCallback) {}
        override fun recycleTab(position: Int, view: View) { pageView = view }
    }

    @Test
    fun showsTheTabsAndSwitchesTheSelectedOneOnATap() {
        UiModule.instance.init(RuntimeEnvironment.getApplication(), "test")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = TabLayout(activity)
        // The bar lays out its items through this manager, which is set before the tabs are
        // installed.
        layout.barLayoutManager = LinearLayoutManager(activity)
        val barSelections = mutableListOf<Long>()
        layout.doOnBarSelected = { _, id -> barSelections += id }
        val tabs = listOf(Tab(11, "hot"), Tab(22, "new"), Tab(33, "mine"))
        // The tabs are installed while the layout is still detached; selecting the first tab waits
        // until it is attached and the main looper has run.
        TabsReplaceAction(layout, tabs).invoke()

        activity.setContentView(layout)
        // Idling runs layout and any posted work, so the bar has children and the first tab is
        // selected and shown once.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("hot", "new", "mine"), (0 until layout.bar.childCount).map { (layout.bar.getChildAt(it) as TextView).text.toString() })
        assertEquals(11L, layout.selectedTabId)
        assertTrue(tabs[0].started)
        assertEquals(1, tabs[0].shown)

        layout.bar.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(22L, layout.selectedTabId)
        // The pager follows the bar to the page at index 1.
        assertEquals(1, layout.pager.currentItem)
        assertFalse(tabs[0].started)
        assertTrue(tabs[1].started)
        assertEquals(1, tabs[1].shown)
        // recycleTab has handed the second tab a view.
        assertTrue(tabs[1].pageView != null)
        // The initial selection of 11 was reported as well, then 22 after the tap.
        assertEquals(listOf(11L, 22L), barSelections)
    }
}
