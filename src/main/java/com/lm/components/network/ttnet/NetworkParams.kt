/*
 * Carries the device, app and user values that requests use to identify themselves. Every value is
 * fixed after construction except language, versionInfo and commonParams, which are var and can be
 * replaced on an existing instance.
 */
package com.lm.components.network.ttnet

class NetworkParams(var language: String?, val platform: String, val appVersion: String, val osVersion: String, val deviceId: String,
                     val installId: String, val channel: String, val region: String, val carrier: String,
                     val location: String,
                     val sdkVersion: String,
                     val userId: String,
                     val appBuild: String,
                     var versionInfo: VersionInfo,
                     var commonParams: Map<String, String>
) {
    /**
     * aid and isDebug are fixed for every instance and are not set by the constructor; aid equals
     * VersionInfo's default appId.
     */
    val aid: Int = 1373
    val isDebug: Boolean = false
}
