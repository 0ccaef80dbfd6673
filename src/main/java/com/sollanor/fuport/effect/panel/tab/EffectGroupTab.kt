/*
 * Drives one tab of the effect bar for an effect group. It loads the group's normal or selected
 * icon into the tab view and shows a red dot while the group has new effects. It also supplies the
 * panel's item list, built from the group's effects. addCallback counts the new effects and fills
 * tabItems with view holders; refreshTabItems later passes them through the listener and the scene
 * decoration into setItems. On first selection, attachGroupToEffects tags each new effect with
 * this group id and writes them back on a background thread, once per tab instance.
 */
package com.sollanor.fuport.effect.panel.tab

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.events.EffectPageSelectedEvent
import com.sollanor.fuport.common.events.HideSettingContentEvent
import com.sollanor.fuport.common.events.HideSettingRatioEvent
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.effect.hotsticker.HotStickerManager
import com.sollanor.fuport.effect.panel.inject.EffectPanelInjector
import com.sollanor.fuport.effect.panel.core.itemsReported
import com.sollanor.fuport.effect.panel.item.EffectItem
import com.sollanor.fuport.effect.panel.item.EffectItemViewHolder
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.image.FuImageView
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.dpToPx
import com.lemon.ltui.view.setVisible
import com.lemon.ltui.view.tab.TabVisibilityCallback
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.event.EventBus
import org.jetbrains.anko.doAsync

