/*
 * Shows one effect in an effect panel grid and turns taps into download, selection or collection
 * changes. Binding reads the EffectInfo to fill in the name, download indicators, new badge,
 * selected icon, small corner icons and collection mark, and registers with
 * cyclicEffectCountHelper. Unbinding clears those views and unregisters. A tap downloads a missing
 * effect, otherwise toggles selection through the adapter, with a separate counting path when
 * cyclicCount is positive; a long press toggles the collected state. onEffectChanged redraws only
 * the parts whose bits are set in the reason mask, and view updates are skipped while itemView is
 * null.
 */
package com.sollanor.fuport.effect.panel.item

import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.events.ApplyEffectEvent
import com.sollanor.fuport.common.events.EffectCollectionEvent
import com.sollanor.fuport.common.events.HideSettingContentEvent
import com.sollanor.fuport.common.events.HideSettingRatioEvent
import com.sollanor.fuport.common.events.RecycleEffectEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.effect.CollectionGuide
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig
import com.sollanor.fuport.effect.db.mark.CornerMarkItemData
import com.sollanor.fuport.effect.panel.inject.EffectPanelInjector
import com.sollanor.fuport.effect.panel.core.downloadFailed
import com.sollanor.fuport.effect.panel.core.downloadedOrMissedZip
import com.sollanor.fuport.effect.panel.core.isDownloading
import com.sollanor.fuport.effect.panel.data.updateEffectInfo
import com.sollanor.fuport.effect.panel.data.EffectPanelConfig
import com.sollanor.fuport.effect.panel.data.EffectSelectionHolder
import com.sollanor.fuport.effect.panel.tab.EffectTabItem
import com.sollanor.fuport.effect.panel.ui.ImageStateView
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.effect.stickerreport.StickerReporter
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.image.FuImageView
import com.sollanor.fuport.uimodule.view.CollectionImageView
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.thread.event.EventBus

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * With showNewBadge set to false, the red point stays hidden even when effectInfo.isNew is 1.
 */
