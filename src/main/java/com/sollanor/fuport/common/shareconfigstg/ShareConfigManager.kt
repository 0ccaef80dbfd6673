/*
 * Decides whether to show a share tip, and with which text, topic and resource id, from share
 * configs and user clicks loaded from ShareConfigStorage into two companion caches.
 * getInstance(context) must run first, because it sets the lateinit shareConfigStorage that
 * buildTopicJson and findShareTipAsync read. findShareTipAsync fills the caches on a worker thread
 * and scans resource ids from last to first. It limits tips by the show times kept in FuCore and
 * posts its result to the main thread. buildTopicJson reads storage directly and falls back to the
 * app name.
 */
package com.sollanor.fuport.common.shareconfigstg

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.room.util.DBUtil
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.thread.ThreadUtils
import com.lm.components.utils.CountryCodeUtils
import com.lm.components.utils.TimeUtils
import io.reactivex.functions.Consumer
import org.json.JSONArray
import java.util.concurrent.ConcurrentHashMap

class ShareConfigManager private constructor(){

    private val fuTitle = "Faceu激萌"
    /**
     * Fallback topic for ensureNonEmpty and getTopicOrDefault, picked once per instance from
     * CountryCodeUtils.isJapan().
     */
    private val appName = if (CountryCodeUtils.isJapan()) "FiuFiu" else "Faceu"
    val TAG = "ShareConfigManager"

    companion object {
        @Volatile
        private var instance: ShareConfigManager? = null
        /**
         * Set only when the first instance is created in getInstance; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var shareConfigStorage: ShareConfigStorage


        /**
         * Keyed by resource_id and filled from storage only while empty, so once it holds any
         * entry, later storage changes are not reloaded here.
         */
        val shareConfigCache = ConcurrentHashMap<Long, ShareConfig>()
        /**
         * Keyed by resource_id and, like shareConfigCache, filled from storage only while empty.
         */
        val userClickCache: MutableMap<Long, UserClick> = mutableMapOf()

        /**
         * Later calls return the same instance and ignore their context, so the storage bound on
         * the first call stays in use.
         */
        fun getInstance(context: Context):ShareConfigManager{
            if (instance == null) {
                synchronized(ShareConfigManager::class) {
                    if (instance == null) {
                        instance = ShareConfigManager()
                        shareConfigStorage = ShareConfigStorage.getInstance(context)
                    }
                }
            }
            return instance!!
        }

        /**
         * These lookups read only shareConfigCache, never storage, so they answer from whatever
         * the cache holds at call time.
         */
        fun hasConfig(resourceId: Long):Boolean{
            return shareConfigCache[resourceId] != null
        }

        fun isShowIcon(resourceId: Long):Boolean{
            return shareConfigCache[resourceId]?.let { DBUtil.safeValue(it._is_show_icon) } ?: false
        }
        private fun getTopicOf(resourceId: Long): String {
            // A null topic and an empty topic both give ""; getTopicOrDefault then swaps in
            // appName.
            return if (shareConfigCache[resourceId]?.topic.isNullOrEmpty()) {
                ""
            } else{
                DBUtil.safeValue(shareConfigCache[resourceId]?.topic)
            }
        }

        /**
         * Returns true when TimeUtils.isSameDay holds for the two times; when both are zero or
         * negative it returns false without asking, e.g. (0, 0) gives false.
         */
        private fun isClickStale(lastTime: Long, nowTime: Long): Boolean {
            if (lastTime > 0 || nowTime > 0) {
                return TimeUtils.isSameDay(lastTime, nowTime)
            }
            return false
        }
        /** 最近三次展示中最早的一次与当前时间满足 TimeUtils.isSameDay 时不再展示，否则记录本次展示时间 */
        private fun updateTipShowTime(
            mgr: ShareConfigManager,
            nowTime: Long
        ): Boolean {
            // Expects FuCore's lastShareTipsTime to hold at least three comma-separated numbers;
            // toLong throws on any other token, and times[2] fails on fewer. Example:
            // "300,100,200" sorts to 300,200,100, so lastTimeC is 100. If that oldest time falls
            // on the same day as nowTime the tip is refused; otherwise "now,300,200" is stored.
            val times = FuCore.getCore().lastShareTipsTime.split(',')
                .map { it.toLong() }.sortedDescending()
            val lastTimeA = times[0]
            val lastTimeB = times[1]
            val lastTimeC = times[2]
            if (isClickStale(lastTimeC, nowTime)) return false

            val newTimes = "$nowTime,$lastTimeA,$lastTimeB"
            FuCore.getCore().lastShareTipsTime = newTimes
            return true
        }


    }

    /**
     * Build the aweme topic list JSON according to share_config.
     * - If [key] is empty, only returns the default appName topic
     * - Otherwise returns the topics (without '#') of the configs whose
     *   resource_id == key; if there are none, returns the default appName topic
     */
    fun buildTopicJson(key: String): String? {
        val jsonList = JSONArray()
        if (TextUtils.isEmpty(key)) {
            // key 是空, 仅增加默认 appName 话题
            return ensureNonEmpty(jsonList)
        } else {
            try {
                // 判断 shareConfigDao 是否包含
                val configs = shareConfigStorage.getAllShareConfigs()
                // Every path except the exception one ends in ensureNonEmpty, so when no config
                // matches, or all matching topics are null, the result holds only the appName
                // topic.
                val hasMatch = configs.any { cfg ->
                    key == cfg.resource_id.toString()
                }

                if (hasMatch) {
                    configs.forEach { cfg ->
                        if (key == cfg.resource_id.toString()) {
                            // Every '#' is stripped, e.g. "#abc" gives hashTag "abc" with end 2,
                            // the inclusive last index; configs with a null topic are skipped.
                            val topicRaw = cfg.topic?.replace("#", "")
                            if (topicRaw != null) {
                                jsonList.put(
                                    AwemeTopicConfig(
                                        start = 0,
                                        end = topicRaw.length - 1,
                                        hashTag = topicRaw,
                                        type = 1
                                    ).toJSONObject()
                                )
                            }
                        }
                    }
                    return ensureNonEmpty(jsonList)
                } else {
                    // 有值, 但是 shareConfigDao 不包含, 使用默认 appName 话题
                    return ensureNonEmpty(jsonList)
                }
            } catch (e: Exception) {
                // Any failure, including reading shareConfigStorage before getInstance set it,
                // yields null rather than the fallback.
                Logger.e(TAG, "buildAwemeTopicList error: $e")
                return null
            }
        }
    }

