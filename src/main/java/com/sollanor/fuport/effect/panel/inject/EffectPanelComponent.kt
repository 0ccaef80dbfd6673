/*
 * Dagger component exposing the effect panel's shared dependencies: UI context, selection holder,
 * apply listener, event bus, downloader, info manager, panel view and an item hooker that may be
 * null.
 */
package com.sollanor.fuport.effect.panel.inject

import android.content.Context
import com.sollanor.fuport.effect.panel.core.downloader.EffectDownloader
import com.sollanor.fuport.effect.panel.data.EffectInfoManager
import com.sollanor.fuport.effect.panel.data.EffectSelectionHolder
import dagger.Component
import org.greenrobot.eventbus.EventBus

@Component
interface EffectPanelComponent {
    fun getUIContext(): Context

    val cyclicEffectCountHelper: EffectSelectionHolder

    val effectApplyHelper: EffectPanelListener

    val eventBus: EventBus

    val effectDownloader: EffectDownloader

    val effectInfoManager: EffectInfoManager

    val effectView: EffectPanelView

    val itemHooker: ItemHooker?
}
