/*
 * Holds an in-memory list of H5 entrance entries parsed from a JSON array cached in SettingsStore,
 * and reports show and click events for the entry in use. loadEntries parses the cache and appends
 * the valid entries. The accessors and reportEvent read the list and currentIndex while holding
 * the lock on this object, so each read sees a consistent pair. Every accessor returns null until
 * loadEntries has added entries.
 */
package com.sollanor.fuport.business.web.h5

import android.text.TextUtils
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.datareport.manager.H5Report
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.utils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

object H5DataManager {
    @JvmField
    val entries: ArrayList<H5Entry> = ArrayList(3)
    @JvmField
    var currentIndex = 0

    @JvmField
    @Volatile
    var lastJson: String = ""

    @JvmField
    @Volatile
    var isDataUpdating: Boolean = false
    @JvmField
    @Volatile
    var isDataLoaded: Boolean = false

    fun getFirstEntry(): H5Entry? {
        synchronized(this) {
            return if (entries.size > 0) entries[0] else null
        }
    }

    fun nextEntry(): H5Entry? {
        synchronized(this) {
            val size = entries.size
            if (size == 0) {
                return null
            }
            // Advances round-robin: with 3 entries and index 2, the index becomes 3 % 3 = 0.
            currentIndex = ++currentIndex % size
            return entries[currentIndex]
        }
    }

    fun getCurrentEntry(): H5Entry? {
        synchronized(this) {

            if (currentIndex >= entries.size) {
                return null
            }
            return entries[currentIndex]
        }
    }

    /**
     * 数据缓存是否已经过期
     *
     * @return 已过期则返回 true, 否则返回 false.
     */
    @JvmStatic
    private fun isDataStale(): Boolean {
        val core = FuCore.getCore()
        // Stale once the new-user enter time is more than 86400000 ms (24 hours) away from now, in
        // either direction.
        return Math.abs(core.getNewUserEnterTime() - System.currentTimeMillis()) > 86400000L
    }

    @JvmStatic
    fun shouldShowEntrance(): Boolean {
        val core = FuCore.getCore()
        // The non-short-circuit `or` evaluates isDataStale even when the app was upgraded.
        val forceUpdate = core.isUpgraded() or isDataStale()

        // Shown unless the user is new, was not upgraded, and entered within the last day.
        return forceUpdate || !FuCore.getCore().isNewUser()
    }

    fun loadEntries() {
        // 从本地缓存 sp 载入到内存中.
        val stringData = SettingsStore.getInstance()
                .getString("settings_sys_h5_entrance_json_array_string",
                        "[]")

        // Parsing fills a local list outside the lock; only the final addAll is synchronized, and
        // it appends to the existing entries without clearing them.
        val list = ArrayList<H5Entry>()
        try {
            val jsonData = JSONArray(stringData)
            val length = jsonData.length()
            for (i in 0 until length) {
                // A malformed element is logged and skipped without dropping the other entries.
                try {
                    var jsonObj: JSONObject? = null
                    jsonObj = jsonData.getJSONObject(i)
                    if (jsonObj != null) {
                        val h5Entry = H5Entry(jsonObj.optBoolean("enable", true),
                                jsonObj.optString("icon_url"),
                                jsonObj.optString("deeplink"),
                                jsonObj.optString("report_name"),
                                jsonObj.optInt("weight"),
                                jsonObj.optString("applink"))
                        h5Entry.setExtra(jsonObj.optJSONObject("ad_monitor"))

                        // Entries that fail isValid are dropped.
                        if (h5Entry.isValid()) {
                            list.add(h5Entry)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.w("H5DataManager", "resetData: ", e)
                }

            }
        } catch (e: JSONException) {
            // 拿不出本地缓存构造数据, 无需处理.
        }

        synchronized(this) {
            entries.addAll(list)
        }
    }

    fun hasEntries(): Boolean {
        synchronized(this) {
            return entries.size > 0
        }
    }

    fun reportEvent(eventName: String, type: String) {

        var entry: H5Entry?
        synchronized(this) {
            if (entries.isEmpty() || currentIndex >= entries.size) {
                return
            }
            // Takes the entry under the lock; the rest of the method works on this snapshot
            // outside the lock.
            entry = entries[currentIndex]
        }

        val report_name: String? = entry?.getName() ?: ""
        // Nothing is reported when the entry has no report name.
        if (TextUtils.isEmpty(report_name)) {
            return
        }
        val params = HashMap<String, String>(3)
        params["project"] = report_name!!

        // The "applink" type reports the entry's target as the url; any other type reports its
        // key.
        if (!StringUtils.isEmpty(type) && type == "applink") {
            val applink = entry?.getTarget() ?: ""
            params["url"] = applink
        } else {
            val deeplink = entry?.getKey() ?: ""
            params["url"] = deeplink
        }

        if (!StringUtils.isEmpty(eventName) && eventName == "click_h5_option") {
            params["type"] = type
        }

        StatsReporter.reportEvent(eventName, params)

        // The ad_monitor extra is sent to H5Report only for the show and click events.
        val eventExt = entry?.getExtra()
        if (eventExt != null) {
            if (eventName == "show_h5_option") {
                H5Report.trackShow(H5Report, eventExt)
            } else if (eventName == "click_h5_option") {
                H5Report.trackClick(H5Report, eventExt)
            }
        }
    }
}
