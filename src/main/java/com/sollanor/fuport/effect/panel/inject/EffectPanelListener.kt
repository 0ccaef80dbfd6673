/*
 * Controls the panel: the current effect id, selecting an effect in a group, refresh, and item
 * listeners.
 */
package com.sollanor.fuport.effect.panel.inject

interface EffectPanelListener {
    fun addListener(listener: EffectItemListener)

    val currentEffectId: Long

    fun refresh()

    fun removeListener(listener: EffectItemListener)

    fun selectEffect(effectId: Long, groupId: Long)
}
