/*
 * Combines the registered DeviceTypeChecker instances: the device check is true if any checker
 * says so and is computed once, and it gates the tablet-layout check, which is also an any-of.
 */
package com.lm.components.utils

object CompositeDeviceChecker : DeviceTypeChecker {
    private val checkers = mutableSetOf<DeviceTypeChecker>()

    init {
        checkers.add(HuaweiTabletChecker())
    }

    /**
     * -1 means not computed yet; otherwise 1 or 0.
     */
    private var cachedResult = -1

    override fun isHuaweiDevice(): Boolean {
        if (cachedResult < 0) {
            cachedResult = checkers.map { it.isHuaweiDevice() }.reduce { acc, b -> acc || b }.let {
                if (it) 1 else 0
            }
        }
        return cachedResult > 0
    }

    override fun isTabletLayout(): Boolean {
        if (isHuaweiDevice()) {
            return checkers.map { it.isTabletLayout() }.reduce { acc, b -> acc || b }
        }

        return false
    }

    fun isTablet() = isTabletLayout()
}
