/*
 * Shows the random tab: a refresh tile followed by a set of effects drawn at random, aiming for
 * randomCount of them. The set is saved as a comma-separated id string under settings key 20227,
 * so a recreated tab gets the same set back. loadRandomEffects first tries to restore that saved
 * set; only if nothing restores does it draw anew, filling from unused, then available, then used
 * effects. effectInfos holds the set and items mirrors its ids through syncEffectIds. Tabs between
 * addCallback and removeCallback sit in RandomTabRegistry.activeTabs, so a refresh event redraws
 * all of them.
 */
package com.sollanor.fuport.effect.panel.tab

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.events.EffectItemRefreshEvent
import com.sollanor.fuport.common.events.HideSettingContentEvent
import com.sollanor.fuport.common.events.HideSettingRatioEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.effect.panel.inject.EffectPanelInjector
import com.sollanor.fuport.effect.panel.api.EffectTabExtension
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.item.EffectItemViewHolder
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.sollanor.fuport.effect.panel.item.RefreshItem
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import com.sollanor.fuport.libeffect.R
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltui.view.tab.TabVisibilityCallback
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.DirUtils
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync

internal class RandomTab(
    position: Int,
    private val container: ViewGroup,
    injector: EffectPanelInjector
) : EffectTabBase(container.context, injector, position), EffectTabExtension {
    override val groupName: String = "random"
    override val itemId: Long = EffectPanelConfig.presetIdSix
    override var viewType: Int = 0
    /**
     * Each returns a fixed layout resource id rather than a computed value.
     */
    override val selectedIndex: Int by lazyOf(R.layout.effect_bar_item)
    override val itemCount: Int by lazyOf(R.layout.layout_default_effect_page_item)

    /**
     * The current random set; an empty list is what makes loadRandomEffects restore or draw a new
     * set.
     */
    private val effectInfos = mutableListOf<EffectInfo>()
    override val items: MutableList<Long> = mutableListOf()

    override fun onBeforeItemSelected() {
        doAsync {
            StickerReporter.reportClickStickerBag(
                false,
                groupName,
                RandomTabRegistry.columnCount,
                "",
                ""
            )
        }
    }

    override fun onAfterHide() {
        // Hiding the tab rebuilds its items from the current set and also dispatches events to
        // hide the settings content and ratio views.
        loadRandomEffects()
        EventBus.getInstance().dispatch(HideSettingContentEvent())
        EventBus.getInstance().dispatch(HideSettingRatioEvent())
    }

    private val randomItem = RefreshItem()

    init {
        // Must stay below randomItem's declaration: initializers run in textual order, so
        // randomItem is already built when it is injected.
        injector.injectItemCell(randomItem)
    }

    private val randomCount = 19

    override fun onItemViewBound(position: Int, view: View) {
        (view.findViewById<View>(R.id.ivBarRedPoint) as? ImageView)?.visibility = View.GONE
        val barIcon = (view.getTag(R.id.ivEffectBarIcon) as? ImageView)
            ?: (view.findViewById<View>(R.id.ivEffectBarIcon) as ImageView).also {
                view.setTag(R.id.ivEffectBarIcon, it)
            }
        barIcon.setBackgroundResource(R.drawable.bg_random_effect)
        backgroundIcon = barIcon
    }

    override fun onItemViewUnbound(view: View) {
        // Clears the background set in onItemViewBound and drops the reference, so the tab no
        // longer holds the unbound view.
        backgroundIcon?.background = null
        backgroundIcon = null
    }

    override fun onEffectListReady() {
        selectItemById(effectApplyHelper.currentEffectId)
    }

    private fun loadRandomEffects() {
        // Restores only when nothing is loaded yet; a non-empty effectInfos goes straight to
        // rebuilding the items.
        if (effectInfos.size <= 0) {
            val lastChoice = loadSavedEffectIds()
            if (lastChoice.size > 0) {
                effectInfos.addAll(effectInfoManager.getEffectInfos(lastChoice))
                syncEffectIds()
                // Saved ids that no longer resolve shrink the set, so the shorter set is written
                // back; three saved ids with two resolved leave a two-id string.
                if (effectInfos.size != lastChoice.size) {
                    saveEffectIds()
                }
            }
        }
        // Still empty means nothing was saved or nothing resolved, so a fresh set is drawn.
        if (effectInfos.size <= 0) {
            effectInfos.addAll(pickRandom(effectInfoManager.getUnusedEffects(), randomCount))
            // Each fallback only tops up the shortfall: if 15 unused effects are picked, 4 more
            // are requested from available effects, and any remainder from used ones.
            if (effectInfos.size < randomCount) {
                effectInfos.addAll(
                    pickRandom(
                        effectInfoManager.getAvailableEffects(),
                        randomCount - effectInfos.size
                    )
                )
            }
            if (effectInfos.size < randomCount) {
                effectInfos.addAll(
                    pickRandom(
                        effectInfoManager.getUsedEffects(),
                        randomCount - effectInfos.size
                    )
                )
            }
            syncEffectIds()
            // The fresh set is saved at once, so a recreated tab restores it instead of drawing
            // again.
            saveEffectIds()
        }
        var itemList = wrapItems(effectInfos)
        itemList = effectListener?.decorateItems(this, itemList) ?: itemList
        setItems(itemList)
    }

    private fun wrapItems(effectInfos: List<EffectInfo>): List<PanelItem> {
        val panelItems = mutableListOf<EffectItemViewHolder>()
        for (indexedEffect in effectInfos.withIndex()) {
            panelItems.add(
                EffectItemViewHolder(
                    effectPanel,
                    this,
                    container,
                    effectInfoManager.prefix,
                    indexedEffect.value
                )
            )
        }
        // The refresh tile always comes first, ahead of the effect holders.
        val itemList = mutableListOf<PanelItem>(randomItem)
        itemList.addAll(panelItems)
        return itemList
    }

    /**
     * Maps each index returned by DirUtils.randomDistinctIndices(count, sourceList.size) to its
     * element of sourceList, in the order the indices come back.
     */
    private fun pickRandom(sourceList: List<EffectInfo>, count: Int): List<EffectInfo> {
        val picked = mutableListOf<EffectInfo>()
        val indices = DirUtils.randomDistinctIndices(count, sourceList.size)
        for (i in indices) {
            picked.add(sourceList[i])
        }
        return picked
    }

    private var backgroundIcon: ImageView? = null

    override fun addCallback(callback: TabVisibilityCallback) {
        super.addCallback(callback)
        eventBus.register(this)
        // Pairs with the removal in removeCallback, so the registry holds only tabs with an
        // attached callback.
        RandomTabRegistry.activeTabs += this
    }

    override fun removeCallback(callback: TabVisibilityCallback) {
        super.removeCallback(callback)
        eventBus.unregister(this)
        RandomTabRegistry.activeTabs -= this
    }

    @Subscribe
    fun doOnEffectItemRefresh(event: EffectItemRefreshEvent) {
        // settings key 20227 holds the saved random effect ids
        SettingsStore.getInstance().setString(20227, "")
        // Emptying the saved string first makes each tab's loadRandomEffects skip the restore
        // step, and clearing effectInfos forces a new draw.
        for (tab in RandomTabRegistry.activeTabs) {
            tab.effectInfos.clear()
            tab.loadRandomEffects()
        }
    }

    private fun syncEffectIds() {
        items.clear()
        effectInfos.forEach {
            items.add(it.effectId)
        }
    }

    override fun isEffectAvailable(effectId: Long): Boolean {
        // Checks the current set directly rather than items, which holds the same ids.
        return effectInfos.firstOrNull { it.effectId == effectId } != null
    }

    private fun saveEffectIds() {
        // Joins ids with commas and drops the trailing comma: ids 12 and 34 give "12,34"; an empty
        // set saves an empty string.
        val effectIdStrBuilder = StringBuilder()
        effectInfos.forEach {
            effectIdStrBuilder.append(it.effectId)
            effectIdStrBuilder.append(",")
        }
        if (effectIdStrBuilder.isNotEmpty()) {
            effectIdStrBuilder.deleteCharAt(effectIdStrBuilder.length - 1)
        }
        SettingsStore.getInstance()
            .setString(20227, effectIdStrBuilder.toString())
        Logger.e("RandomEffectBag", "svae ids to local = $effectIdStrBuilder")
    }

    private fun loadSavedEffectIds(): List<Long> {
        val list = mutableListOf<Long>()
        val effectIdStr =
            SettingsStore.getInstance().getString(20227, "")
        if (!TextUtils.isEmpty(effectIdStr)) {
            // Entries that do not parse as Long are skipped, so a malformed piece drops only that
            // id.
            for (effectId in effectIdStr.split(",")) {
                effectId.toLongOrNull()?.let {
                    list.add(it)
                }
            }
        }
        return list
    }
}
