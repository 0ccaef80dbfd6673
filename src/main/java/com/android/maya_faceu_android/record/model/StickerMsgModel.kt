/*
 * Parcelable sticker message whose id alone is public; every other field stays private to the
 * class.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * ext is the only nullable field, so it may be absent when parcelled.
 */
@Parcelize
data class StickerMsgModel(
    val id: String,
    private val stickerName: String,
    private val type: StickerType,
    private val iconUrl: String,
    private val title: String,
    private val desc: String,
    private val ext: Map<String, String>?
): Parcelable {

    enum class StickerType {
        NORMAL, // 普通贴纸
        LOCK,
        SHARE // 通过分享解锁的贴纸
    }
}
