/*
 * Lets callers find tabs and items by value, read the panel's scene, and set the effect id to
 * apply automatically.
 */
package com.sollanor.fuport.effect.panel.inject

import com.sollanor.fuport.effect.panel.tab.EffectTabItem

interface EffectPanelView {
    /**
     * Index of the effect among the given tab's items.
     */
    fun findItemIndex(tab: EffectTabItem, effectId: Long): Int

    fun findTabIndex(tabType: EffectTabItem): Int

    val scene: Int

    var autoApplyEffectId: Long
}
