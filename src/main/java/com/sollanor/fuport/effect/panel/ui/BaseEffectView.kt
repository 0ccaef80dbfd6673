/*
 * Hosts a tabbed effect panel that loads effect data off the main thread, turns it into tabs, and
 * applies, downloads and reports effects. Attaching to the window starts loadData, and its result
 * reaches onEffectStructLoaded on the main thread. That method swaps in a new EffectInfoManager
 * and EffectDownloader, which the @Provides getters also hand to the injected component. Selection
 * goes through applyEffectInternal: an effect that is not on disk is downloaded and the panel
 * cleared, and a downloaded one goes to selectEffect, which publishes an EffectSelectEvent and
 * notifies applyListeners. Pending auto-apply timers are kept in disposables and are cancelled
 * whenever an effect is applied or published, or a new load arrives.
 */
package com.sollanor.fuport.effect.panel.ui

import com.sollanor.fuport.effect.panel.ui.callback.PanelCallback
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.CallSuper
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStruct
import com.sollanor.fuport.common.events.EffectSelectEvent
import com.sollanor.fuport.common.events.auth.AuthStatus
import com.sollanor.fuport.common.events.auth.AuthStatusEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig
import com.sollanor.fuport.effect.panel.inject.EffectComponentImpl
import com.sollanor.fuport.effect.panel.inject.EffectItemListener
import com.sollanor.fuport.effect.panel.inject.EffectPanelComponent
import com.sollanor.fuport.effect.panel.inject.EffectPanelListener
import com.sollanor.fuport.effect.panel.inject.EffectPanelView
import com.sollanor.fuport.effect.panel.inject.ItemHooker
import com.sollanor.fuport.effect.panel.core.downloader.EffectDownloader
import com.sollanor.fuport.effect.panel.core.downloadedOrMissedZip
import com.sollanor.fuport.effect.panel.data.EffectChangeListener
import com.sollanor.fuport.effect.panel.data.EffectInfoManager
import com.sollanor.fuport.effect.panel.data.updateEffectInfo
import com.sollanor.fuport.effect.panel.data.EffectSelectionHolder
import com.sollanor.fuport.effect.panel.tab.EffectTabBase
import com.sollanor.fuport.effect.panel.tab.EffectTabItem
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import com.sollanor.fuport.libeffect.R
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.util.postOnUiThread
import com.lemon.ltcommon.util.postOnUiThreadOrRun
import com.lemon.ltui.view.tab.PagerNotifyLambda
import com.lemon.ltui.view.tab.TabLayout
import com.lemon.ltui.view.tab.TabsReplaceAction
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import dagger.Module
import dagger.Provides
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

