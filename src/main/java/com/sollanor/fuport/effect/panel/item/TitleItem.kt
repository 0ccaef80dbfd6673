/*
 * Static title row with a fixed layout, used as view type, and a fixed preset id.
 */
package com.sollanor.fuport.effect.panel.item

import com.sollanor.fuport.effect.panel.data.EffectPanelConfig

class TitleItem : PanelItem() {
    private val layout = EffectPanelConfig.effectEmptyItemLayout
    private val id = EffectPanelConfig.presetIdOne

    override fun getViewType(): Int = layout
    override val itemId: Long get() = id
}
