/*
 * Reads the stored install id, device id and SSID map, and can ask for a refresh.
 */
package com.lm.components.report

interface DeviceInfo {
    fun getInstallId(): String?

    fun getServerDeviceId(): String?

    fun refreshDeviceInfo()

    fun getSsidMap(): Map<String, String>?
}
