/*
 * Holds an effect path, an output path and a string-to-string path map, parcelable via @Parcelize.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MvParams(
    var effectPath: String?,
    var mediaPath: MutableMap<String, String>?,
    var outputPath: String?
) : Parcelable {
    /**
     * Defaults both path strings to empty but leaves the map null.
     */
    private constructor() : this("", null, "")
}
