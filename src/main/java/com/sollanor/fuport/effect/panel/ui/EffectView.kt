/*
 * Shows the effect panel as a horizontal bar of fixed-width tabs. loadEffectStruct maps each
 * struct from the data source and may insert a recommended group into it. createTabs turns the
 * groups into tabs, and itemHooker filters each tab's effects and may add a footer item. The
 * recommend version is recorded at map time and setting 20204 is recorded in onEffectStructLoaded.
 * shouldAutoRefresh compares both recorded values with their current values to decide whether to
 * reload.
 */
package com.sollanor.fuport.effect.panel.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStruct
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.effect.executor.EffectRecommendSubCore
import com.sollanor.fuport.effect.panel.data.DefaultEffectPanelDataSource
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.inject.EffectInjectorImpl
import com.sollanor.fuport.effect.panel.inject.EffectPanelComponent
import com.sollanor.fuport.effect.panel.inject.ItemHooker
import com.sollanor.fuport.effect.panel.item.PanelItem
import com.sollanor.fuport.effect.panel.item.TitleItem
import com.sollanor.fuport.effect.panel.tab.EffectGroupTab
import com.sollanor.fuport.effect.panel.tab.EffectTabBase
import com.sollanor.fuport.effect.panel.tab.FavoritesTab
import com.sollanor.fuport.effect.panel.tab.NoneEffectBag
import com.sollanor.fuport.effect.panel.tab.RandomTab
import com.sollanor.fuport.effect.panel.tab.RandomTabRegistry
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.libeffect.R
import com.lemon.ltcommon.util.postOnUiThreadOrRun
import com.sollanor.fuport.common.bitmap.ScreenInfo as ScreenUtils
import com.lemon.ltui.view.tab.TabAdapter
import io.reactivex.Observable
import io.reactivex.functions.Function

