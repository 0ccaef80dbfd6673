/*
 * Parcelable wrapper for one nullable extJson string; the private constructor passes null.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EventLog(
    private val extJson: String?
): Parcelable {

    private constructor() : this(null)

}