class EffectGroupTab(
    groupKey: Int,
    private val container: ViewGroup,
    effectPanel: EffectPanelInjector,
    private val prefix: String,
    private val groupInfo: EffectGroupInfo
) : EffectTabBase(container.context, effectPanel, groupKey) {

    /**
     * Compared with TabConstants.TYPE_SCENE in onAfterHide and decorateItems to decide whether
     * scene-only handling applies.
     */
    override var viewType: Int = 0
    override val groupName: String = groupInfo.name
    override val items: List<Long> = groupInfo.items

    override val itemId: Long get() = groupId
    override val selectedIndex: Int get() = icon
    override val itemCount: Int get() = view

    private val placeholderRes: Int = R.drawable.ic_effect_placeholder

    private val width = 27.dpToPx().toInt()
    private val height = width

    private val groupId = groupInfo.groupId
    /**
     * Both icon URLs prepend prefix to the group's relative paths; iconUrl is shown while
     * unselected, selIconUrl while selected.
     */
    private val iconUrl = prefix + groupInfo.iconUrl
    private val selIconUrl = prefix + groupInfo.selIconUrl
    private val icon = R.layout.effect_bar_item
    private val view = R.layout.layout_default_effect_page_item

    /** 此分组中新增特效的数量。*/
    private var newEffectCount = 0

    /**
     * Swaps to the selected icon with no fade and hides the red dot. hasNewEffects is read before
     * attachGroupToEffects because that call resets newEffectCount to 0.
     */
    override fun onBeforeItemSelected() {
        selectedItemView?.cachedView<FuImageView>(R.id.ivEffectBarIcon)?.loadImage(selIconUrl, false)
        selectedItemView?.cachedViewOrNull<ImageView>(R.id.ivBarRedPoint)?.setVisible(false)

        // Once the group's items are reported this is empty; otherwise it is the item ids joined
        // with the default ", " separator, e.g. [3, 8] gives "3, 8".
        val values = if (groupInfo.itemsReported) {
            ""
        } else {
            groupInfo.items.joinToString()
        }
        val hasNewEffects = newEffectCount > 0
        attachGroupToEffects()

        // Only one branch runs. An enabled feature is disabled, or else a set visibleFlag is
        // cleared; the click is reported only when neither is set.
        if (FuCore.getInstance().isFeatureEnabled) {
            FuCore.getInstance().disableFeature(false)
        } else if (FuCore.getInstance().visibleFlag) {
            FuCore.getInstance().visibleFlag = false
        } else {
            StickerReporter.reportClickStickerBag(
                hasNewEffects,
                groupInfo.groupName,
                effectView.findTabIndex(this),
                groupInfo.traceId,
                values
            )
        }
    }

    /**
     * Restores the unselected icon with the 300 ms fade.
     */
    override fun onBeforeItemDeselected() {
        selectedItemView?.cachedView<FuImageView>(R.id.ivEffectBarIcon)?.loadImage(iconUrl, true)
    }

    /**
     * Each bind sets the red dot from newEffectCount, and both icon URLs are prefetched once per
     * tab, guarded by iconsPreloaded.
     */
    override fun onItemViewBound(position: Int, itemView: View) {
        itemView.cachedViewOrNull<ImageView>(R.id.ivBarRedPoint)?.setVisible(newEffectCount > 0)
        if (!iconsPreloaded) {
            iconsPreloaded = true
            ImageLoader.prefetch(FuCore.getContext(), iconUrl)
            ImageLoader.prefetch(FuCore.getContext(), selIconUrl)
        }
        val iconView = itemView.cachedView<FuImageView>(R.id.ivEffectBarIcon)
        iconView.loadImage(iconUrl, true)
        AccessibilityHelper.setContentDescription(iconView, groupId.toString())
    }

    /**
     * Items are rebuilt before selecting, so the current effect id is looked up in the fresh list.
     */
    override fun onEffectListReady() {
        refreshTabItems()
        selectItemById(effectApplyHelper.currentEffectId)
    }

    /**
     * Dispatches two hide events on the global bus and posts a page-selected event on the tab's
     * own eventBus. Scene tabs with the hot sticker disabled re-run decorateItems through
     * refreshTabItems.
     */
    override fun onAfterHide() {
        EventBus.getInstance().dispatch(HideSettingContentEvent())
        EventBus.getInstance().dispatch(HideSettingRatioEvent())

        eventBus.post(EffectPageSelectedEvent())

        if (viewType == TabConstants.TYPE_SCENE) {
            if (!HotStickerManager.enabled) {
                refreshTabItems()
            }
        }
    }

    /**
     * Filled only by addCallback, so refreshTabItems yields an empty list until addCallback has
     * run.
     */
    private val tabItems = mutableListOf<EffectItemViewHolder>()
    private fun refreshTabItems() {
        // The listener may replace the holders; with no listener, or a null result, the unchanged
        // tabItems are used.
        val tabItems = effectListener?.decorateItems(this,tabItems) ?: tabItems
        super.setItems(decorateItems(tabItems))
    }

    /**
     * Resets the icon URI on unbind; any exception is logged under "effectBag" instead of being
     * thrown.
     */
    override fun onItemViewUnbound(itemView: View) {
        itemView.cachedView<FuImageView>(R.id.ivEffectBarIcon).let {
            try {
                it.setImageURI("")
            } catch (e: Exception) {
                Logger.e("effectBag", e.message)
            }
        }
    }

    /** 图标是否已预取。*/
    private var iconsPreloaded: Boolean = false
    /** 表示 group 是否已处理过新特效。*/
    private var effectsLoaded: Boolean = false

    /**
     * 把此 group 下的新特效标记为属于这个 group，并异步写回。只执行一次。
     */
    private fun attachGroupToEffects() {

        // Guarded by effectsLoaded, so later calls, including the one from onEffectChanged, return
        // at once.
        if (effectsLoaded) return else effectsLoaded = true
        newEffectCount = 0
        val all = mutableListOf<EffectInfo>()

        // Only effects with isNew == 1 are taken. This group id is appended to each one's
        // groupList, creating the list when it is null, with no check for an existing entry.
        val infos = groupInfo.effectInfos.asSequence().filter { it.isNew == 1 }
        for (info in infos) {
            val groupList: MutableList<Long> = info.groupList ?: mutableListOf()
            groupList.add(groupInfo.groupId)
            info.groupList = groupList
            all.add(info)
        }

        // The in-memory infos are already changed; only the repository write runs on a background
        // thread.
        doAsync {
            effectInfoManager.repository
                .updateEffects(all)
        }
    }

    /**
     * After registering, recomputes the new-effect count and rebuilds the holders. Ids with no
     * EffectInfo map to null and are dropped, so ids [5, 6, 7] with 6 unknown give holders for 5
     * and 7.
     */
    override fun addCallback(callback: TabVisibilityCallback) {
        super.addCallback(callback)

        newEffectCount = effectInfoManager
            .countNewEffectsInGroup(groupId)

        val tabItems = effectInfoManager
            .groupItems[groupId]
            .map(effectInfoManager::getEffectInfo)

        val tabItems1 = effectListener?.filterEffects(tabItems.filterNotNull()) ?: tabItems
        // Clearing before refilling keeps repeated addCallback calls from duplicating holders.
        this.tabItems.clear()
        this.tabItems.addAll(tabItems1.filterNotNull().map {
            EffectItemViewHolder(effectPanel, this, container, prefix, it)
        })
    }


    override fun isEffectAvailable(effectId: Long): Boolean {
        return effectInfoManager
            .containsGroupItem(groupId, effectId)
    }

    override fun onEffectChanged(effectId: Long, info: EffectInfo, flags: Long) {
        // Acts only when flags has bit 0x10000 set, the count is nonzero and the effect belongs to
        // this group. A recount of zero or less triggers attachGroupToEffects.
        if ((flags and 0x10000L) > 0L && newEffectCount != 0) {
            if (effectInfoManager.containsGroupItem(groupId, effectId)) {
                newEffectCount = effectInfoManager.countNewEffectsInGroup(groupId)
                if (newEffectCount <= 0) {
                    attachGroupToEffects()
                }
            }
        }
    }

    /**
     * Non-scene tabs pass through unchanged, while scene tabs get a copy. With the hot sticker
     * enabled and scene 1, an EffectItem is put first, so [A, B] becomes [Hot, A, B]. Otherwise a
     * leading EffectItem is removed.
     */
    private fun decorateItems(list: List<PanelItem>): List<PanelItem> {
        if (viewType != TabConstants.TYPE_SCENE) {
            return list
        }
        val result = ArrayList<PanelItem>()
        result.addAll(list)
        if (HotStickerManager.isEnable() && effectView.scene == 1) {
            val effectItem = EffectItem(this, container, HotStickerManager.hotSticker)
            effectPanel.injectItemView(effectItem)
            result.add(0, effectItem)
        } else {
            if (result.getOrNull(0) is EffectItem) {
                result.removeAt(0)
            }
        }
        return result
    }

    /**
     * The placeholder is set before the URL; the fade is 300 ms when animate is true, otherwise 0.
     */
    private fun FuImageView.loadImage(url: String, animate: Boolean) {
        hierarchy.setPlaceholderImage(placeholderRes)
        hierarchy.setFadeDuration(if (animate) 300 else 0)
        setImageURI(url)
    }

    // 通过 view 的 tag 缓存 findViewById 的结果
    private inline fun <reified T : View> View.cachedView(id: Int): T {
        (getTag(id) as? T)?.let { return it }
        // The view is cached in a tag keyed by its own id. The hard cast fails when the view is
        // missing or of another type.
        val found = findViewById<View>(id) as T
        setTag(id, found)
        return found
    }

    private inline fun <reified T : View> View.cachedViewOrNull(id: Int): T? {
        (getTag(id) as? T)?.let { return it }
        // A null result is stored too, but a null tag does not satisfy the check, so the lookup
        // repeats on each call.
        val found = findViewById<View>(id) as? T
        setTag(id, found)
        return found
    }
}
