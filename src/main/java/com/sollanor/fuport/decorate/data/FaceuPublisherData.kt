/*
 * Carries what a publish flow needs about one item: its path and type, cover and source paths, a
 * trimmed range, and edited text. It also holds the activities involved, long-video details and IM
 * video extras. Since the primary constructor is @JvmOverloads, Java callers get overloads with
 * trailing defaults.
 */
package com.sollanor.fuport.decorate.data

import android.app.Activity
import android.graphics.Bitmap

/**
 * Because hasMusic is declared in the body, it is left out of equals, hashCode, toString and copy,
 * and a copy starts with it false.
 */
data class FaceuPublisherData @JvmOverloads constructor(
    val path: String,
    val type: Int,
    var coverPath: String? = "",
    private var bitmap: Bitmap? = null,//仅用来KEEP BITMAP
    var originPath: String? = "",
    var beginPos: Int? = 0,
    var endPos: Int? = 0,
    var editText: String? = "",
    val parentActivity: Activity? = null,
    var galleryActivity: Activity? = null,
    val isLongVideo: Boolean = false,
    val longVideoPath: String? = "",
    var needAudioPreview: Boolean? = false,
    var imVideoData: IMVideoExtraData? = IMVideoExtraData()
) {
    /**
     * Fixes type to 1 and passes null for both activities; needAudioPreview and imVideoData keep
     * their defaults.
     */
    constructor(
        path: String, coverPath: String?,
        bitmap: Bitmap?, originPath: String?, beginPos: Int?,
        endPos: Int?, editText: String?, isLongVideo: Boolean, longVideoPath: String?
    ) : this(
        path,
        1,
        coverPath,
        bitmap,
        originPath,
        beginPos,
        endPos,
        editText,
        null,
        null,
        isLongVideo,
        longVideoPath,
    )

    /** Set by the pages that publish a video: music is chosen and the sound is on. */
    var hasMusic: Boolean = false
}
