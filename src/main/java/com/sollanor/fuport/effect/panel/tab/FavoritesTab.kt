/*
 * Shows the favorites tab of the effect panel: collected effects first, then used effects with no
 * positive collectionTime, with a placeholder when nothing is collected. reloadEffects gathers
 * both lists and lets effectListener filter them. buildItems turns the result into panel items,
 * and the resulting ids go into items, which isEffectAvailable checks. Reloads come from hiding
 * the tab, from a visible default-mode bar show event, and from effect changes with bit 0x10 set.
 * Collection events play a short pop animation on the icon cached by onItemViewBound, and the
 * listeners are attached only between addCallback and removeCallback.
 */
package com.sollanor.fuport.effect.panel.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.events.EffectCollectionEvent
import com.sollanor.fuport.common.events.EffectOrFilterBarShowEvent
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.effect.EffectPanelConfig as EffectConfigManager
import com.sollanor.fuport.effect.panel.inject.EffectPanelInjector
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.item.EffectItemViewHolder
import com.sollanor.fuport.effect.panel.item.EffectManagerItem
import com.sollanor.fuport.effect.panel.item.EmptyEffectItem
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import com.sollanor.fuport.libeffect.R
import com.lemon.ltui.view.tab.TabVisibilityCallback
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync

internal class FavoritesTab(
    position: Int,
    private val container: ViewGroup,
    injector: EffectPanelInjector
) : EffectTabBase(container.context, injector, position) {
    override val groupName: String = "favorites"
    override val itemId: Long = EffectPanelConfig.presetIdTwo
    override var viewType: Int = 0
    /**
     * Returns the bar item layout resource id held in barItemLayoutRes; the getter runs after
     * construction, so the field declared below is already set.
     */
    override val selectedIndex: Int
        get() = barItemLayoutRes

    /**
     * Like selectedIndex, this returns a layout resource id, here the page item layout.
     */
    override val itemCount: Int
        get() = pageItemLayoutRes

    /**
     * Chosen once at construction: the oversea bar layout if EffectConfigManager reports
     * isPanelShowing at that moment, the plain one otherwise; later changes to the flag are not
     * picked up.
     */
    private val barItemLayoutRes: Int =
        if (EffectConfigManager.getInstance().isPanelShowing) R.layout.effect_mine_bar_item_oversea else R.layout.effect_mine_bar_item
    private val pageItemLayoutRes: Int = R.layout.layout_default_effect_page_item
    /**
     * Ids of the listed effects, cleared and refilled on every reloadEffects; isEffectAvailable
     * matches against it.
     */
    override val items: MutableList<Long> = mutableListOf()

    override fun onItemViewBound(position: Int, view: View) {
        super.onItemViewBound(position, view)
        AccessibilityHelper.setContentDescription(view, "collection")
        // Looks the icon up once per view and caches it in the view's tag under the same id, so
        // rebinding skips findViewById; the cast expects the bound layout to contain an ImageView
        // with that id.
        val collectionIcon = view.getTag(R.id.ivCollectionAnimIcon) as? ImageView
            ?: (view.findViewById<View>(R.id.ivCollectionAnimIcon) as ImageView).also {
                view.setTag(R.id.ivCollectionAnimIcon, it)
            }
        // Only the most recently bound view's icon is kept, and playCollectionAnimation animates
        // that one.
        this.collectionIcon = collectionIcon
    }

    private var collectionIcon: ImageView? = null

    private val barShowListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Anything other than an EffectOrFilterBarShowEvent in the default bar mode is
            // ignored.
            event as? EffectOrFilterBarShowEvent ?: return
            if (event.barMode != EffectOrFilterBarShowEvent.defaultShow) {
                return
            }
            // If tabCallback is null, the comparison is false and nothing reloads.
            if (event.visible && tabCallback?.isIdEnabled(itemId) == true) {
                reloadEffects()
            }
        }
    }

    private val collectionListener = object : EventListener {
        override fun onEvent(event: Event?) {
            // The event itself is ignored. A null tabCallback gives null == false, which is false,
            // so no animation plays.
            if (tabCallback?.isIdEnabled(itemId) == false) {
                playCollectionAnimation()
            }
        }
    }

    override fun onEffectListReady() {
        // Selects the item for the currently applied effect id as soon as the list is ready.
        selectItemById(effectApplyHelper.currentEffectId)
    }

    override fun onAfterHide() {
        reloadEffects()
    }

    override fun onBeforeItemSelected() {
        // Reporting runs on a background thread, not on the caller's; the count argument is fixed
        // at 0 for this tab.
        doAsync {
            StickerReporter.reportClickStickerBag(false, groupName, 0, "", "")
        }
    }

    /**
     * Builds items in display order: an optional full-width placeholder, then a manager tile when
     * there is at least one effect, then one holder per effect. Example: no collected effects and
     * two used ones give [empty, manager, effect, effect]; no effects at all give just [empty].
     */
    private fun buildItems(
        effects: List<EffectInfo>,
        hasFavoriteEffect: Boolean
    ): MutableList<PanelItem> {
        val panelItems = mutableListOf<EffectItemViewHolder>()
        for (effect in effects) {
            panelItems.add(
                EffectItemViewHolder(
                    effectPanel,
                    this,
                    container,
                    effectInfoManager.prefix,
                    effect,
                    false
                )
            )
        }
        var itemList = mutableListOf<PanelItem>()
        if (!hasFavoriteEffect) {
            itemList.add(EmptyEffectItem().apply {
                // The placeholder spans spanCount columns, so it fills a whole row.
                selectable = true
                spanSize = spanCount
            })
        }
        if (panelItems.size > 0) {
            // effectPanel sets up the manager tile before it is added.
            itemList.add(EffectManagerItem().also { effectPanel.injectItemTile(it) })
        }
        itemList.addAll(panelItems)
        // Without effectListener the list is returned undecorated; with one, its decorated copy
        // replaces the whole list.
        itemList = effectListener?.decorateItems(this, itemList)?.toMutableList() ?: itemList
        return itemList
    }

    override fun addCallback(callback: TabVisibilityCallback) {
        super.addCallback(callback)
        // Both named listeners and this object's @Subscribe handler are registered only while a
        // callback is attached; removeCallback undoes each of the three registrations.
        EventBus.getInstance().addListener("EffectOrFilterBarShowEvent", barShowListener)
        EventBus.getInstance().addListener("EffectCollectionEvent", collectionListener)
        eventBus.register(this)
    }

    override fun removeCallback(callback: TabVisibilityCallback) {
        super.removeCallback(callback)
        EventBus.getInstance().removeListener("EffectOrFilterBarShowEvent", barShowListener)
        EventBus.getInstance().removeListener("EffectCollectionEvent", collectionListener)
        eventBus.unregister(this)
    }

    private fun reloadEffects() {
        // Drops used effects whose collectionTime is positive, so only those with no collection
        // time follow the collected list.
        val downloadedEffects =
            effectInfoManager.getUsedEffects().asSequence()
                .filter { it.collectionTime <= 0 }.toList()
        val list = effectInfoManager.getCollectedEffects()
        val effects = mutableListOf<EffectInfo>()
        effects.addAll(list)
        effects.addAll(downloadedEffects)
        // Example: 2 collected and 3 used, one with a positive collectionTime, give 2 + 2 = 4
        // effects before filtering. hasFavoriteEffect comes from the unfiltered collected list, so
        // the placeholder is left out even if the filter removes every collected effect.
        var finalList = effectListener?.filterEffects(effects)?.toMutableList() ?: effects
        setItems(buildItems(finalList, list.isNotEmpty()))
        // items is rebuilt from the filtered list, so isEffectAvailable only accepts effects
        // that passed filterEffects.
        items.clear()
        finalList.forEach {
            items.add(it.effectId)
        }
    }

    override fun onEffectChanged(
        categoryEffectId: Long,
        effectInfo: EffectInfo,
        changeFlags: Long
    ) {
        // Reloads only for changes whose flags include bit 0x10, and only while tabCallback
        // handles this tab: 0x11 passes, 0x01 does not.
        if (changeFlags and 0x10L > 0
            && tabCallback?.handleTab(this) == true
        ) {
            reloadEffects()
        }
    }

    override fun isEffectAvailable(effectId: Long): Boolean {
        return if (items.contains(effectId)) {
            // An id must be listed and still resolve to effect info; an effect that no longer
            // resolves since the last reload is rejected.
            effectInfoManager.getEffectInfo(effectId) != null
        } else {
            false
        }
    }


    @Subscribe
    fun doOnEffectCollection(event: EffectCollectionEvent) {
        playCollectionAnimation()
    }

    private fun playCollectionAnimation() {
        collectionIcon?.clearAnimation()
        // 0..100 fades and scales in, 100..400 holds, 400..500 fades out
        ValueAnimator.ofInt(0, 100, 400, 500).apply {
            // ValueAnimator spaces the four values evenly over the duration, so each of the three
            // phases takes 200 ms.
            duration = 600L
            addUpdateListener {
                val value = it.animatedValue as Int
                when {
                    value <= 100 -> {
                        // Example: value 50 gives alpha 0.5 and scale 0.6, reaching scale 1.2 at
                        // 100.
                        val fraction = value.toFloat() / 100
                        collectionIcon?.alpha = fraction
                        collectionIcon?.scaleX = 1.2f * fraction
                        collectionIcon?.scaleY = 1.2f * fraction
                    }
                    value <= 400 -> {
                        collectionIcon?.alpha = 1f
                        collectionIcon?.scaleX = 1.2f
                        collectionIcon?.scaleY = 1.2f
                    }
                    else -> {
                        // Example: value 450 gives fraction 0.5, alpha 0.5 and scale 1.1; at 500
                        // the icon is transparent at scale 1.0.
                        val fraction = (value - 400).toFloat() / 100
                        collectionIcon?.alpha = 1f - fraction
                        collectionIcon?.scaleX = 1.2f - 0.2f * fraction
                        collectionIcon?.scaleY = 1.2f - 0.2f * fraction
                    }
                }
            }
            // The icon is visible only while the animation runs; onAnimationEnd sets it back to
            // GONE.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    collectionIcon?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    collectionIcon?.visibility = View.GONE
                }
            })
            start()
        }
    }
}
