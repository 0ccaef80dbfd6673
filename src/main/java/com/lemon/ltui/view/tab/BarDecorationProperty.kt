/*
 * Delegated property that keeps the tab bar's decoration in step with the assigned value:
 * reassigning removes the previous decoration from the bar and adds the new one.
 */
package com.lemon.ltui.view.tab

import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class BarDecorationProperty(private val tabLayout: TabLayout) : ObservableProperty<RecyclerView.ItemDecoration?>(null) {
    override fun afterChange(property: KProperty<*>, oldValue: RecyclerView.ItemDecoration?, newValue: RecyclerView.ItemDecoration?) {
        // Identity check, so assigning the same instance again neither removes nor re-adds it.
        if (oldValue!==newValue) {
            oldValue?.let {
                tabLayout.bar.removeItemDecoration(it)
            }
            newValue?.let {
                tabLayout.bar.addItemDecoration(it)
            }
        }
    }
}
