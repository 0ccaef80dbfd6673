/*
 * Once device registration completes, copies the server device id into the header object from
 * c_2.getHeader(), unless the id is null or already equal. SlardarApmInitializer registers it when
 * startup had no id.
 */
package com.sollanor.fuport.core.launch.init.slardar

import com.bytedance.apm.c_2
import com.lm.components.report.DeviceInfo
import com.lm.components.report.DeviceReadyCallback

/**
 * 设备注册的时候，及时同步device_id
 *
 */
internal class DeviceIdSyncListener : DeviceReadyCallback {
    override fun onDeviceReady(deviceInfo: DeviceInfo) {
        if (deviceInfo.getServerDeviceId() != null) {
            val header = c_2.getHeader()
            if (header.optString("device_id") != deviceInfo.getServerDeviceId()) {
                header.put("device_id", deviceInfo.getServerDeviceId())
            }
        }
    }
}
