/*
 * Carries app identity and version strings; JvmOverloads lets Java callers leave out appId, which
 * then defaults to 1373.
 */
package com.lm.components.network.ttnet

data class VersionInfo @JvmOverloads constructor(var appId: Int = 1373, var appName: String, val manifestVersionCode: String, val updateVersionCode: String, val versionName: String, val versionCode: String)
