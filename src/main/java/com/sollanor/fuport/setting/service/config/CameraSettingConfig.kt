/*
 * Holds one Gson-mapped boolean under "hq_flash_electric_mode", which defaults to false through
 * the private no-argument constructor.
 */
package com.sollanor.fuport.setting.service.config

import com.google.gson.annotations.SerializedName

class CameraSettingConfig private constructor (
    @SerializedName("hq_flash_electric_mode") private var hqFlashElectricMode : Boolean
){
    private constructor():this(false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is CameraSettingConfig -> this.hqFlashElectricMode == other.hqFlashElectricMode
            else -> false
        }
    }
    /**
     * Maps true to 1 and false to 0, so equal objects always hash alike.
     */
    override fun hashCode(): Int = if (hqFlashElectricMode) 1 else 0
    override fun toString(): String = "CameraSettingConfig(hq_flash_electric_mode=$hqFlashElectricMode)"
}
