/*
 * Base class for effect panel rows that need injected services. On the first bind, it asks the
 * registrar to fill its @Inject fields and registers itself with the effect info manager as a
 * change listener. On every bind and unbind, it runs the subclass hooks around PanelItem's own
 * bookkeeping. Injection must come before any injected field is read, because lateinit fields
 * throw until they are set.
 */
package com.sollanor.fuport.effect.panel.item

import android.os.Bundle
import android.view.View
import com.sollanor.fuport.effect.panel.inject.EffectPanelInjector
import com.sollanor.fuport.effect.panel.inject.EffectPanelListener
import com.sollanor.fuport.effect.panel.inject.EffectPanelView
import com.sollanor.fuport.effect.panel.core.downloader.EffectDownloader
import com.sollanor.fuport.effect.panel.data.EffectChangeListener
import com.sollanor.fuport.effect.panel.data.EffectInfoManager
import com.sollanor.fuport.effect.panel.data.EffectSelectionHolder
import com.lemon.ltui.adapter.ItemSelectionListener
import com.lm.components.thread.event.EventBus
import javax.inject.Inject

abstract class AbstractEffectItem(private val itemRegistrar: EffectPanelInjector) : PanelItem(),
    EffectChangeListener {

    /**
     * Guards the one-time injection and listener registration across repeated binds of a recycled
     * item; it is never reset on unbind.
     */
    private var inited = false

    @Inject lateinit var cyclicEffectCountHelper: EffectSelectionHolder
    @Inject lateinit var effectApplyHelper: EffectPanelListener
    @Inject lateinit var downloader: EffectDownloader
    @Inject lateinit var effectInfoManager: EffectInfoManager
    @Inject lateinit var effectView: EffectPanelView
    @Inject lateinit var eventBus: org.greenrobot.eventbus.EventBus

    open fun onItemUnbind(view: View) {

    }

    open fun onItemBind() {
    }

    override fun onBind(selectionListener: ItemSelectionListener, position: Int, view: View, bundle: Bundle?) {
        if (!inited) {
            inited = true
            itemRegistrar.injectItemBinder(this)
            effectInfoManager.addListener(this)
        }
        // Super stores the adapter and view first, so onItemBind can already read them.
        super.onBind(selectionListener, position, view, bundle)
        onItemBind()
    }

    override fun onUnbind(position: Int, view: View) {
        // The hook runs before super clears itemView and adapter, so subclasses can still use them
        // here.
        onItemUnbind(view)
        super.onUnbind(position, view)
    }
}
