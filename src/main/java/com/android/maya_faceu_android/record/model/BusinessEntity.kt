package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 业务自定义参数实体类
 */
@Parcelize
data class BusinessEntity(
    private val businessFrom: BusinessSource
): Parcelable
