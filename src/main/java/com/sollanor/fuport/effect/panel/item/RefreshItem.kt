/*
 * Refresh row that posts an EffectItemRefreshEvent on the injected bus when clicked, and reports
 * the click. Clicks are throttled, so a rapid double tap triggers one refresh.
 */
package com.sollanor.fuport.effect.panel.item

import android.os.SystemClock
import android.view.View
import com.sollanor.fuport.common.events.EffectItemRefreshEvent
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.libeffect.R
import com.lm.components.thread.event.EventBus
import javax.inject.Inject

class RefreshItem : PanelItem() {

    @Inject lateinit var eventBus: org.greenrobot.eventbus.EventBus

    /**
     * Starts at 0, so the first click passes once uptime exceeds 500 ms.
     */
    private var lastClickTime = 0L
    private val layout = R.layout.effect_refresh_item
    private val id = EffectPanelConfig.presetIdSeven

    override fun getViewType(): Int = layout
    override val itemId: Long get() = id

    override fun onItemClick(view: View) {
        // Example: a click at 10000 ms posts; one at 10400 is dropped; one at 10600 posts. Only
        // accepted clicks move the window.
        if (SystemClock.uptimeMillis() - lastClickTime > 500L) {
            val effectItemRefreshEvent = EffectItemRefreshEvent()
            eventBus.post(effectItemRefreshEvent)
            lastClickTime = SystemClock.uptimeMillis()
            StatsReporter.reportEventOnly("click_randow_sticker_reload")
        }
    }

}
