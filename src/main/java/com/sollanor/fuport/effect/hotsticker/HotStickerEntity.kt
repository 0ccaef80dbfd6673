/*
 * Immutable value for one hot sticker entry; toString prints each string field in single quotes.
 */
package com.sollanor.fuport.effect.hotsticker

data class HotStickerEntity(
    val enable: Boolean,
    val reportName: String,
    val iconUrl: String,
    val deepLink: String,
) {
    override fun toString(): String {
        return "HotStickerEntity(enable=$enable, reportName='$reportName', iconUrl='$iconUrl', deepLink='$deepLink')"
    }
}
