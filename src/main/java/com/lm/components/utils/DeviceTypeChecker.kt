/*
 * Contract pairing a device-specific check with a tablet-layout check.
 */
package com.lm.components.utils

interface DeviceTypeChecker {
    /**
     * 判断是否为华为设备
     */
    fun isHuaweiDevice(): Boolean

    /**
     * 当前是否为平板布局
     */
    fun isTabletLayout(): Boolean
}
