/*
 * Fetches remote app settings from the settings service and spreads them into local stores.
 * pullSettings builds a GET URL from fixed query fields plus every provider in
 * RemoteSettingParams, runs it on a network task, and runs it once more after the given delay. A
 * successful response goes to applySettings. applySettings reads data.app and, section by section,
 * writes preferences, database tables, in-memory H5 entries and corner-mark config, posting events
 * when icon or H5 data change. RemoteSettingsListener starts a pull once device ids are ready, and
 * debugMode is the state shared between a call and its queued runs.
 */
package com.sollanor.fuport.business.remotesettings

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs
import com.sollanor.fuport.business.policy.PolicyManager
import com.sollanor.fuport.business.web.event.H5DataChangedEvent
import com.sollanor.fuport.business.web.h5.H5DataManager
import com.sollanor.fuport.business.web.h5.H5Entry
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.events.SettingsUpdateEvent
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.shareconfigstg.ShareConfig
import com.sollanor.fuport.common.shareconfigstg.ShareConfigHolder
import com.sollanor.fuport.common.shareconfigstg.ShareConfigManager
import com.sollanor.fuport.common.shareconfigstg.ShareConfigStorage
import com.sollanor.fuport.common.shareconfigstg.UserClick
import com.sollanor.fuport.contants.UrlHostManagerV2
import com.sollanor.fuport.core.deeplink.DeeplinkHelper
import com.sollanor.fuport.core.deeplink.DeeplinkParser
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.db.mark.CornerMarkConfig
import com.sollanor.fuport.effect.hotsticker.EffectPrefs
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.networks.NetworkManager
import com.lm.components.networks.request.NetworkRequest
import com.lm.components.report.DeviceInfo
import com.lm.components.report.DeviceReadyCallback
import com.lm.components.thread.task.TaskRunner
import com.lm.components.thread.event.EventBus as EventCenter
import com.lm.components.thread.thread.TaskType
import org.json.JSONException
import org.json.JSONObject

object RemoteSettings {
    /**
     * Device-ready callback that starts a pull with the current debugMode field, so it inherits
     * the debug flag left by the most recent pullSettings call.
     */
    class RemoteSettingsListener(interval: Long) : DeviceReadyCallback {
        // the pull interval is always 7200 seconds, whatever is passed in
        private val intervalSeconds = 7200L

        /**
         * Called once the device ids are ready; each call pulls and schedules its own delayed
         * repeat.
         */
        override fun onDeviceReady(deviceInfo: DeviceInfo) {
            pullSettings(debugMode, intervalSeconds)
        }
    }

    private const val INVALID_PARAM = ""
    private const val TAG = "RemoteSettingsRequest"
    private const val SETTINGS_PATH = "/service/settings/v2/?"
    /**
     * Shared between calls: the pull runnable reads this field when it runs, not the debug
     * argument, so a later pullSettings call changes the flag for delayed runs already queued.
     */
    var debugMode = false

