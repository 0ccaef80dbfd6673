/*
 * Receives the DeviceInfo once both device and install ids exist.
 */
package com.lm.components.report

interface DeviceReadyCallback {
    fun onDeviceReady(deviceInfo: DeviceInfo)
}
