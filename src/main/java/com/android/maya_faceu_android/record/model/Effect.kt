/*
 * Parcelable effect holding an id and a name, both private to the class.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 玩法实体类
 */
@Parcelize
data class Effect(
    private val effectId: String,
    private val effectName: String
) : Parcelable {
    /**
     * Private no-argument constructor, fills both fields with empty strings.
     */
    private constructor() : this("", "")
}