    /**
     * Runs one pull at once and queues exactly one more after interval seconds; the delayed run
     * does not queue another, so repeated pulling needs repeated calls. Example: interval 7200
     * gives a delay of 7,200,000 ms.
     */
    fun pullSettings(debug: Boolean, interval: Long) {
        debugMode = debug
        val run = Runnable {
            try {
                // Builds key=value pairs joined by '&', URI-encoding only the value; e.g.
                // resolution_width 1080 and user_id 42 join as 'resolution_width=1080&user_id=42',
                // and a space in a value is sent as %20. A provider returning null becomes
                // INVALID_PARAM and is filtered out.
                val params = RemoteSettingParams.PARAM_PROVIDERS.asSequence()
                    .map { rpp -> rpp.getParam()?.let { "${it.first}=${Uri.encode(it.second.toString())}" } ?: INVALID_PARAM }
                    .filter { it.isNotEmpty() }
                    .joinToString("&")
                // debug and default both follow debugMode, so they are always 1 together or 0
                // together; provider params are appended after the fixed ones.
                // The settings service sits on the host of the app's config domain
                // (UrlHostManagerV2's "configure" type, which the global config uses too).
                val configUri = Uri.parse(UrlHostManagerV2.globalConfigUrl)
                val url = "${configUri.scheme}://${configUri.encodedAuthority}${SETTINGS_PATH}app=1&debug=${if (debugMode) 1 else 0}&device_platform=android&os_version=${Build.VERSION.SDK}&default=${if (debugMode) 1 else 0}&$params"
                // The begin event fires before the request is sent; the success and fail status
                // events come from applySettings and the catch block.
                trackEvent("pull_oversea_settings_resource_begin")

                NetworkManager.getInstance().doGet(url, object : NetworkRequest.NetworkRequestCallback {
                    override fun onSuccess(request: NetworkRequest?, response: JSONObject?) {
                        Logger.d(TAG, "re = $response")
                        applySettings(response!!)
                    }

                    // Only logs: no status event is reported and every stored setting stays as it
                    // was.
                    override fun onError(response: JSONObject?) {
                        Logger.d(TAG, "re = $response")
                    }
                })
            } catch (e: Exception) {
                // Reached when building the URL or starting the request throws, for example when a
                // provider fails.
                trackEvent("pull_oversea_settings_resource_status", "status" to "fail")
                Logger.e(TAG, "failed to pull remote settings", Unit)
            }
        }

        // The outer task runs the pull on a network thread, then queues the same inner runnable
        // once more under the same task name and type.
        TaskRunner.execute(Runnable {
            run.run()
            // pull again after the interval
            TaskRunner.executeDelayed(run, "request settings thread", TaskType.NETWORK, interval * 1000)
        }, "request settings thread", TaskType.NETWORK)
    }

    /**
     * With pairs, reports a parameter map in which a repeated key keeps its last value; with no
     * pairs, reports the event by name alone.
     */
    fun trackEvent(name: String, vararg params: Pair<String, String>) {
        if (params.isNotEmpty()) {
            StatsReporter.reportEvent(name, mutableMapOf(*params))
        } else {
            StatsReporter.reportEventOnly(name)
        }
    }

