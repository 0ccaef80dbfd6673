/*
 * Parcelable filter with an id, a path and a separate record-time id, all private.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 滤镜实体类
 */
@Parcelize
data class Filter(
    private val filterId: String,
    private val filterPath: String,
    private val filterIdWhenRecord: String
) : Parcelable {
    private constructor() : this("", "", "")
}
