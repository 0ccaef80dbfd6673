/*
 * Contract for effect panel tabs: a TabAdapter plus view type, visibility callback, group name and
 * item ids.
 */
package com.sollanor.fuport.effect.panel.tab

import com.lemon.ltui.view.tab.TabAdapter
import com.lemon.ltui.view.tab.TabVisibilityCallback

interface EffectTabItem : TabAdapter {
    var viewType: Int
    var tabCallback: TabVisibilityCallback?
    val groupName: String
    val items: List<Long>
}
