/*
 * Groups media, review and business entities into one parcelable value whose three fields are
 * non-null.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MediaData (
    var mediaInfo: MediaInfo,
    var reviewEntity: ReviewEntity,
    var businessEntity: BusinessEntity
): Parcelable
