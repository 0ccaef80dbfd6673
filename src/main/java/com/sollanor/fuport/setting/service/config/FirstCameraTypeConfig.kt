/*
 * Holds two Gson-mapped strings, compared field by field. The enable flag is kept as a String, not
 * a boolean; the no-argument constructor defaults it to "1" and the view text to "".
 */
package com.sollanor.fuport.setting.service.config

import com.google.gson.annotations.SerializedName

class FirstCameraTypeConfig private constructor(
    @SerializedName("is_enable") private var isEnable : String,
    @SerializedName("camera_type_view_text") private var cameraTypeViewText : String
) {
    private constructor(): this("1", "")

    override fun toString(): String {
        return "FirstCameraTypeConfig(is_enable='$isEnable', cameraTypeViewText='$cameraTypeViewText')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is FirstCameraTypeConfig -> {
                this.isEnable == other.isEnable && this.cameraTypeViewText == other.cameraTypeViewText
            }
            else -> false
        }
    }

    /**
     * Folds the two string hashes with multiplier 31 in declaration order, so swapping the field
     * values changes the result.
     */
    override fun hashCode(): Int {
        var result = isEnable.hashCode()
        result = 31 * result + cameraTypeViewText.hashCode()
        return result
    }
}
