/*
 * Holds a music track's id, file path, rank, voice mode and logpb string as one Parcelable value
 * that can be parcelled and restored as a whole.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Music(
    val musicId: String,
    val musicPath: String,
    var musicRank: Int,
    var voiceMode: VoiceMode,
    var logpb: String
) : Parcelable {

    /**
     * Fills every field with an empty string, zero or ORIGINAL; being private, only code inside
     * the class can call it.
     */
    private constructor() : this("", "", 0, VoiceMode.ORIGINAL, "")
}
