/*
 * Defines one sticker share-guide row of the share_sticker_guide table, keyed by effectId, with
 * fastjson names for parsing and an equals overload that tells whether a config changed.
 */
package com.sollanor.fuport.business.effect.shareguide

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alibaba.fastjson.annotation.JSONField

@Keep
/**
 * 表情对应的引导分享配置
 */
@Entity(tableName = "share_sticker_guide")
class ConfigItemData {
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

    @PrimaryKey
    var effectId: Long = 0

    @JSONField(name = "userType")
    var userType: Long? = 0

    /**
     * Has no JSONField name and is the one field that equals leaves out.
     */
    var isAlreadUse: Boolean = false

    /**
     * 对比是否改变（过滤掉：一些不需要的字段）
     */
    fun equals(config: ConfigItemData): Boolean {
        // Unlike the fs-share item, this also compares userType, and it uses == so two null
        // userTypes match, while any null text field on this side returns false. For example, two
        // items that both lack picurl compare unequal, yet two items whose userType is null pass
        // that check.
        if (effectId != config.effectId) {
            return false
        } else if (subtitle == null || subtitle != config.subtitle) {
            return false
        } else if (btntitle == null || btntitle != config.btntitle) {
            return false
        } else if (picurl == null || picurl != config.picurl) {
            return false
        } else if (publisherSubtitle == null || publisherSubtitle != config.publisherSubtitle) {
            return false
        } else if (publisherBtntitle == null || publisherBtntitle != config.publisherBtntitle) {
            return false
        } else if (publisherPicurl == null || publisherPicurl != config.publisherPicurl) {
            return false
        } else if (userType != config.userType) {
            return false
        }
        return true
    }
}
