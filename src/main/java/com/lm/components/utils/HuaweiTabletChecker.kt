/*
 * Matches one vendor's devices by exact manufacturer plus either of two device codes, and reports
 * tablet layout when the screen size class is exactly LARGE.
 */
package com.lm.components.utils

import android.content.res.Configuration
import android.os.Build

/**
 * 华为特定设备判断
 */
internal class HuaweiTabletChecker : DeviceTypeChecker {

    override fun isHuaweiDevice(): Boolean {
        return StringUtils.isEqual("HUAWEI", Build.MANUFACTURER)
                && (StringUtils.isEqual("unknownRLI", Build.DEVICE)
                || StringUtils.isEqual("HWTAH", Build.DEVICE))
    }

    override fun isTabletLayout(): Boolean {
        val context = AppUtils.getApp()
        val configuration = context.resources.configuration
        val screenLayout = configuration.screenLayout
        // The mask keeps only the size bits, so XLARGE screens return false.
        return (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
