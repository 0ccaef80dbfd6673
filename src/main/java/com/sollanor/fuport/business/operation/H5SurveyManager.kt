/*
 * Bridges a state signal to the H5 survey data held in H5DataManager. init subscribes on the io
 * scheduler, and a true value may first seed H5DataManager with one entry built from a stored
 * settings JSON. That entry is built only when H5DataManager says the entrance should not show.
 * Entries are then loaded. The manager keeps no data of its own and every write lands in
 * H5DataManager.
 */
package com.sollanor.fuport.business.operation

import com.sollanor.fuport.business.web.h5.H5DataManager
import com.sollanor.fuport.business.web.h5.H5Entry
import com.sollanor.fuport.common.storage.SettingsStore
import com.lemon.ltcommon.util.StateNotifier
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class H5SurveyManager private constructor() {
    companion object {
        private var instance: H5SurveyManager? = null

        @JvmStatic
        fun getInstance(): H5SurveyManager {
            if (instance == null) {
                instance = H5SurveyManager()
            }

            return instance!!
        }
    }

    fun init() {
        // Declared before the subscription so the lambda can reach the Disposable and dispose its
        // own subscription.
        var d: Disposable? = null
        // Only the first true value is handled, then the subscription is disposed
        d = StateNotifier.instance
                .observe(Schedulers.io())
                .subscribe { aBoolean ->
                    if (aBoolean!!) {
                        if (!H5DataManager.shouldShowEntrance()) {
                            // 不允许展示H5调研问卷
                            val jsonStr = SettingsStore.getInstance().getString(
                                    "settings_sys_h5_survey_json_string", "")
                            try {
                                val json = JSONObject(jsonStr)
                                // enable falls back to true when the key is absent, while the
                                // optString reads fall back to an empty string.
                                val enable = json!!.optBoolean("enable", true)
                                val iconUrl = json!!.optString("icon_url")
                                val deeplink = json!!.optString("deeplink")
                                val reportName = json!!.optString("report_name")
                                val applink = json!!.optString("applink")
                                val entry = H5Entry(enable, iconUrl, deeplink, reportName, 0, applink)
                                entry.extra = json!!.optJSONObject("ad_monitor")
                                if (entry.isValid()) {
                                    // Runs on an io thread, so the list is changed only while
                                    // holding the lock on the H5DataManager object.
                                    synchronized(H5DataManager) {
                                        H5DataManager.entries.add(entry)
                                    }
                                    H5DataManager.lastJson = deeplink
                                    H5DataManager.isDataLoaded = true
                                }
                            } catch (e: JSONException) {
                                // Malformed JSON makes the constructor throw, so no entry is added
                                // and data is marked as not loaded.
                                H5DataManager.isDataLoaded = false
                            }


                        }

                        // Reached on a true value in either branch, so any seeded entry is already
                        // in the list when loading starts.
                        H5DataManager.loadEntries()
                        if (d != null) {
                            d!!.dispose()
                        }
                    }
                }
    }
}
