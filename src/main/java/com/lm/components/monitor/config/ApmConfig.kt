/*
 * Holds the settings handed to the monitoring setup: app and device identity, version strings, the
 * host list, an object of type b, and an optional apmListener and memoryConfig. The primary
 * constructor is private, so outside callers go through the public secondary one, which always
 * sets enableLog and enableCrash to false.
 */
package com.lm.components.monitor.config

import com.bytedance.apm.core.b

class ApmConfig private constructor(
        var appName: String,
        var deviceId: String?,
        var appVersion: String?,
        var channel: String?,
        var updateVersionCode: String?,
        private var manifestVersionCode: String?,
        private var versionCode: String?,
        var versionName: String?,
        var hostList: MutableList<String>,
        val apmConfig: b,
        val apmListener: com.bytedance.apm.f.b? = null,
        val memoryConfig: com.bytedance.memory.g.b? = null,
        val enableLog: Boolean = false,
        val enableCrash: Boolean = false
) {

    /**
     * slardarConfig is passed on as apmConfig, and apmListener and memoryConfig default to null
     * when left out.
     */
    constructor(appName: String, deviceId: String?, appVersion: String?,
            channel: String?, updateVersionCode: String?, manifestVersionCode: String?,
            versionCode: String?, versionName: String?, hostList: MutableList<String>,
            slardarConfig: b, apmListener: com.bytedance.apm.f.b? = null,
            memoryConfig: com.bytedance.memory.g.b? = null) : this(appName, deviceId,
            appVersion, channel, updateVersionCode, manifestVersionCode, versionCode, versionName,
            hostList, slardarConfig, apmListener, memoryConfig, enableLog = false,
            enableCrash = false)
}
