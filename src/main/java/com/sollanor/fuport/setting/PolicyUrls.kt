/*
 * Holds the terms-of-service and privacy-policy URLs, read from SettingsStore once on first access
 * and empty when nothing is stored.
 */
package com.sollanor.fuport.setting

import com.sollanor.fuport.common.storage.SettingsStore

object PolicyUrls {
    @JvmField
    var settingsTOS = SettingsStore.getInstance().getString("SYS_TERMS_OF_SERVICE_URL", "")

    @JvmField
    var settingsPP = SettingsStore.getInstance().getString("SYS_PRIVACY_POLICY_URL", "")
}
