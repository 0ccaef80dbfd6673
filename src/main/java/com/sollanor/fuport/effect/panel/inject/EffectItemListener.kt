/*
 * Callback for an effect being selected or removed, keyed by effect id.
 */
package com.sollanor.fuport.effect.panel.inject

interface EffectItemListener {
    fun onEffectRemoved(effectId: Long)
    fun onEffectSelected(effectId: Long)
}
