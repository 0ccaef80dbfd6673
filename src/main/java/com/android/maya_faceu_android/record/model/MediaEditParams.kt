/*
 * Collects the optional editing choices for media, such as effect, filter, stickers, music, text
 * and MV settings, into one parcelable value.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MediaEditParams(
    var effect: Effect?,
    var filter: Filter?,
    var infoStickerList: MutableList<InfoSticker>?,
    var music: Music?,
    var paint: Paint?,
    var qmojiList: MutableList<Qmoji>?,
    var textList: TextList?,
    var eventLog: EventLog?,
    var isEdited: Boolean?,
    var mv: MvParams?,
    var needExpand: Boolean,
    var useType: String?
) : Parcelable {
    /**
     * The no-argument constructor leaves every field null except needExpand, the only non-nullable
     * field, which it sets to false.
     */
    private constructor() : this(null, null, null, null, null, null, null, null, false, null, false, null)
}
