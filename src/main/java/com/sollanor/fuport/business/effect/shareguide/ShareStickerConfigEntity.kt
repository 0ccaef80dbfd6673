/*
 * Wraps an optional list of sticker guide items, which stays null until assigned.
 */
package com.sollanor.fuport.business.effect.shareguide

import androidx.annotation.Keep

@Keep
class ShareStickerConfigEntity {
    var sticker: List<ConfigItemData>? = null
}
