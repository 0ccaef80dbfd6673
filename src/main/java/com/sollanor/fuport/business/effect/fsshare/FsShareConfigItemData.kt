/*
 * Describes one fs-share guide row keyed by filmId, with fastjson names used for parsing and Room
 * columns used for storage.
 */
package com.sollanor.fuport.business.effect.fsshare

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alibaba.fastjson.annotation.JSONField

@Keep
@Entity(tableName = "fs_share_guide")
class FsShareConfigItemData {
    @JSONField(name = "film_id")
    @PrimaryKey
    var filmId = 0L

    @JSONField(name = "subtitle")
    var subtitle: String? = null

    @JSONField(name = "btntitle")
    var btntitle: String? = null

    @JSONField(name = "picurl")
    var picurl: String? = null

    @JSONField(name = "publisher_subtitle")
    var publisherSubtitle: String? = null

    @JSONField(name = "publisher_btntitle")
    var publisherBtntitle: String? = null

    @JSONField(name = "publisher_picurl")
    var publisherPicurl: String? = null

    @JSONField(name = "userType")
    var userType: Long? = 0

    /**
     * Has no JSONField name and is left out of equals.
     */
    var isAlreadyUse = false

    /**
     * 对比是否改变
     */
    fun equals(config: FsShareConfigItemData): Boolean {
        // This is an overload, not an override of Any.equals, so == and collections still use
        // identity. A null text field on this side fails the check even when the other side is
        // null too, so two items that both lack a subtitle compare unequal. userType and
        // isAlreadyUse are not compared.
        if (filmId != config.filmId) {
            return false
        }
        if (subtitle == null || subtitle != config.subtitle) {
            return false
        }
        if (btntitle == null || btntitle != config.btntitle) {
            return false
        }
        if (picurl == null || picurl != config.picurl) {
            return false
        }
        if (publisherSubtitle == null || publisherSubtitle != config.publisherSubtitle) {
            return false
        }
        if (publisherBtntitle == null || publisherBtntitle != config.publisherBtntitle) {
            return false
        }
        return if (publisherPicurl == null || publisherPicurl != config.publisherPicurl) {
            false
        } else true
    }
}
