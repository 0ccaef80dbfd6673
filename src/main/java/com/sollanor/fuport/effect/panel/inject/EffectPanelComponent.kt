package com.sollanor.fuport.effect.panel.inject

import android.content.Context
import com.sollanor.fuport.effect.panel.core.downloader.EffectDownloader
import com.sollanor.fuport.effect.panel.data.EffectInfoManager
import com.sollanor.fuport.effect.panel.data.EffectSelectionHolder
import dagger.Component
import com.lm.components.thread.event.EventBus

/**
 * Dagger component that exposes panel dependencies to objects that are not injected.
 */
@Component
interface EffectPanelComponent {
    fun getUIContext(): Context

    fun getCyclicEffectCountHelper(): EffectSelectionHolder

    fun getEffectApplyHelper(): EffectPanelListener

    fun getEventBus(): EventBus

    fun getEffectDownloader(): EffectDownloader

    fun getEffectInfoManager(): EffectInfoManager

    fun getEffectView(): EffectView2

    /**
     * Nullable, so callers must handle the case where no hooker is provided.
     */
    fun getItemHooker(): ItemHooker?
}
