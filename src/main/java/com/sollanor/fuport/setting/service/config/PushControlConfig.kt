/*
 * Holds five Gson-mapped Int switches for push behaviour, with value equality and a combined hash
 * over all five. The private no-argument constructor sets only pushEnable to 1 and the rest to 0.
 */
package com.sollanor.fuport.setting.service.config

import com.google.gson.annotations.SerializedName

class PushControlConfig private constructor(
    @SerializedName("daemonMonitoEnable") private var daemonMonitorEnable: Int,
    @SerializedName("pushEnable") private var pushEnable: Int,
    @SerializedName("jobSchedule") private var jobSchedule:Int,
    @SerializedName("nativeProcessEnable") private var nativeProcessEnable: Int,
    @SerializedName("onePixelEnable") private var onePixelEnable: Int
) {
    private constructor(): this(
        0,1,0,0,0
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is PushControlConfig -> {
                this.daemonMonitorEnable == other.daemonMonitorEnable &&
                        this.pushEnable == other.pushEnable &&
                        this.jobSchedule == other.jobSchedule &&
                        this.nativeProcessEnable == other.nativeProcessEnable &&
                        this.onePixelEnable == other.onePixelEnable
            }
            else -> false
        }
    }

    /**
     * Int.hashCode() is the value itself. For the defaults 0,1,0,0,0 the steps give 0, 1, 31, 961
     * and 29791.
     */
    override fun hashCode(): Int {
        var result = daemonMonitorEnable.hashCode()
        result = 31 * result + pushEnable.hashCode()
        result = 31 * result + jobSchedule.hashCode()
        result = 31 * result + nativeProcessEnable.hashCode()
        result = 31 * result + onePixelEnable.hashCode()
        return result
    }

    /**
     * The first label uses the JSON key spelling, not the property name.
     */
    override fun toString(): String {
        return "PushControlConfig(daemonMonitoEnable=$daemonMonitorEnable, pushEnable=$pushEnable, jobSchedule=$jobSchedule, nativeProcessEnable=$nativeProcessEnable, onePixelEnable=$onePixelEnable)"
    }
}
