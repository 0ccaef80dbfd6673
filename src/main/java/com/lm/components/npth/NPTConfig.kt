/*
 * Groups the app id, version values, channel and release build as one immutable data holder.
 */
package com.lm.components.npth

data class NPTConfig(
        val aid: Int,
        val updateVersionCode: Int,
        val versionCode: String,
        val appVersion: String,
        val channel: String,
        val releaseBuild: String
)
