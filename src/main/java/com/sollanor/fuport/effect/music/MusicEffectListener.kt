/*
 * Callbacks that MusicEffectPresenter fires as its music switch shows, hides or toggles.
 */
package com.sollanor.fuport.effect.music

interface MusicEffectListener {
    fun onShown()
    fun onHidden()

    /**
     * 点击开关按钮一次，调用一次 onStatusOn() or onStatusOff()
     */
    fun onStatusOn()
    fun onStatusOff()
    fun onToggleClicked()
}
