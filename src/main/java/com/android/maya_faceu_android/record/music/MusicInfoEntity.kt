/*
 * Models a music result as a list of Music tracks plus one LogPb record; each class is Parcelable
 * through @Parcelize and also Serializable, so it can go into a Bundle or through Java
 * serialization.
 */
package com.android.maya_faceu_android.record.music

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
data class MusicInfoEntity(
    private val music: List<Music>,
    private val logPb: LogPb
) : Parcelable, Serializable {

    /**
     * Defaults to no tracks and a LogPb whose imprId is empty.
     */
    private constructor() : this(emptyList(), LogPb())

    @Parcelize
    data class Music(
        private val musicUri: String,
        @JvmField val author: String,
        private val coverUri: String,
        @JvmField val coverUrl: String,
        @JvmField val title: String,
        @JvmField val playUrl: String,
        @JvmField val musicId: Long,
        private val duration: Int
    ) : Parcelable, Serializable {

        // Sets every string empty and both musicId and duration to zero.
        private constructor() : this("", "", "", "", "", "", 0, 0)

    }

    @Parcelize
    data class LogPb(
        private val imprId: String
    ) : Parcelable, Serializable {

        /**
         * This no-arg constructor is public, unlike the others, so the outer class's default
         * constructor can call it.
         */
        constructor() : this("")

    }

}