open class EffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.defaultEffectViewStyle
) : BaseEffectView(context, attrs, defStyleAttr, defStyleRes),
    EffectPanelComponent {

    /**
     * When true, decorateItems adds a selectable TitleItem after every tab's items, spanning that
     * tab's whole span count.
     */
    var emptyFooterSupported = false

    /**
     * Recommend version seen at the last struct mapping, which shouldAutoRefresh compares with
     * EffectRecommendSubCore.version.
     */
    private var lastVersion = 0

    /**
     * Int setting 20204 as read after the last completed load, which shouldAutoRefresh compares
     * with its current value.
     */
    private var lastConfigValue = 0

    private val widthDivisor = 7.5F

    /**
     * Seven and a half tabs fit across the screen. For example, a 1080-pixel screen gives 1080 /
     * 7.5 = 144 pixels per tab.
     */
    internal val itemWidth = (ScreenUtils.getScreenWidth() / widthDivisor).toInt()

    /**
     * Resolved on first access, in init. It is null when the tabNoEffect view is missing or is not
     * a NoneEffectBag, and then no none-selection hook is set.
     */
    private val noneEffectTab by lazy {
        (findViewById<View>(R.id.tabNoEffect) as? NoneEffectBag)?.apply {
            layoutParams?.apply { width = itemWidth }
        }
    }

    init {
        barLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        barDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Tabs get no spacing, and each is forced to itemWidth. This keeps tab n's left
                // edge at n * itemWidth, which doOnBarSelected depends on.
                outRect.setEmpty()
                view.layoutParams?.apply { width = itemWidth }
            }
        }

        // Choosing no effect makes effectApplyHelper refresh.
        noneEffectTab?.onNoneSelected = {
            effectApplyHelper.refresh()
        }
    }

    /**
     * Changes the struct's group list in place and returns the same pair.
     */
    private class GroupInserter(
        private val showIndex: Int,
        private val groupInfo: EffectGroupInfo
    ) : Function<Pair<EffectStruct, EffectInfoStorage>, Pair<EffectStruct, EffectInfoStorage>> {
        override fun apply(effectStruct: Pair<EffectStruct, EffectInfoStorage>): Pair<EffectStruct, EffectInfoStorage> {
            val groupInfoList = effectStruct.first.firsts
            // An index past the end becomes an append. With 4 groups and showIndex 6, the group
            // goes in at index 4.
            groupInfoList.add(if (showIndex > groupInfoList.size) groupInfoList.size else showIndex, groupInfo)
            return effectStruct
        }
    }

    override fun loadEffectStruct(): Observable<Pair<EffectStruct, EffectInfoStorage>> {
        // The recommended group is read for each struct the source sends, once the effects it
        // names are stored; read before, on a first start, it found none of them.
        return DefaultEffectPanelDataSource.observeEffects().map { loaded ->
            val effectSubCore = EffectRecommendSubCore.fetchRecommend(loaded.second)
            lastVersion = effectSubCore.version
            with(effectSubCore) {
                // Without a recommended group or with a negative index, the struct passes through
                // unchanged.
                if (this.groupInfo != null && this.showIndex >= 0) GroupInserter(showIndex, this.groupInfo).apply(loaded) else loaded
            }
        }
    }

    /**
     * Favorites comes first, then one tab per group in the given order. A random tab may then be
     * inserted among them.
     */
    override fun createTabs(name: String, groups: List<EffectGroupInfo>): List<EffectTabBase> {
        val config = EffectPanelConfig.defaultLimit
        val parent = this

        val injector = EffectInjectorImpl.builder()
            .setComponent(effectContext)
            .build()

        val favoritesTab = FavoritesTab(config, parent, injector)

        val tabs = mutableListOf<EffectTabBase>(favoritesTab)

        val groupTabs = groups.map { EffectGroupTab(config, parent, injector, name, it) }
        tabs += groupTabs

        // This index counts favorites as 0, so with columnCount 3 the random tab lands before the
        // third group tab.
        val randomTabPosition = RandomTabRegistry.columnCount

        // The random tab is added only when this value is exactly 2.
        val abConfig = SettingsStore.getInstance().getInt(20228, 0)

        // With columnCount 3, favorites plus two groups gives size 3, so no random tab is added. A
        // third group makes the size 4 and puts the random tab at index 3.
        if (abConfig == 2 && tabs.size > randomTabPosition) {
            // add the random tab when the switch is on and there are more tabs than its position
            val randomTab = RandomTab(config, parent, injector)
            tabs.add(randomTabPosition, randomTab)
        }

        return tabs
    }

    /**
     * Each read of this property builds a new hooker object.
     */
    override val itemHooker: ItemHooker? get() {
        return object : ItemHooker {
            /**
             * Keeps the input order. An effect is dropped if its forbidSceneList contains
             * fromScene, or if fromScene is not 1 and it shows a share entry.
             */
            override fun filterEffects(effects: List<EffectInfo>): List<EffectInfo> {
                val ret = ArrayList<EffectInfo>()

                for (effect in effects) {
                    try {
                        if (effect.forbidSceneList == null || (!effect.forbidSceneList.contains(fromScene))) {
                            if (fromScene == 1 || !ShareInfo.shouldShowShareEntry(effect)) {
                                ret.add(effect)
                            }
                        }
                    } catch (e: Exception) {
                        // 出错的效果直接跳过
                    }

                }
                return ret
            }

            override fun decorateItems(tab: TabAdapter, items: List<PanelItem>): List<PanelItem> {
                // The bare cast below smart-casts tab so that its spanCount can be read. The
                // footer then fills a whole row.
                return if (emptyFooterSupported) items + TitleItem().apply {
                    selectable = true
                    (tab as EffectTabBase)
                    spanSize = tab.spanCount
                } else items
            }
        }
    }

    override fun onEffectStructLoaded(effectStruct: EffectStruct, storage: EffectInfoStorage) {
        // 如果是新用户，加载时不要使用滑动动画
        if (FuCore.getCore().isNewUser) {
            smoothScrollable = false
        }
        super.onEffectStructLoaded(effectStruct, storage)
        // Read after the base load completes, so a later shouldAutoRefresh measures changes from
        // this point.
        lastConfigValue = SettingsStore.getInstance().getInt(20204, 0)
        // 恢复滑动动画
        smoothScrollable = true
    }

    /**
     * Scrolls so that the selected tab is centred. For example, with a screen of 1080, itemWidth
     * 144 and position 10, offset = 1440 - (1080 - 144) / 2 = 1440 - 468 = 972.
     */
    override var doOnBarSelected: ((Int, Long) -> Unit)? = { position, _ ->
        postOnUiThreadOrRun(50) {
            val offset = position * itemWidth - (ScreenUtils.getScreenWidth() - itemWidth) / 2
            val dx = bar.computeHorizontalScrollOffset()
            // The scroll is relative, so subtracting the current offset is needed. If the bar
            // already sits at 972, it scrolls by 0.
            bar.smoothScrollBy(offset - dx, 0)
        }
    }

    /**
     * Returns the base view's selectedId under this name.
     */
    val selectedStickerTabId: Long
        get() = selectedId

    override fun shouldAutoRefresh(): Boolean {
        val apiVersionNotChanged = SettingsStore.getInstance().getInt(20204, 0) == lastConfigValue
        val versionNotChanged = EffectRecommendSubCore.version == lastVersion
        // Returns true if either value differs from the one recorded at the last load. It returns
        // false only when both are unchanged.
        return !(apiVersionNotChanged && versionNotChanged)
    }
}
