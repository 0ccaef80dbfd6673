/*
 * Parcelable record of a source path, an optional album path, begin and end positions, an audio
 * flag, a recorded audio path and a list of photo paths.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every field has a default, so it can be built with no arguments; every field but originalPath
 * accepts null, and mvPhotosPath starts as null rather than an empty list.
 */
@Parcelize
data class ReviewEntity(
        var originalPath : String = "",
        var albumOriginalPath : String? = "",
        var beginPos : Int?= 0,
        var endPos : Int ?= 0,
        var needAudio : Boolean? = false,
        var recordAudioPath : String? = "",
        var mvPhotosPath : List<String>?= null
) : Parcelable
