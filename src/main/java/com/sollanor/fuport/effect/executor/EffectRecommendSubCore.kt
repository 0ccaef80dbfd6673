/*
 * Keeps the latest recommended effect group and hands out versioned snapshots of it. init creates
 * a RecommendLoader with this object as its listener and subscribes to the activity-created event,
 * whose first arrival posts one background update. onLoaded stores the group and show index under
 * the object lock and bumps version; both callbacks then detach the loader, so later updates do
 * nothing. fetchRecommend copies those fields under the same lock and rebuilds the group from the
 * effects that the given storage resolves.
 */
package com.sollanor.fuport.effect.executor

import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.effect.panel.core.isRecommendGroup
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.thread.ThreadUtils
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener

object EffectRecommendSubCore : RecommendLoader.RecommendListener {

    var version: Int = 0

    /**
     * Stays -1 until a load succeeds.
     */
    private var showIndex: Int = -1

    private var groupInfo: EffectGroupInfo? = null

    private var core: RecommendLoader? = null

    private var updatePending: Boolean = false

    private class UpdateRunnable : Runnable {

        override fun run() {
            core?.update()
        }
    }

    private val eventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // The flag is set once and not cleared here, so only the first event posts an update.
            if (!updatePending) {
                updatePending = true
                ThreadUtils.post(UpdateRunnable(), "tryUpdate")
            }
        }
    }

    fun init() {
        core = RecommendLoader().apply { setListener(this@EffectRecommendSubCore) }
        EventBus.getInstance().addListener("MainActivityCreatedEvent", eventListener)
    }

    private fun releaseCore() {
        this.core?.setListener(null)
        this.core = null
    }

    fun fetchRecommend(storage: EffectInfoStorage): RecommendDataInfo {
        val dataVersion: Int
        val dataGroupInfo: EffectGroupInfo?
        val dataShowIndex: Int
        synchronized(this@EffectRecommendSubCore) {
            dataVersion = version
            dataGroupInfo = groupInfo
            dataShowIndex = showIndex
        }
        val groupEntity = dataGroupInfo?.run {
            // A null or empty lookup yields no group; otherwise items is reset to the resolved
            // ids, so three stored ids with two found leave two.
            storage.getEffects(items)?.takeIf { it.isNotEmpty() }?.let {
                EffectGroupInfo(this).apply {
                    effectInfos = it
                    items = it.map { it.effectId }
                }
            }
        }
        groupEntity?.run {
            isRecommendGroup = true
        }
        return RecommendDataInfo(dataShowIndex, dataVersion, groupEntity)
    }

    override fun onLoaded(info: EffectGroupInfo?, showIndex: Int) {
        synchronized(this@EffectRecommendSubCore) {
            this.groupInfo = info
            this.showIndex = showIndex
            version++
        }
        Logger.e("EffectRecommendSubCore", "请求贴纸推荐信息成功")
        releaseCore()
    }

    override fun onLoadFailed() {
        Logger.e("EffectRecommendSubCore", "请求贴纸推荐信息失败")
        releaseCore()
    }
}
