/*
 * Static panel row whose only behaviour is its fixed layout, used as view type, and its fixed
 * preset id.
 */
package com.sollanor.fuport.effect.panel.item

import com.sollanor.fuport.effect.panel.data.EffectPanelConfig

/**
 * 特效收藏-无收藏特效
 */
class EmptyEffectItem : PanelItem() {
    private val layout = EffectPanelConfig.collectionTipItemLayout
    private val id = EffectPanelConfig.presetIdEight

    override fun getViewType(): Int = layout
    override val itemId: Long get() = id
}
