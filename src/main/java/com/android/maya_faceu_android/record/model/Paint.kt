/*
 * Parcelable pair of a brush flag, kept as an Int rather than a Boolean, and a paint file path.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Paint(
    var hasBrush: Int,
    var paintPath: String
): Parcelable{

    /**
     * The private no-argument form gives 0 and an empty path.
     */
    private constructor() : this(0, "")
}
