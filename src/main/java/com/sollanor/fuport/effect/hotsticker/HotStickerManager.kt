/*
 * Loads the hot sticker once, on first access.
 */
package com.sollanor.fuport.effect.hotsticker

object HotStickerManager {
    var enabled = true

    var hotSticker = EffectPrefs.loadHotSticker()

    fun isEnable(): Boolean {
        // A null entry gives false; otherwise enable must be set and all three strings non-empty.
        return hotSticker?.let {
            return it.iconUrl.isNotEmpty() &&
                it.deepLink.isNotEmpty() &&
                it.reportName.isNotEmpty() &&
                it.enable
        } ?: false
    }
}
