/*
 * Single-method callback; EffectLoadErrorView calls onRefresh when its retry text is tapped.
 */
package com.sollanor.fuport.effect.panel.ui.callback

/** Told when the user asks a panel to load its list again. */
interface PanelCallback {
    fun onRefresh()
}
