/*
 * Dagger component with members-injection methods that fill the injected fields of panel items and
 * tab bases; each object must be passed in before those fields are used.
 */
package com.sollanor.fuport.effect.panel.inject

import com.sollanor.fuport.effect.panel.item.AbstractEffectItem
import com.sollanor.fuport.effect.panel.item.EffectItem
import com.sollanor.fuport.effect.panel.item.EffectManagerItem
import com.sollanor.fuport.effect.panel.item.RefreshItem
import com.sollanor.fuport.effect.panel.tab.EffectTabBase
import dagger.Component

@Component
interface EffectPanelInjector {
    fun injectItemBinder(obj: AbstractEffectItem)

    fun injectItemCell(obj: RefreshItem)

    fun injectItemTile(obj: EffectManagerItem)

    fun injectItemView(obj: EffectItem)

    fun injectTabBase(obj: EffectTabBase)
}
