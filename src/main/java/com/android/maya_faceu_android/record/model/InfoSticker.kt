/*
 * Holds one sticker's effect, file, offsets, rotation, scale, size percentages and time range as a
 * mutable value that can be written to and read from a Parcel through @Parcelize.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InfoSticker(
    var effectId: String,
    var extraInfo: List<String>,
    var filePath: String,
    var layoutWeight: Int,
    var offsetX: Float,
    var offsetY: Float,
    var rotation: Float,
    var scale: Float,
    var itemWidthPercent: Float,
    var itemHeightPercent: Float,
    var startTime: Long,
    var endTime: Long
) : Parcelable {
    /**
     * Builds an instance with empty strings, an empty list and every number zero; being private,
     * only code inside the class can call it.
     */
    private constructor() : this("", emptyList(), "", 0, 0f, 0f, 0f, 0f, 0f, 0f, 0L, 0L)
}
