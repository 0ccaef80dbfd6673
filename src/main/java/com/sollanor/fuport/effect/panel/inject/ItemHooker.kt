/*
 * Hook that returns replacement lists: panel items for a tab adapter, and a filtered effect list.
 */
package com.sollanor.fuport.effect.panel.inject

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.lemon.ltui.view.tab.TabAdapter

interface ItemHooker {
    fun decorateItems(
        fragment: TabAdapter,
        origin: List<PanelItem>
    ): List<PanelItem>

    fun filterEffects(origin: List<EffectInfo>): List<EffectInfo>
}
