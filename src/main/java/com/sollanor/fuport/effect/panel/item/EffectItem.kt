/*
 * Operation row in the effect panel that shows a remote icon, opens the entry's deep link on click
 * and reports when it is shown and clicked. While bound, it listens on two buses: the
 * named-listener EventBus for bar-visibility events and the injected greenrobot bus for
 * page-selected events. Both subscriptions are added in onBind and removed in onUnbind. A show
 * report is sent on bind and again whenever the bar shows or the page is selected. The later
 * reports are sent only if the tab's callback enables the tab id and the adapter reports the bound
 * position as visible.
 */
package com.sollanor.fuport.effect.panel.item

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.sollanor.fuport.common.events.EffectOrFilterBarShowEvent
import com.sollanor.fuport.common.events.EffectPageSelectedEvent
import com.sollanor.fuport.effect.EffectPanelConfig as EffectConfigManager
import com.sollanor.fuport.effect.hotsticker.HotStickerEntity
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.tab.EffectTabItem
import com.sollanor.fuport.effect.panel.ui.PanelConstants
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.image.FuImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.lemon.ltcommon.extension.roundToInt
import com.lemon.ltcommon.util.AppLifecycle
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import com.lemon.ltui.adapter.ItemSelectionListener
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class EffectItem(
    val tabPanel: EffectTabItem,
    private val parentView: ViewGroup,
    private val effectInfo: HotStickerEntity?
) : PanelItem() {

    private val size = 50.roundToInt().toInt()

    private val layout = EffectPanelConfig.effectOperationItemLayout
    private val id = EffectPanelConfig.presetIdNine

    override fun getViewType(): Int = layout
    override val itemId: Long get() = id

    @Inject lateinit var eventBus: org.greenrobot.eventbus.EventBus
    @Inject lateinit var context: Context

    /**
     * Last bound position, used for the visibility check; it stays -1 until the first bind.
     */
    var pos = -1

    // Report the operation option when the effect bar becomes visible
    private val eventListener = EventListener {
        // Only a visible bar in defaultShow mode counts; any other event, mode or hide is ignored.
        if (it is EffectOrFilterBarShowEvent) {
            if (it.barMode == EffectOrFilterBarShowEvent.defaultShow) {
                if (it.visible) {
                    // After unbind the adapter is null, so a late event returns here without
                    // reporting.
                    val callback = tabPanel.tabCallback ?: return@EventListener
                    val adapter = adapter ?: return@EventListener
                    if (callback.isIdEnabled(tabPanel.itemId) &&
                        adapter.isPositionVisible(pos)
                    ) {
                        StickerReporter.reportShowOperationOption(
                            effectInfo?.reportName,
                            effectInfo?.deepLink
                        )
                    }
                }
            }
        }
    }

    override fun onBind(selectionListener: ItemSelectionListener, position: Int, view: View, bundle: Bundle?) {
        super.onBind(selectionListener, position, view, bundle)
        pos = position

        // effect icon获取
        itemView?.run {
            // The icon view is cached in the item view's tag, so later binds skip findViewById;
            // the cast throws if that view is not a FuImageView.
            val icon = (getTag(R.id.ivOperationIcon) as? FuImageView)
                ?: (findViewById<View>(R.id.ivOperationIcon) as FuImageView).also {
                    setTag(R.id.ivOperationIcon, it)
                }
            // The placeholder is set before the null checks, so a row without an entry or URL
            // still shows it.
            icon.hierarchy.setPlaceholderImage(R.drawable.ic_effect_placeholder)
            effectInfo ?: return@run
            effectInfo.iconUrl ?: return@run
            icon.controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(effectInfo.iconUrl)).build()
        }

        // Registered on every bind and removed on unbind, so a recycled row does not report for a
        // position it no longer holds.
        EventBus.getInstance().addListener("EffectOrFilterBarShowEvent", eventListener)
        eventBus.register(this)
        // Unlike the event paths, the report on bind checks only that the tab is enabled, not
        // whether the position is visible.
        val callback = tabPanel.tabCallback ?: return
        if (callback.isIdEnabled(tabPanel.itemId)) {
            StickerReporter.reportShowOperationOption(
                effectInfo?.reportName,
                effectInfo?.deepLink
            )
        }
    }

    override fun onUnbind(position: Int, view: View) {
        super.onUnbind(position, view)

        EventBus.getInstance().removeListener("EffectOrFilterBarShowEvent", eventListener)
        eventBus.unregister(this)
    }

    override fun onItemClick(view: View) {
        // The flag is set first. If there is no activity callback, no link opens, but the click
        // is still reported.
        PanelConstants.operationItemClicked = true
        // The deep link is handed to the callback with the current resumed activity, which may be
        // null.
        EffectConfigManager.getInstance().activityCallback?.onResult(
            AppLifecycle.resumedActivity.get(),
            effectInfo?.deepLink
        )
        StickerReporter.reportClickOperationOption(
            effectInfo?.reportName,
            effectInfo?.deepLink
        )
    }

    @Subscribe
    fun doOnBagContentSelected(event: EffectPageSelectedEvent) {
        // Deselection events are ignored.
        if (event.selected) {
            val callback = tabPanel.tabCallback ?: return
            val adapter = adapter ?: return
            if (callback.isIdEnabled(tabPanel.itemId) &&
                adapter.isPositionVisible(pos)
            ) {
                StickerReporter.reportShowOperationOption(
                    effectInfo?.reportName,
                    effectInfo?.deepLink
                )
            }
        }
    }

}