@Module
open class BaseEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int
) : TabLayout(context, attrs, defStyleAttr, defStyleRes),
    EffectPanelComponent, EffectPanelListener, EffectPanelView, EffectChangeListener {

    internal val tag = "BaseEffectView"
    @get:Provides
    override val cyclicEffectCountHelper = EffectSelectionHolder()
    /**
     * Built on first access, so the component is created only when something asks for it, and it
     * receives this view through setUi.
     */
    protected val effectContext: EffectPanelComponent by lazy {
        EffectComponentImpl.builder().setUi(this).build()
    }

    /**
     * A per-view greenrobot bus, separate from the global EventBus.getInstance() used below for
     * auth, cancel and selection events.
     */
    @get:Provides
    override val eventBus = org.greenrobot.eventbus.EventBus()

    /**
     * Listeners told about selections, clears and removals. The iterator of a
     * ConcurrentLinkedQueue is weakly consistent, so listeners may register or unregister while a
     * notification loop runs.
     */
    internal val applyListeners = ConcurrentLinkedQueue<EffectItemListener>()

    /**
     * Throws until onEffectStructLoaded has created the first downloader, so injected users must
     * not read it before the first successful load.
     */
    @get:Provides
    override val effectDownloader: EffectDownloader
        get() {
            return downloader ?: throw IllegalStateException("no downloader!!")
        }

    /**
     * Follows the same rule as effectDownloader: it throws until a load has finished, and after a
     * reload it returns the newest manager.
     */
    @get:Provides
    override val effectInfoManager: EffectInfoManager
        get() {
            return infoManager?.let {
                return@let it
            } ?: throw IllegalStateException("no effect info manager!!")
        }

    @Provides
    override fun getUIContext(): Context {
        // Returns the context of the root view rather than the context passed to this view's
        // constructor.
        return rootView.context
    }


    protected val loadingView: EffectLoadErrorView? =
        findViewById<View>(R.id.effect_load_error_tip_view) as? EffectLoadErrorView
    /**
     * Tab remembered for the next load; onEffectStructLoaded uses it instead of the struct's
     * checkedId whenever it is not -1.
     */
    var tabId = -1L
    /**
     * Written only by selectEffect and refresh. onEffectChanged compares against it to clear the
     * panel when this effect's files are gone.
     */
    final override var currentEffectId = -1L
        private set
    /**
     * Position within the remembered tab to auto-apply on the next load, where -1 means none. For
     * example, 2 with tab items [11, 12, 13] makes the next load auto-apply 13.
     */
    var selectedIndex: Int = -1
        set(value) {
            field = value
        }
    /**
     * Effect waiting to be applied once it is ready. The setter clears selectedIndex, so an
     * explicit id wins over a remembered position.
     */
    override var autoApplyEffectId = -1L
        set(value) {
            selectedIndex = -1;
            field = value

        }
    internal val disposables = ArrayList<Disposable>()
    var fromScene: Int = 1
    /**
     * A global CancelApplyEffectEvent clears the current effect through refresh; the listener is
     * registered on attach and removed on detach.
     */
    internal var mCancelApplyEffectListener: EventListener = object : EventListener {

        override fun onEvent(event: Event) {
            refresh()
        }
    }

    /**
     * Casts without checking, so it must be registered for AuthStatusEvent alone. On OFFLINE or
     * LOGIN_SUCCESS the pager is notified on the UI thread; other statuses are ignored.
     */
    private val authStatusListener: EventListener = object : EventListener {
        override fun onEvent(event: Event?) {
            val e = event as AuthStatusEvent
            when (e.status) {
                AuthStatus.OFFLINE, AuthStatus.LOGIN_SUCCESS -> {
                    postOnUiThreadOrRun(0L, PagerNotifyLambda(this@BaseEffectView))
                }
                else -> {
                }
            }
        }
    }
    /**
     * True from loadData until its result or error arrives; refresh2 skips reloading while it is
     * set.
     */
    internal var loading = false
    private var loadDisposable: Disposable? = null

    /**
     * Replaced on each successful load. While it is null, the apply and select paths return early.
     */
    internal var infoManager: EffectInfoManager? = null
    private var downloader: EffectDownloader? = null

    /**
     * The retry button resets two stored settings to 0 and then reloads.
     */
    init {
        loadingView?.setReloadListener(object : PanelCallback {
            override fun onRefresh() {
                Logger.i(tag, "try to refresh")
                SettingsStore.getInstance().setInt(20204, 0)
                SettingsStore.getInstance().setInt(20214, 0)
                loadData()
            }
        })
    }
    @get:Provides
    override val effectApplyHelper: EffectPanelListener
        get() = this

    @get:Provides
    override val effectView: EffectPanelView
        get() = this

    @get:Provides
    override val itemHooker: ItemHooker?
        get() = null

    override val scene: Int
        get() = fromScene

    /**
     * Called once per successful load with the manager's prefix and the struct's top-level groups.
     * The base returns no tabs, so subclasses supply the real ones.
     */
    protected open fun createTabs(prefix: String, cats: List<EffectGroupInfo>): List<EffectTabBase> {
        return emptyList()
    }

    /**
     * Every attach reloads from scratch. The listeners added here are removed in
     * onDetachedFromWindow, so an attach/detach pair leaves none registered.
     */
    @CallSuper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadData()
        EventBus.getInstance().addListener("AuthStatusEvent", authStatusListener)
        EventBus.getInstance().addListener("CancelApplyEffectEvent", mCancelApplyEffectListener)
    }

    /**
     * Reloads only when no load is running and shouldAutoRefresh allows it, which the base never
     * does.
     */
    fun refresh2() {
        if (!loading && shouldAutoRefresh()) {
            Logger.i(tag, "try to refresh")
            loadData()
        }
    }

    /**
     * Source of the panel data, subscribed on the io scheduler. The base throws, and loadData runs
     * on every attach, so any subclass that gets attached must override it.
     */
    protected open fun loadEffectStruct(): Observable<Pair<EffectStruct, EffectInfoStorage>> {
        throw IllegalAccessException()
    }

    /**
     * A null manager also takes the first branch, because the safe call yields null rather than
     * false. That branch selects and remembers the tab, then applies the effect in the tab that is
     * now selected.
     */
    fun selectEffect2(tabId: Long, effectId: Long) {
        // 指定了特效所在的tabId, 而且特效在列表中存在
        if (infoManager?.containsGroupItem(tabId, effectId) != false) {

            selectTabById(tabId)
            autoApplyEffectId = effectId;
            this.tabId = tabId
            selectedIndex = -1
            applyEffectInternal(selectedTabId, effectId)

        } else {
            applyEffectById(effectId)
        }
    }

    /**
     * Marks the effect as pending and applies it in the tab that is selected now. If the effect
     * still needs downloading, onEffectChanged can select it later while it remains
     * autoApplyEffectId.
     */
    fun applyAutoEffect(effectId: Long) {
        autoApplyEffectId = effectId;
        selectedIndex = -1
        applyEffectInternal(selectedTabId, effectId)
    }

    /**
     * Ids found in a group go through selectEffect2 with that group; unknown ids, or a missing
     * manager, fall back to applyAutoEffect on the current tab.
     */
    fun applyEffectById(effectId: Long) {
        val groupId = infoManager?.findGroupContaining(effectId)
        if (groupId != null) {
            selectEffect2(groupId, effectId)
        } else {
            applyAutoEffect(effectId)

        }
    }

    /**
     * Selects and remembers the tab without applying any effect.
     */
    fun setSelectedEffect(tabId: Long) {
        selectTabById(tabId)
        this.tabId = tabId
    }

    fun selectEffectQuietly(tabId: Long) {
        selectTabByIdSmooth(tabId, true)
        this.tabId = tabId
    }

    @CallSuper
    override fun onDetachedFromWindow() {
        // Disposing loadDisposable fires its doOnDispose, which releases the manager as long as
        // that subscription is still live.
        super.onDetachedFromWindow()
        loadDisposable?.dispose()
        loadDisposable = null
        EventBus.getInstance().removeListener("AuthStatusEvent", authStatusListener)
        EventBus.getInstance().removeListener("CancelApplyEffectEvent", mCancelApplyEffectListener)
    }

    /**
     * The previous subscription is disposed first, so one load runs at a time. On failure the
     * error tip is shown, and its reload button calls back into this method.
     */
    private fun loadData() {
        loadDisposable?.dispose()
        loading = true
        val startTime = System.currentTimeMillis();
        loadDisposable = loadEffectStruct()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                infoManager?.detach()
                infoManager?.removeListener(this);
            }
            .subscribe({
                loading = false
                onEffectStructLoaded(it.first, it.second)
                Logger.i(tag, "take ${System.currentTimeMillis() - startTime}ms to load effect info!! ")
            },
                {
                    loading = false
                    loadingView?.showLoadError()
                })
        showLoadingView()
    }

    @CallSuper
    private fun showLoadingView() {
        loadingView?.showLoading()
        (loadingView as View?)?.visibility = View.VISIBLE
    }

    /**
     * Runs on the main thread after each successful load. The new manager is attached before the
     * old one is detached, timers from the earlier data are cancelled, and then the tabs are
     * replaced and a tab is selected.
     */
    @CallSuper
    protected open fun onEffectStructLoaded(effectStruct: EffectStruct, infoStorage: EffectInfoStorage) {
        val manager = EffectInfoManager(effectStruct, infoStorage).apply {
            attach()
            addListener(this@BaseEffectView)
        }
        cancelPendingTasks()
        infoManager?.detach()
        infoManager?.removeListener(this);
        infoManager = manager
        downloader = EffectDownloader(manager)

        val prefix = manager.prefix
        val cats = effectStruct.firsts
        val newTabs = createTabs(prefix, cats)
        postOnUiThreadOrRun(0L, TabsReplaceAction(this, newTabs))
        FuCore.getCore()
        // A remembered tabId wins; -1 falls back to the struct's checkedId.
        val tabId = if (this.tabId != -1L) {
            this.tabId
        } else {
            effectStruct.checkedId
        }
        selectTabById(tabId)
        // Turns a remembered position into an effect id: the item at selectedIndex in the chosen
        // tab, or -1 when the tab or the index is missing.
        if (selectedIndex >= 0) {
            val index = selectedIndex
            tabs.withIndex().firstOrNull { it.value.itemId == tabId }.let {
                val item = it?.value as? EffectTabItem
                autoApplyEffectId = item?.items?.getOrNull(index) ?: -1L
            }
            // the setter clears the index; it is kept for the next load
            selectedIndex = index
        }
        // Applies the pending effect after 2000 ms, but only if autoApplyEffectId still holds the
        // same id. A selection or clear in between sets that field to -1, and the apply is
        // skipped.
        if (autoApplyEffectId != -1L) {
            val effectId = autoApplyEffectId
            val disposable = Observable.timer(2000, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (effectId == autoApplyEffectId) {
                        applyEffectInternal(tabId, effectId);
                    }
                }
            disposables.add(disposable)
        }
        loadingView?.hideLoading()
        (loadingView as View?)?.visibility = View.GONE
    }

    /**
     * Posted to the UI thread, or run directly, so that disposables changes there; it disposes and
     * forgets every pending timer.
     */
    private fun cancelPendingTasks() {
        postOnUiThreadOrRun {
            disposables.forEach { it.dispose() }
            disposables.clear()
        }
    }

    /**
     * Returns -1 when the effect is not in the tab.
     */
    final override fun findItemIndex(tab: EffectTabItem, effectId: Long): Int {
        return tab.items.indexOfFirst { it == effectId }
    }

    final override fun findTabIndex(tab: EffectTabItem): Int {
        return tabs.indexOfFirst { it.itemId == tab.itemId }
    }

    /**
     * Clears the applied effect and any pending auto-apply, then tells the global bus and every
     * listener that the default effect is selected.
     */
    final override fun refresh() {
        currentEffectId = EffectInfo.DEFAULT_EFFECT_ID
        selectedIndex = -1
        autoApplyEffectId = -1
        broadcastCleared()
    }

    // -413 stands for "no effect"
    private fun broadcastCleared() {
        val eft = EffectSelectEvent().apply { mEffectId = EffectInfo.DEFAULT_EFFECT_ID }
        EventBus.getInstance().dispatch(eft)
        for (l in applyListeners) {
            l.onEffectSelected(EffectInfo.DEFAULT_EFFECT_ID)
        }
    }

    /**
     * Any pending timer is cancelled first, and the default id clears the panel. Without a
     * downloader, manager or effect info the method returns quietly, skipping the delayed
     * onEffectRemoved calls.
     */
    fun applyEffectInternal(tabId: Long, effectId: Long) {
        cancelPendingTasks()
        if (effectId == EffectInfo.DEFAULT_EFFECT_ID) {
            refresh()
            return
        }
        val downloader = this.downloader ?: return
        val manager = this.infoManager ?: return
        val effectInfo = manager.getEffectInfo(effectId) ?: return
        if (effectInfo.isNew == 1) {
            updateEffectInfo(effectInfo, manager.repository) {
                it.isNew = 0
            }
        }
        // The effect is not on disk yet: the download starts and the panel is cleared at once. No
        // selection happens here; onEffectChanged can pick the effect up later.
        if (!effectInfo.downloadedOrMissedZip) {
            downloader.downloadEffect(effectId, false, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                }
                .timeout(30L, TimeUnit.MINUTES)
                .subscribe({
                    // The tab is looked up when the download finishes. If it is missing, the
                    // report gets index -1, an empty group name and level -1.
                    val indexed = tabs.withIndex().firstOrNull { it.value.itemId == tabId }
                    val tabIndex: Int = indexed?.index ?: -1
                    val tab = indexed?.value as? EffectTabItem

                    val groupName: String = tab?.groupName ?: ""
                    val effectLevel: Int = tab?.items?.indexOfFirst { it == effectId } ?: -1

                    StickerReporter.reportDownloadResourceSuccess(
                        "sticker",
                        it.effectDownloadInfo.fileSize,
                        it.effectDownloadInfo.downloadTime,
                        effectInfo.name,
                        effectId,
                        effectLevel,
                        groupName,
                        tabIndex)
                }, {
                    StickerReporter.reportDownloadError(it)
                })
            broadcastCleared()
        } else if (effectInfo.downloadedOrMissedZip) {
            selectEffect(tabId, effectId)
        }
        // 200 ms later every listener gets onEffectRemoved with this id, on both the download path
        // and the select path.
        postOnUiThread(200) {
            for (listener in applyListeners) {
                listener.onEffectRemoved(effectId)
            }
        }
    }

    /**
     * Records the effect as applied and clears any pending auto-apply, so neither the timers nor
     * onEffectChanged select it again.
     */
    final override fun selectEffect(tabId: Long, effectId: Long) {
        currentEffectId = effectId
        selectedIndex = -1
        autoApplyEffectId = -1;
        publishEffectSelected(tabId, effectId)
    }


    /**
     * A missing manager or effect info means no event and no report is produced, even though
     * selectEffect has already set currentEffectId.
     */
    private fun publishEffectSelected(tabId: Long, effectId: Long) {
        cancelPendingTasks()
        if (effectId == EffectInfo.DEFAULT_EFFECT_ID) {
            broadcastCleared()
            return
        }
        val manager = this.infoManager ?: return
        val effectInfo = manager.getEffectInfo(effectId) ?: return

        val indexed = tabs.withIndex().firstOrNull { it.value.itemId == tabId }
        val tabIndex: Int = indexed?.index ?: -1
        val tab = indexed?.value as? EffectTabItem

        val groupName: String = tab?.groupName ?: ""
        // A missing tab or group info gives an empty trace id.
        val traceId = if (tab == null) "" else manager.getEffectGroupInfo(tab.itemId)?.traceId ?: ""
        // 获取角标类型名称
        val iconTypeName = CornerMarkConfig.getInstance().getNameByType(effectInfo.smallIconType)
        val eft = EffectSelectEvent().apply {
            mEffectId = effectId
            effectName = effectInfo.name
            mGroupName = groupName
            this.traceId = traceId
            ratioLimited = effectInfo.ratioLimited
            this.tabIndex = tabIndex
            smallIconType = effectInfo.smallIconType
            iconUrl = effectInfo.iconUrl
            this.tabId = tabId
            isGame = effectInfo.isGame == 1
            isCollected = effectInfo.collectionTime > 0
            showShareEntry = ShareInfo.shouldShowShareEntry(effectInfo)
            isAr = effectInfo.isAr
            isShareSticker = ShareInfo.isShareSticker(effectInfo)
            effectTag = iconTypeName

        }
        // Listeners are told before positionInTab is set and the event is dispatched.
        for (x in applyListeners) {
            x.onEffectSelected(effectId)
        }

        // Position in the tab's item list; it is -1 when the tab is not an EffectTabItem or does
        // not hold the effect.
        val positionInTab = tab?.items?.indexOfFirst { it == effectId } ?: -1
        eft.positionInTab = positionInTab
        EventBus.getInstance().dispatch(eft)
        StickerReporter.reportClickSticker(
            effectInfo.isNew == 1,
            effectInfo.name,
            positionInTab,
            groupName,
            tabIndex,
            effectId,
            effectInfo.collectionTime > 0,
            traceId,
            iconTypeName,
            effectInfo.adMonitor

        )
    }

    /**
     * The queue accepts duplicates, and removeListener drops one occurrence at a time.
     */
    final override fun addListener(effectListener: EffectItemListener) {
        applyListeners.add(effectListener)
    }

    final override fun removeListener(effectListener: EffectItemListener) {
        applyListeners.remove(effectListener)
    }

    /**
     * Acts only when changedFlag has bit 0x10 set. For example, with autoApplyEffectId 42, once 42
     * reports as downloaded, selectEffect(selectedTabId, 42) runs and resets the pending id to -1.
     */
    final override fun onEffectChanged(effectId: Long, effectInfo: EffectInfo, changedFlag: Long) {
        if ((changedFlag and 0x10L) > 0) {
            if ((effectInfo.downloadStatus == EffectInfo.STATUS_NOT_DOWNLOAD ||
                        effectInfo.downloadStatus == EffectInfo.STATUS_DOWNLOAD_OUTDATE ||
                        effectInfo.downloadStatus == EffectInfo.STATUS_DOWNLOAD_FAILED) && effectId == currentEffectId) {
                refresh()
            } else if (effectInfo.downloadedOrMissedZip && effectId == autoApplyEffectId) {
                selectEffect(selectedTabId, autoApplyEffectId)
            }
        }
    }

    /**
     * Hook for refresh2; a subclass returns true to let it reload.
     */
    protected open fun shouldAutoRefresh() = false
}
