/*
 * Panel row that, when clicked, opens the effect resource management screen and reports entry to
 * the delete-sticker page.
 */
package com.sollanor.fuport.effect.panel.item

import android.content.Context
import android.content.Intent
import android.view.View
import com.sollanor.fuport.effect.EffectResManagerActivity
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import javax.inject.Inject

class EffectManagerItem : PanelItem() {

    @Inject lateinit var context: Context

    private val layout = EffectPanelConfig.effectDeleteItemLayout
    private val id = EffectPanelConfig.presetIdFive

    override fun getViewType(): Int = layout
    override val itemId: Long get() = id

    override fun onItemClick(view: View) {
        val intent = Intent(context, EffectResManagerActivity::class.java)
        // The injected Context need not be an Activity, and starting an activity from a
        // non-activity context requires NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        StickerReporter.reportEnterDeleteStickerPage()
    }
}
