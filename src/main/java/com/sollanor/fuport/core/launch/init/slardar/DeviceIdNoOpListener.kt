/*
 * Registered when the stored server device id is empty; it reads the id from deviceInfo but keeps
 * nothing.
 */
package com.sollanor.fuport.core.launch.init.slardar

import com.lm.components.report.DeviceInfo
import com.lm.components.report.DeviceReadyCallback

/**
 * 默认空实现
 *
 */
internal class DeviceIdNoOpListener : DeviceReadyCallback {
    override fun onDeviceReady(deviceInfo: DeviceInfo) {
        val deviceId = deviceInfo.getServerDeviceId()
    }
}
