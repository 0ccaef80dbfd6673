/*
 * Builds an in-memory index of effects, groups and group membership once from the config's group
 * list, then answers UI queries over it: used, collected, unused and available effects, and new
 * counts per group. Between attach and detach it listens to the repository. For a notification
 * with value 2 it re-reads the effect on one background thread. Then, on the UI thread, it copies
 * the result into the cached info and passes it to weakly held listeners.
 */
package com.sollanor.fuport.effect.panel.data

import android.util.LongSparseArray
import androidx.annotation.UiThread
import com.sollanor.fuport.common.effectstg.EffectGroupInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectInfoStorage
import com.sollanor.fuport.common.effectstg.EffectStruct
import com.sollanor.fuport.common.storage.BaseStorage
import com.sollanor.fuport.effect.panel.core.downloadFailed
import com.sollanor.fuport.effect.panel.core.downloadedOrMissedZip
import com.sollanor.fuport.effect.panel.core.isDownloading
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.toIterable
import com.lemon.ltcommon.extension.weakRef
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class EffectInfoManager(
    private val config: EffectStruct,
    val repository: EffectInfoStorage) : BaseStorage.Listener {
    private val tag = "EffectInfoManager"
    /**
     * Construction throws if config.prefix is null, because of the non-null assertion.
     */
    val prefix: String = config.prefix!!
    internal val effectInfos = LongSparseArray<EffectInfo>()
    val groupItems = LongSparseArray<Set<Long>>()
    private val effectGroupInfos = LongSparseArray<EffectGroupInfo>()
    /**
     * Listeners are held weakly. Entries whose listener has been collected stay in the queue and
     * are skipped on dispatch.
     */
    internal val listeners = ConcurrentLinkedQueue<WeakReference<EffectChangeListener>>()
    /**
     * Non-null only between attach and detach. onChanged runs doAsync on this token, so
     * notifications that arrive while it is null are dropped.
     */
    private var attachToken: Any? = null
    /**
     * A single thread runs the repository reads one at a time, in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Filled only while loading, for effects that are still new at that moment.
     */
    internal val newEffectFlags = LongSparseArray<Boolean>()

    init {
        loadEffectGroups(config.getFirsts())
    }

    @UiThread
    fun attach() {
        repository.addListener(this)
        attachToken = Any()
    }

    @UiThread
    fun detach() {
        repository.removeListener(this)
        attachToken = null
    }

    fun addListener(listener: EffectChangeListener) {
        listeners.add(listener.weakRef)
    }

    fun removeListener(listener: EffectChangeListener) {
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Matches the referent by equality and removes only the first matching entry.
            if (next?.get() == listener) {
                iterator.remove()
                return
            }
        }
    }

    fun getEffectInfo(effectId: Long): EffectInfo? = effectInfos[effectId]

    fun getEffectGroupInfo(groupId: Long): EffectGroupInfo? = effectGroupInfos[groupId]

    fun containsGroupItem(groupId: Long, effectId: Long): Boolean {
        // An unknown group, or one loaded without items, gives false.
        return groupItems[groupId]?.contains(effectId) ?: false
    }

    fun findGroupContaining(effectId: Long): Long? {
        // Returns the first group id in iteration order whose item set holds the effect, or null
        // if none does.
        return groupItems.toIterable().asSequence().map { it.first }.find { containsGroupItem(it, effectId) }
    }

    fun getUsedEffects(): List<EffectInfo> {
        return effectInfos.toIterable().asSequence()
            .map { it.second }
            .filter { it.useTime > 0 }
            .sortedByDescending { it.useTime }
            .toList()
    }

    fun countNewEffectsInGroup(groupId: Long): Int {
        val effects = groupItems[groupId] ?: return 0
        return effects.asSequence()
            .mapNotNull { effectInfos[it] }
            .count { it.isNew == 1 && !it.groupList.contains(groupId) }
    }

    fun getAvailableEffects(): List<EffectInfo> {
        return effectInfos.toIterable().asSequence()
            .map { it.second }
            .filter { !it.downloadedOrMissedZip }
            .toList()
    }

    fun getUnusedEffects(): List<EffectInfo> {
        // Unused means downloadedOrMissedZip is true and the effect has never been used (useTime
        // <= 0).
        return effectInfos.toIterable().asSequence()
            .map { it.second }
            .filter { it.downloadedOrMissedZip }
            .filter { it.useTime <= 0 }
            .toList()
    }

    fun getEffectInfos(effectIds: List<Long>): List<EffectInfo> {
        // Unknown ids are dropped, and the input order is kept.
        return effectIds.mapNotNull { getEffectInfo(it) }
    }

    fun getCollectedEffects(): List<EffectInfo> {
        return effectInfos.toIterable().asSequence()
            .map { it.second }
            .filter { it.collectionTime > 0 }
            .sortedByDescending { it.collectionTime }
            .toList()
    }

    private fun loadEffectGroups(effectGroups: List<EffectGroupInfo>?) {
        if (effectGroups == null) {
            Logger.i(tag, "effectGroupInfo is null ")
            return
        }

        val newPeriodMillis = TimeUnit.DAYS.toMillis(2)
        val currentTimeMillis = System.currentTimeMillis()

        effectGroups.asSequence()
            .filter { it.effectInfos != null }
            .flatMap { it.effectInfos.asSequence() }
            .filterNotNull()
            .onEach { effect ->
                if (effect.isDownloading) {
                    // A downloading status found at load time is reset to not downloaded.
                    effect.downloadStatus = EffectInfo.STATUS_NOT_DOWNLOAD
                }

                // An effect stays new for two days after going online, unless it was used since then
                val isNew = effect.isNew == 1 && (currentTimeMillis - effect.onlineTs < newPeriodMillis) && effect.useTime < effect.onlineTs
                // Example: an effect that went online one day ago with useTime 0 stays new. If it
                // went online three days ago, or was used after onlineTs, it becomes 0.
                effect.isNew = if (isNew) 1 else 0
                if (effect.isNew == 1) {
                    newEffectFlags.put(effect.effectId, true)
                }
            }
            .forEach {
                // An effect listed in several groups is stored once, and its last occurrence wins.
                effectInfos.put(it.effectId, it)
            }

        effectGroups.forEach {
            effectGroupInfos.put(it.groupId, it)
        }

        // Groups with null items get no entry here.
        effectGroups.asSequence()
            .filter { it.items != null }
            .forEach { groupItems.put(it.groupId, it.items.toSet()) }
    }

    override fun onChanged(now: Int, effectId: Long, changeTime: Long) {
        if (now != 2) {
            return
        }

        attachToken?.let { token ->
            token.doAsync(executorService = executor) {
                // The read runs on the executor thread. A null result ends the task without any UI
                // work.
                val effect = repository.getEffect(effectId)
                if (effect == null) {
                    return@doAsync
                }

                uiThread {
                    // Effects not loaded at construction are ignored, so this cache never grows
                    // after init.
                    val currentInfo = effectInfos[effectId]
                    if (currentInfo == null) {
                        return@uiThread
                    }

                    // The cached info is updated before any listener is called.
                    currentInfo.copy(effect)
                    listeners.asSequence()
                        .forEach {
                            it.get()?.onEffectChanged(effectId, effect, changeTime)
                        }
                }
            }
        }
    }
}