class EffectItemViewHolder(
    injector: EffectPanelInjector,
    private val effectTab: EffectTabItem,
    private val parentView: ViewGroup,
    private val prefix: String,
    val effectInfo: EffectInfo,
    private val showNewBadge: Boolean = true
) : AbstractEffectItem(injector),
    EffectSelectionHolder.EffectSwitchListener {

    private val size = 50.roundToInt().toInt()

    /**
     * Log tag for click, download and icon-load errors.
     */
    private val tag = "EffectGridViewport"

    /**
     * Passed to ImageStateView when the effect is not downloaded and the last download did not
     * fail.
     */
    private val downloadStateAttr = R.attr.state_download

    /**
     * Passed to ImageStateView instead of downloadStateAttr when effectInfo.downloadFailed is
     * true.
     */
    private val failureStateAttr = R.attr.state_download_failure

    /**
     * Reassigned each time a tap starts a download, so it refers only to the latest download.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Built once at construction, e.g. prefix "a/" and icon "b.png" give "a/b.png"; a later change
     * to effectInfo.icon is not picked up.
     */
    private val iconUrl = prefix + effectInfo.icon

    private val itemType = EffectPanelConfig.effectItemLayout

    private val effectId = effectInfo.effectId

    override fun getViewType(): Int {
        return itemType
    }

    /**
     * The adapter sees the effect id as this item's id.
     */
    override val itemId: Long
        get() = effectId

    init {
        effectTab.itemId
    }

    override fun onItemBind() {
        itemView?.findViewById<TextView>(R.id.txt_effect_name)?.text = effectInfo.displayName ?: ""

        updateDownloadState()
        updateNewBadge()
        hideCornerMark()

        // Binding always draws the unselected state; only onSelected sets it back to true.
        applySelectedIcon(false)

        // The corner lookup finishes asynchronously, so its callback can run after
        // updateCollectionState below and must repeat its top-left rule.
        loadSmallCornerIcons()
        updateCollectionState(false)

        // Paired with removeListener in onItemUnbind; while registered, onEffectChanged(effectId)
        // refreshes the cyclic mark.
        cyclicEffectCountHelper.addListener(this)
    }

    /**
     * Looks up the corner mark for smallIconType on the io scheduler and changes the two small
     * icons on the main thread.
     */
    private fun loadSmallCornerIcons() {
        itemView?.run {
            val smallIconType = effectInfo.smallIconType
            val ivEffectSmallIcon_left_down = findViewById<FuImageView>(R.id.ivEffectSmallIcon_left_down)
            val ivEffectSmallIcon_left_top = findViewById<FuImageView>(R.id.ivEffectSmallIcon_left_top)

            // Both icons are cleared first, so at most one shows: 1 means top-left, 2 means
            // bottom-left, and any other value (the error path passes 3) leaves both hidden.
            fun showCornerImage(cornerType: Int, imageUrl: String?) {
                ivEffectSmallIcon_left_down.visibility = View.GONE
                ivEffectSmallIcon_left_top.visibility = View.GONE
                ivEffectSmallIcon_left_down.setImageURI("")
                ivEffectSmallIcon_left_top.setImageURI( "")
                when (cornerType) {
                    1 -> {
                        ivEffectSmallIcon_left_top.visibility = View.VISIBLE
                        ivEffectSmallIcon_left_top.setImageURI( imageUrl)

                    }
                    2 -> {
                        ivEffectSmallIcon_left_down.visibility = View.VISIBLE
                        ivEffectSmallIcon_left_down.setImageURI( imageUrl)
                    }

                }
            }
            // A missing mark becomes an error, so onError hides both icons.
            Single.create<CornerMarkItemData> {
                val markItem = CornerMarkConfig.getInstance().findByType(smallIconType)
                if (markItem != null) {
                    it.onSuccess(markItem)
                } else {
                    it.onError(Exception("无角标数据"))

                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<CornerMarkItemData> {
                override fun onError(e: Throwable) {
                    showCornerImage(3, null)
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Unknown location strings and share marks that fail either check leave both icons
                // hidden, because they are set GONE before the when.
                override fun onSuccess(t: CornerMarkItemData) {
                    ivEffectSmallIcon_left_top.visibility = View.GONE
                    ivEffectSmallIcon_left_down.visibility = View.GONE
                    // A share mark shows bottom-left only when ShareInfo allows the share entry
                    // and tagLink is not null.
                    if (t.type == 1) { //分享
                        val shouldShowShareEntry = ShareInfo.shouldShowShareEntry(effectInfo)
                        val hasHide = effectInfo.tagLink != null
                        if (shouldShowShareEntry && hasHide) {
                            showCornerImage(2, t.url)
                        }
                    } else {
                        val shownLocation = t.location
                        when (shownLocation) {
                            "low_left" -> {
                                showCornerImage(2, t.url)
                            }

                            "high_left" -> {
                                showCornerImage(1, t.url)
                                // Collected effects keep the top-left corner INVISIBLE, the same
                                // rule updateCollectionState applies, because this callback may
                                // arrive after it.
                                if (effectInfo.collectionTime > 0) {
                                    ivEffectSmallIcon_left_top.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }

                }

            })
        }

    }

    /**
     * Clears what onItemBind drew and drops the view that onItemClick cached in CollectionGuide.
     */
    override fun onItemUnbind(itemView: View) {
        with(itemView) {
            findViewById<FuImageView>(R.id.ivEffectIcon).setImageURI( "")
            findViewById<CollectionImageView>(R.id.ivCollectionIcon).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_effect_name)?.text = ""
            hideRedPoint()
        }
        CollectionGuide.getInstance().removeCachedView(effectInfo.effectId)
        cyclicEffectCountHelper.removeListener(this)

    }

    /**
     * Redraws the icon as selected and dispatches ApplyEffectEvent(true); a cyclic effect also
     * decides its corner mark from the current count.
     */
    override fun onSelected() {
        applySelectedIcon(true)

        itemView?.isSelected = true

        EventBus.getInstance().dispatch(ApplyEffectEvent(true))

        if (isCyclic()) {
            updateCyclicMark()
        }
    }

    override fun onDeselected() {
        applySelectedIcon(false)

        itemView?.isSelected = false

        EventBus.getInstance().dispatch(ApplyEffectEvent(false))

        if (isCyclic()) {
            hideCornerMark()
        }
    }

    /**
     * Shows the mark only while selected and the count has not passed cyclicCount, e.g.
     * cyclicCount 3 with count 2 or 3 shows it, count 4 hides it.
     */
    private fun updateCyclicMark() {
        if (!this.isSelected()) {
            hideCornerMark()
            return
        }

        val currentCount = cyclicEffectCountHelper.getSameEffectCount()
        if (currentCount <= effectInfo.cyclicCount) {
            showCornerMark()
        } else {
            hideCornerMark()
        }
    }

    /**
     * While downloading, the spinner shows, the download icon is GONE and the effect icon is
     * dimmed to 0.5. If the effect is neither downloaded nor downloading, the download icon shows
     * in its failure or normal state.
     */
    private fun updateDownloadState() {
        itemView?.run {
            val canDownload = effectInfo.downloadedOrMissedZip
            val hasDownloadFailed = effectInfo.downloadFailed
            val isDownloading = effectInfo.isDownloading
            val ivEffectItemDownloadIcon = findViewById<ImageStateView>(R.id.ivEffectItemDownloadIcon)
            val ivDownloadingIcon = findViewById<ProgressBar>(R.id.ivDownloadingIcon)
            val ivEffectIcon = findViewById<ImageView>(R.id.ivEffectIcon)
            // Each view gets a distinct description built from the id, e.g. id 42 gives "42",
            // "download42" and "loading42".
            val description = effectInfo.effectId.toString()
            AccessibilityHelper.setContentDescription(this, description)
            AccessibilityHelper.setContentDescription(ivEffectIcon, description)
            AccessibilityHelper.setContentDescription(ivEffectItemDownloadIcon, "download" + description)
            AccessibilityHelper.setContentDescription(ivDownloadingIcon, "loading" + description)

            ivDownloadingIcon.visibility = if (isDownloading) View.VISIBLE else View.GONE
            if (isDownloading || canDownload) {
                ivEffectItemDownloadIcon.visibility = View.GONE
            } else {
                ivEffectItemDownloadIcon.visibility = View.VISIBLE
                val state = if (hasDownloadFailed) failureStateAttr else downloadStateAttr
                // The state is reset and set only when it differs, so rebinding with an unchanged
                // state leaves the view as it is.
                if (!ivEffectItemDownloadIcon.isInState(state)) {
                    ivEffectItemDownloadIcon.resetState()
                    ivEffectItemDownloadIcon.setState(state)
                }
            }
            ivEffectIcon.alpha = if (isDownloading) 0.5f else 1.0f
        }
    }

    /**
     * Sets itemView.isSelected and reloads the icon behind a placeholder; a load exception is
     * logged instead of being thrown.
     */
    private fun applySelectedIcon(tabItemSelected: Boolean) {
        itemView?.run {
            val ivEffectIcon = findViewById<FuImageView>(R.id.ivEffectIcon)
            // Inside run this is itemView's own isSelected, not the item's selection in the
            // adapter.
            isSelected = tabItemSelected

            try {
                Logger.i("effect-icon", "${threadInfo()}, load icon: $iconUrl")
                ivEffectIcon.hierarchy.setPlaceholderImage(R.drawable.ic_effect_placeholder)
                ivEffectIcon.setImageURI( iconUrl)

            } catch (e: Exception) {
                Logger.e(this@EffectItemViewHolder.tag, e.message)
            }
        }
    }

    private fun threadInfo(): String {
        return "Thread: ${Thread.currentThread().name}(${Thread.currentThread().id})"
    }

    /**
     * Only isNew equal to 1 shows the badge; any other value hides it.
     */
    private fun updateNewBadge() {
        if (showNewBadge && effectInfo.isNew == 1) {
            showRedPoint()
        } else {
            hideRedPoint()
        }
    }

    private fun showRedPoint() {
        itemView?.run {
            val ivRedPoint = findViewById<ImageView>(R.id.ivRedPoint)
            ivRedPoint.visibility = View.VISIBLE
        }
    }

    private fun hideRedPoint() {
        itemView?.run {
            val ivRedPoint = findViewById<ImageView>(R.id.ivRedPoint)
            // INVISIBLE keeps the badge's layout space, unlike GONE.
            ivRedPoint.visibility = View.INVISIBLE
        }
    }

    /**
     * Saves isNew = 0 through updateEffectInfo with the repository; callers hide the red point
     * themselves.
     */
    private fun markNotNew() {
        updateEffectInfo(effectInfo, effectInfoManager.repository){
            it.isNew = 0
        }
    }

    override fun onItemClick(itemView: View) {
        Logger.i(tag, "item was clicked(id:${effectInfo.effectId};zipUrl:${effectInfo.zip};url:$iconUrl")

        // Without an adapter the click is ignored completely, before any view is cached or event
        // dispatched.
        val mAdapter = this.adapter ?: return

        CollectionGuide.getInstance().cacheView(effectInfo.effectId, itemView)

        EventBus.getInstance().dispatch(HideSettingContentEvent())
        EventBus.getInstance().dispatch(HideSettingRatioEvent())

        if (effectInfo.isNew == 1) {
            markNotNew()
            hideRedPoint()
        }

        // A missing effect starts a download unless one is running, stores its id in
        // effectView.autoApplyEffectId, and ends the click without selecting anything.
        if (!effectInfo.downloadedOrMissedZip) {
            if (!effectInfo.isDownloading) {
                // 如果满足条件，进行异步下载素材
                val effectIndex = effectView.findItemIndex(effectTab, effectId)
                val effectTabIndex = effectView.findTabIndex(effectTab)
                // An empty traceId is reported when the tab has no group info.
                val traceId = effectInfoManager.getEffectGroupInfo(effectTab.itemId)?.traceId ?: ""
                StickerReporter.reportDownloadSticker(effectInfo.isNew == 1, effectInfo.name, effectIndex, effectTab.groupName, effectTabIndex, effectId, effectInfo.collectionTime > 0,traceId)
                Logger.i(tag, "start down load effect name is ${effectInfo.name} effect bag name ${effectTab.groupName}")
                // Downloads on the io scheduler and reports on the main thread, giving up after 30
                // minutes; success reports size and time, failure reports the error.
                downloadDisposable = downloader.downloadEffect(effectInfo.effectId, false, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .timeout(30, TimeUnit.MINUTES)
                        .subscribe(Consumer {
                            val tabName = effectTab.groupName
                            // -1 when the id is not in effectTab.items at completion time.
                            val effectIndex =  effectTab.items.withIndex().firstOrNull {
                                it.value == effectId
                            }?.index ?: -1
                            val effectTabIndex = effectView.findTabIndex(effectTab)
                            StickerReporter.reportDownloadResourceSuccess("sticker", it.effectDownloadInfo.fileSize
                                    ,it.effectDownloadInfo.downloadTime, effectInfo.name, effectId, effectIndex, tabName, effectTabIndex)
                        },
                                Consumer {
                                    val id = effectInfo.effectId
                                    StickerReporter.reportDownloadError(it)
                                })

                effectView.autoApplyEffectId = effectInfo.effectId
            }
            return
        }

        // A cyclic effect that is not yet selected becomes current, is selected and applied, and
        // is counted once. When it is already selected, each tap within cyclicCount dispatches
        // RecycleEffectEvent and counts again. Past the limit, the effect is deselected instead,
        // e.g. with cyclicCount 2, a tap at count 2 recycles and a tap at count 3 deselects.
        if (isCyclic()) {
            if (effectId != cyclicEffectCountHelper.getCurrentEffectId()) {
                cyclicEffectCountHelper.forceEffect(effectId)
            }

            if (!isSelected()) {
                cyclicEffectCountHelper.setCurrentEffectId(effectId)
                cyclicEffectCountHelper.forceEffect(effectId)
                mAdapter.selectItem(this)
                applyEffect()
                cyclicEffectCountHelper.selectEffect(effectId)
                return
            }

            val currentCount = cyclicEffectCountHelper.getSameEffectCount()

            if (currentCount <= effectInfo.cyclicCount) {
                // At a count of zero, selectEffect runs both before and after the event on this
                // tap.
                if (cyclicEffectCountHelper.getSameEffectCount() == 0) {
                    cyclicEffectCountHelper.selectEffect(effectId)
                }

                val recycleEffectEvent = RecycleEffectEvent()

                EventBus.getInstance().dispatch(recycleEffectEvent)

                cyclicEffectCountHelper.selectEffect(effectId)

                updateCyclicMark()
            } else {
                mAdapter.deselectItem(this)
                resetApply()
            }

            return
        }

        // A non-cyclic effect just toggles, applying on select and refreshing on deselect.
        if (mAdapter.isItemSelected(this)) {
            mAdapter.deselectItem(this)
            resetApply()
        } else {
            mAdapter.selectItem(this)
            applyEffect()
        }
    }

    /**
     * Toggles collection by collectionTime. Uncollecting sets it to 0 and moves a nonzero useTime
     * to now. Collecting clears the new flag, stamps the time, empties groupList, posts
     * EffectCollectionEvent and sets the stored flag. Both paths report with a tab index of -1
     * when the id is missing.
     */
    override fun onItemLongClick(itemView: View) {
        if (effectInfo.collectionTime > 0) {
            updateEffectInfo(effectInfo, effectInfoManager.repository) {
                it.collectionTime = 0
                if (it.useTime > 0) {
                    it.useTime = System.currentTimeMillis()
                }
            }
            updateCollectionState(true)
            val tabIndex = effectTab.items.withIndex().firstOrNull {
                    it.value == effectInfo.effectId
            }?.index ?: -1
            val smallIconTypeName = CornerMarkConfig.getInstance().getNameByType(effectInfo.smallIconType)
            StickerReporter.reportCollectStickerCancel(effectInfo.effectId, effectInfo.name, tabIndex, effectTab.groupName, effectView.findTabIndex(effectTab), smallIconTypeName)
        } else {
            if (effectInfo.isNew == 1) {
                markNotNew()
                hideRedPoint()
            }
            updateEffectInfo(effectInfo, effectInfoManager.repository) {
                it.collectionTime = System.currentTimeMillis()
                //用户收藏一个子特效，清空该特效之前分组信息
                it.groupList = ArrayList()
            }
            updateCollectionState(true)
            eventBus.post(EffectCollectionEvent())
            SettingsStore.getInstance().setInt("sys_effect_has_collectted", 1)
            val tabIndex = effectTab.items.withIndex().firstOrNull {
                it.value == effectInfo.effectId
            }?.index ?: -1
            val smallIconTypeName = CornerMarkConfig.getInstance().getNameByType(effectInfo.smallIconType)
            StickerReporter.reportCollectSticker(effectInfo.effectId, effectInfo.name, tabIndex, effectTab.groupName, effectView.findTabIndex(effectTab), smallIconTypeName)
        }

        // FLAG_IGNORE_GLOBAL_SETTING makes the long-press vibration ignore the system haptic
        // setting.
        itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }

    /**
     * Non-cyclic effects never show the mark, even if called.
     */
    private fun showCornerMark() {
        itemView?.let {
            val ivCornerMark = it.findViewById<ImageView>(R.id.iv_corner_mark)
            if (isCyclic()) {
                ivCornerMark.visibility = View.VISIBLE
            }
        }
    }

    private fun hideCornerMark() {
        itemView?.let {
            val ivCornerMark = it.findViewById<ImageView>(R.id.iv_corner_mark)
            ivCornerMark.visibility = View.GONE
        }
    }

    /**
     * A cyclicCount of 0 or less means the effect is not cyclic.
     */
    private fun isCyclic(): Boolean {
        return effectInfo.cyclicCount > 0
    }

    /**
     * Passes the tab id with the effect id, so the same effect in two tabs is applied with the tab
     * it was tapped in.
     */
    private fun applyEffect() {
        effectApplyHelper.selectEffect(effectTab.itemId, effectInfo.effectId)
    }

    private fun resetApply() {
        effectApplyHelper.refresh()
    }

    /**
     * reason is a bit mask, and each set bit refreshes one part, e.g. reason 0x10010 refreshes
     * both the download state and the new badge. Calls for other effect ids are ignored.
     */
    override fun onEffectChanged(effectId: Long, effectInfo: EffectInfo, reason: Long) {
        if (this.effectInfo.effectId != effectId) return

        if (reason and 0x10L > 0L) {
            updateDownloadState()
        }

        if (reason and 0x400000L > 0L) {
            loadSmallCornerIcons()
        }

        if (reason and 0x10000L > 0L) {
            updateNewBadge()
        }
        if (reason and 0x8000000000L > 0L) {
            updateCollectionState(false)
        }
    }

    /**
     * Refreshes the cyclic mark only when the changed id is this effect's id.
     */
    override fun onEffectChanged(effectId: Long) {
        if (effectId == this.effectId) {
            updateCyclicMark()
        }
    }

    /**
     * Animates only when called from a long press; bind and change callbacks set visibility
     * directly. The top-left small icon becomes INVISIBLE when collected and VISIBLE otherwise.
     */
    private fun updateCollectionState(isAnimation: Boolean) {
        itemView?.apply {
            val ivCollectionIcon = findViewById<CollectionImageView>(R.id.ivCollectionIcon)
            val ivEffectSmallIcon_left_top = findViewById<FuImageView>(R.id.ivEffectSmallIcon_left_top)
            if (effectInfo.collectionTime > 0) {
                if (isAnimation) {
                    ivCollectionIcon.playShowAnimation()
                } else {
                    ivCollectionIcon.visibility = View.VISIBLE
                }
                ivEffectSmallIcon_left_top.visibility = View.INVISIBLE
            } else {
                ivCollectionIcon.visibility = View.GONE
                ivEffectSmallIcon_left_top.visibility = View.VISIBLE
            }
        }
    }

}