    private fun ensureNonEmpty(jsonList: JSONArray): String {
        // Adds the single appName topic only when nothing else was added, so the returned array
        // always has at least one entry.
        if (jsonList.length() <= 0) {
            val appNameRaw = appName
            jsonList.put(
                AwemeTopicConfig(
                    start = 0,
                    end = appNameRaw.length - 1,
                    hashTag = appNameRaw,
                    type = 1
                ).toJSONObject()
            )
        }
        return jsonList.toString()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 查找展示的 Tip 文案（异步在子线程中执行，回调在主线程）。
     * 选择逻辑：
     *  1) 先判定是否展示（从后往前任一有效 resourceId 的 is_show_icon 为 true）
     *  2) 再取“最近未点击过 + tips 非空 + 展示次数未超限”的文案
     *  3) 从后往前遍历 resourceId，找到第一个满足条件的为准
     */
    fun findShareTipAsync(
        onResult: Consumer<Triple<Boolean, String?, Long>>,
        resourceIds: kotlin.LongArray, nowTime: Long
    ) {
        ThreadUtils.post(object : Runnable {
            override fun run() {
                // 1) 确保缓存存在（线程内做读取，避免阻塞主线程）
                if (shareConfigCache.isEmpty()) {
                    shareConfigStorage.getAllShareConfigs().forEach { shareConfigCache[it.resource_id] = it }
                }

                // 刷新点击数据
                fun updateClickFromStg() {
                    try {
                        shareConfigStorage.getAllUserClicks().forEach {
                            userClickCache[it.resource_id] = it
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "updateClickFromStg error :$e")
                    }
                }
                if (userClickCache.isEmpty()) { updateClickFromStg() }

                // 2) 展示优先级：倒数第一个 is_show_icon == true
                var is_show = false
                var resultResourceId = 0L
                // Example: for ids [5, 7, 9] where only 7 has is_show_icon true, is_show becomes
                // true and resultResourceId 7. Ids that are zero or negative count only if the
                // cache holds them.
                run {
                    val size = resourceIds.size
                    var idx = size - 1
                    while (idx >= 0) {
                        val resId = resourceIds[idx]
                        if (((resId > 0) || hasConfig(resId)) && isShowIcon(resId)) {
                            is_show = true
                            resultResourceId = resId
                            break
                        }
                        idx--
                    }
                }

                // 3) 若要展示，则需要依据最终（后）优先级选取文案与资源ID
                var resultTips: String? = null
                // Scans again from the end. The first id with non-empty tips and no click on the
                // same day as nowTime is offered to updateTipShowTime, and only an accepted id
                // replaces resultResourceId. If none is accepted, resultTips stays null and
                // resultResourceId keeps the id from step 2.
                if (is_show) {
                    val size = resourceIds.size
                    var idx = size - 1
                    while (idx >= 0) {
                        val resId = resourceIds[idx]
                        if ((resId > 0) || hasConfig(resId)) {
                            val tips = (shareConfigCache[resId]?.tips).let { if (it.isNullOrEmpty()) null else DBUtil.safeValue(it) }
                            val click = userClickCache[resId]
                            val clickStale = if (click != null) isClickStale(DBUtil.safeValue(click.last_click_time), nowTime) else false
                            if (!clickStale && !tips.isNullOrEmpty()) {
                                // On success this writes nowTime into FuCore's history, so each
                                // run that returns tips counts as one showing.
                                val updateResult = updateTipShowTime(this@ShareConfigManager,nowTime)
                                if (updateResult) {
                                    resultTips = tips
                                    resultResourceId = resId
                                    break
                                }
                            }
                        }
                        idx--
                    }
                }

                // 4) 回到主线程回调结果
                mainHandler.post {
                    // The Triple holds whether to show, the tip text or null, and the chosen
                    // resource id, which is 0 when no id passed step 2.
                    onResult.accept(Triple(is_show, resultTips, resultResourceId))
                }
            }
        }, "ShareToDouYinSp")
    }


    /** 获取话题文案（无则回退 appName） */
    fun getTopicOrDefault(resourceId: Long): String {
        val topic = getTopicOf(resourceId)
        return if (!TextUtils.isEmpty(topic)) topic else appName
    }

    /**
     * 从倒数第一个 resourceId 起，优先取第一个 is_show_icon == true 的 topic；否则回退 appName。
     */
    fun getFirstTopic(resourceIds: kotlin.LongArray): String {
        val size = resourceIds.size
        var idx = size - 1
        var targetResId = 0L
        while (idx >= 0) {
            val resId = resourceIds[idx]
            if ((resId > 0) || hasConfig(resId)) {
                if (isShowIcon(resId)) { targetResId = resId; break }
            }
            idx--
        }
        // When no id qualifies, 0 is looked up, which yields appName unless the cache holds a
        // topic under 0.
        return getTopicOrDefault(targetResId)
    }

}
