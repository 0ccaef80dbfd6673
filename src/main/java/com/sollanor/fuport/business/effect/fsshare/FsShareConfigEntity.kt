/*
 * Wraps an optional list of fs-share guide items, which stays null until assigned.
 */
package com.sollanor.fuport.business.effect.fsshare

import androidx.annotation.Keep

@Keep
class FsShareConfigEntity {
    var sticker: List<FsShareConfigItemData>? = null
}