    /**
     * Reads response.data.app; getJSONObject throws when either level is missing, and then no
     * section below is applied. The sections are independent: most write a fallback when their key
     * is absent, while some, such as the api domains, share config, privacy and law config, keep
     * their old values.
     */
    private fun applySettings(response: JSONObject) {
        trackEvent("pull_oversea_settings_resource_status", "status" to "success")
        val data = response.getJSONObject("data")
        val app = data.getJSONObject("app")

        app.optJSONObject("faceu_api_domain")?.let {
            // Takes the 'api' member as text and parses it with fastjson into the domain map;
            // org.json's get throws if 'api' is absent.
            UrlHostManagerV2.updateApiDomains(JSON.parse(it["api"].toString()) as MutableMap<String, Any>)
        }

        val opEffectIcon = app.optJSONObject("op_effect_icon")
        // No effect icon config: reset to placeholders, with 'none' for deeplink and project, an
        // empty url and '{}' for the tracker.
        if (opEffectIcon == null) {
            SettingsStore.getInstance().setString("sys_effect_board_icon_deeplink", "none")
            SettingsStore.getInstance().setString("sys_effect_board_icon_url", "")
            SettingsStore.getInstance().setString("sys_effect_board_icon_project", "none")
            SettingsStore.getInstance().setString("sys_effect_board_icon_ad_tracker", "{}")
        } else {
            val url = opEffectIcon.optString("effect_board_icon")
            val deeplink = opEffectIcon.optString("effect_board_deeplink")
            var name = opEffectIcon.optString("effect_board_project")
            val adJson = opEffectIcon.optJSONObject("ad_monitor")
            // A missing project name is stored as 'none'.
            if (TextUtils.isEmpty(name))
                name = "none"
            // Without a deeplink the icon is cleared, but the parsed project name is still stored.
            if (TextUtils.isEmpty(deeplink)) {
                SettingsStore.getInstance().setString("sys_effect_board_icon_deeplink", "none")
                SettingsStore.getInstance().setString("sys_effect_board_icon_url", "")
                SettingsStore.getInstance().setString("sys_effect_board_icon_project", name)
                SettingsStore.getInstance().setString("sys_effect_board_icon_ad_tracker", "{}")
            } else {
                val dph = DeeplinkHelper(Uri.parse(deeplink))
                // Only a deeplink to the effect page is accepted; any other target leaves all four
                // stored keys as they were and posts nothing.
                if (DeeplinkParser.DeepLinkPage.EFFECT.page == dph.targetPage) {
                    val old = SettingsStore.getInstance().getString("sys_effect_board_icon_id", null)
                    val new = "$url$deeplink"
                    // Compares the stored sys_effect_board_icon_id with url and deeplink joined,
                    // e.g. 'icon.png' and 'dl' give 'icon.pngdl'; only a missing or different
                    // value triggers the writes and the event.
                    if (old == null || old != new) {
                        SettingsStore.getInstance().setString("sys_effect_board_icon_deeplink", deeplink)
                        SettingsStore.getInstance().setString("sys_effect_board_icon_url", url)
                        SettingsStore.getInstance().setString("sys_effect_board_icon_project", name)
                        SettingsStore.getInstance().setString("sys_effect_board_icon_ad_tracker", adJson?.toString() ?: "{}")
                        // Posted with 1 in the effect branch and 2 in the filter branch, together
                        // with the new icon url.
                        EventCenter.getInstance().post(SettingsUpdateEvent(1, url))
                    }
                }
            }
        }

        // Mirrors the effect icon handling for the filter page, without an ad tracker key; an
        // empty deeplink stores project 'none' here rather than the parsed name.
        val opFilterIcon = app.optJSONObject("op_filter_icon")
        if (opFilterIcon == null) {
            SettingsStore.getInstance().setString("sys_filter_board_icon_deeplink", "none")
            SettingsStore.getInstance().setString("sys_filter_board_icon_url", "")
            SettingsStore.getInstance().setString("sys_filter_board_icon_project", "none")
        } else {
            val url = opFilterIcon.optString("filter_board_icon")
            val deeplink = opFilterIcon.optString("filter_board_deeplink")
            var name = opFilterIcon.optString("filter_board_project")
            if (TextUtils.isEmpty(name))
                name = "none"
            if (TextUtils.isEmpty(deeplink)) {
                SettingsStore.getInstance().setString("sys_filter_board_icon_deeplink", "none")
                SettingsStore.getInstance().setString("sys_filter_board_icon_url", "")
                SettingsStore.getInstance().setString("sys_filter_board_icon_project", "none")
            } else {
                val dph = DeeplinkHelper(Uri.parse(deeplink))
                if (DeeplinkParser.DeepLinkPage.FILTER.page == dph.targetPage) {
                    val old = SettingsStore.getInstance().getString("sys_filter_board_icon_id", null)
                    val new = "$url$deeplink"
                    if (old == null || old != new) {
                        SettingsStore.getInstance().setString("sys_filter_board_icon_deeplink", deeplink)
                        SettingsStore.getInstance().setString("sys_filter_board_icon_url", url)
                        SettingsStore.getInstance().setString("sys_filter_board_icon_project", name)
                        EventCenter.getInstance().post(SettingsUpdateEvent(2, url))
                    }
                }
            }
        }

        // New tips
        val newTips = app.optJSONObject("op_new_coming")
        // Always written: an absent op_new_coming stores an empty string and replaces earlier
        // tips; the decorate pic key below follows the same rule.
        SettingsStore.getInstance().setString("tips_data_key", newTips?.toString() ?: "")

        // decorate pic
        val decoratePic = app.optJSONObject("op_after_shooting_operation")
        SettingsStore.getInstance().setString("sys_op_decorate_pic_json", decoratePic?.toString() ?: "")

        // tiktok share config
        val tiktokConfig = app.optJSONObject("faceu_share_douyin_config")
        // Skipped entirely, keeping the cached and stored share configs, when the section is
        // absent or ShareConfigHolder has no instance.
        if (tiktokConfig != null && ShareConfigHolder.getInstance() != null) {
            val config = tiktokConfig.optString("config")
            if (!TextUtils.isEmpty(config)) {
                // The same config string is parsed twice, once here as a ShareConfig list and once
                // below as a UserClick list.
                val shareConfigList = JSON.parseArray(config, ShareConfig::class.java)
                if (shareConfigList != null) {
                    // Makes sure the manager and its storage exist, then clears the cache that
                    // the new configs fill.
                    ShareConfigManager.getInstance(FuCore.getContext().applicationContext)
                    ShareConfigManager.shareConfigCache.clear()
                    ShareConfigManager.getInstance(FuCore.getContext().applicationContext)
                    // index the configs by resource id
                    for (config in shareConfigList) {
                        val id = config.resource_id
                        // Keyed by resource_id; the cache was cleared just before, so it holds
                        // only this response's configs.
                        ShareConfigManager.shareConfigCache.put(id, config)
                    }

                    // persist
                    ShareConfigStorage.getInstance(FuCore.getContext().applicationContext).shareConfigDao.deleteAll()
                    ShareConfigStorage.getInstance(FuCore.getContext().applicationContext).shareConfigDao.insertAll(shareConfigList)
                }

                val clickList = JSON.parseArray(config, UserClick::class.java)
                if (clickList != null) {
                    ShareConfigStorage.getInstance(FuCore.getContext().applicationContext).userClickDao.insertUserClicks(clickList)
                }
            }
        }

        // privacy policy and terms of service urls
        val privacyConfig = app.optJSONObject("privacy_and_agreement_config")
        // When the section is absent both urls keep their previous values; a missing field inside
        // it stores an empty string, since optString falls back to one.
        if (privacyConfig != null) {
            SettingsStore.getInstance().setString("SYS_PRIVACY_POLICY_URL", privacyConfig.optString("privacy_policy") ?: "")
            SettingsStore.getInstance().setString("SYS_TERMS_OF_SERVICE_URL", privacyConfig.optString("service_url") ?: "")
        }

        // hot first sticker
        val hotSticker = app.optJSONObject("faceu_op_sticker_hot_first")
        // Always overwritten; an absent section stores an empty string.
        EffectPrefs.sp.edit().putString("key_hot_first_sticker", hotSticker?.toString() ?: "").apply()

        // new user/H5
        val newUserSurvey = app.optJSONObject("faceu_new_user_survey")
        val h5Entrance = app.optJSONObject("faceu_op_h5")
        val h5JsonArray = h5Entrance?.optJSONArray("h5")

        // Entries are rebuilt from scratch on every response: cleared here, then the survey entry
        // and the h5 list entries are added in that order.
        synchronized(H5DataManager) {
            H5DataManager.entries.clear()
        }
        // The survey entry is used only when shouldShowEntrance is false; otherwise, or when no
        // survey is sent, its stored json is cleared.
        if (!H5DataManager.shouldShowEntrance() && newUserSurvey != null) {
            val dpl = newUserSurvey.optString("deeplink")
            if (TextUtils.isEmpty(dpl)) {
                SettingsStore.getInstance().setString("settings_sys_h5_survey_json_string", "")
            } else {
                // enable defaults to true, and the survey entry's weight is fixed at 0.
                val enable = newUserSurvey.optBoolean("enable", true)
                val icon = newUserSurvey.optString("icon_url")
                val name = newUserSurvey.optString("report_name")
                val apl = newUserSurvey.optString("applink")
                val item = H5Entry(enable, icon, dpl, name, 0, apl)
                item.extra = newUserSurvey.optJSONObject("ad_monitor")
                // An entry that fails isValid is neither added nor stored, and the previously
                // stored survey json stays.
                if (item.isValid()) {
                    synchronized(H5DataManager) {
                        H5DataManager.entries.add(item)
                    }
                    H5DataManager.isDataLoaded = true
                    H5DataManager.isDataUpdating = true
                    H5DataManager.lastJson = dpl
                    SettingsStore.getInstance().setString("settings_sys_h5_survey_json_string", newUserSurvey.toString())
                }
            }
        } else {
            SettingsStore.getInstance().setString("settings_sys_h5_survey_json_string", "")
        }

        if (h5JsonArray == null) {
            SettingsStore.getInstance().setString("settings_sys_h5_entrance_json_array_string", "")
        } else {
            // The raw array is stored before parsing, so it still includes items later rejected as
            // invalid or malformed.
            val jsonArray = h5JsonArray.toString()
            SettingsStore.getInstance().setString("settings_sys_h5_entrance_json_array_string", jsonArray)

            val list = ArrayList<H5Entry>()
            for (i in 0 until h5JsonArray.length()) {
                // A non-object element makes getJSONObject throw; it is logged and skipped so that
                // later items still load.
                try {
                    val jsonObject = h5JsonArray.getJSONObject(i)
                    if (jsonObject != null) {
                        val enable = jsonObject.optBoolean("enable", true)
                        val icon = jsonObject.optString("icon_url")
                        val dpl = jsonObject.optString("deeplink")
                        val name = jsonObject.optString("report_name")
                        // weight defaults to 0 when missing.
                        val weight = jsonObject.optInt("weight")
                        val apl = jsonObject.optString("applink")
                        val item = H5Entry(enable, icon, dpl, name, weight, apl)
                        item.extra = jsonObject.optJSONObject("ad_monitor")
                        if (item.isValid()) {
                            list.add(item)
                            H5DataManager.isDataUpdating = true
                        }
                    }
                } catch (e: JSONException) {
                    Logger.w("H5DataManager", "resetData: ", e)
                }
            }

            // Valid items are appended after the survey entry, under the same lock used for
            // clearing.
            synchronized(H5DataManager) {
                H5DataManager.entries.addAll(list)
            }
        }

        // This method only ever sets isDataUpdating to true, so the event also fires when the flag
        // was already true from before.
        if (H5DataManager.isDataUpdating) {
            val event = H5DataChangedEvent()
            EventCenter.getInstance().post(event)
        }

        // sticker corner mark
        val cornerMarkConfig = CornerMarkConfig.getInstance()
        val stickerSmallIconLabel = app.optString("faceu_sticker_small_icon")
        // Merges only when a non-empty value differs from the cached json, so repeating the same
        // response does no work; an absent key keeps the current marks.
        if (!TextUtils.isEmpty(stickerSmallIconLabel) && stickerSmallIconLabel != cornerMarkConfig.json) {
            cornerMarkConfig.json = stickerSmallIconLabel
            cornerMarkConfig.mergeFromJson(cornerMarkConfig.json)
        }

        val lawConfig = app.optJSONObject("legal_declare_config")
        StringBuilder("settings").append(lawConfig)
        if (lawConfig != null) {
            // Missing fields fall back to version -1 and an empty title and content.
            val version = lawConfig.optInt("version", -1)
            val title = lawConfig.optString("title", "")
            val cTitle = lawConfig.optString("c_title")
            val content = lawConfig.optString("content", "")
            // If LawDialogPrefs.sp is null the safe calls skip the prefs write, while the content
            // is still stored in SettingsStore.
            LawDialogPrefs.sp?.edit()?.putInt("law_version", version)?.putString("law_title", title)?.putString("c_title", cTitle)?.apply()
            SettingsStore.getInstance().setString("law_content", content)
        }
        // biz tag
        val bizTag = app.optString("faceu_biz_tag")
        // Always called; a missing faceu_biz_tag passes an empty string.
        PolicyManager.updateFromJson(bizTag)
    }
}
