/*
 * Maps a sticker ID to a film ID. Fastjson serializes it, and Room stores it as a row in
 * fs_sticker_guide keyed by sticker_id.
 */
package com.sollanor.fuport.business.effect.fsguide

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.alibaba.fastjson.annotation.JSONField

@Keep
@Entity(tableName = "fs_sticker_guide")
class FsStickerConfigItemData {
    @ColumnInfo(name = "sticker_id")
    @JSONField(name = "sticker_id")
    @PrimaryKey
    var effectId: Long = 0L

    @JSONField(name = "film_id")
    @ColumnInfo(name = "film_id")
    var filmId: Long? = 0L


    /**
     * Compares both IDs; filmId is nullable, so two null film IDs count as equal.
     */
    fun equals(stickerConfig: FsStickerConfigItemData): Boolean {
        if (this.effectId != stickerConfig.effectId) {
            return false
        }
        if (this.filmId != stickerConfig.filmId) {
            return false
        }
        return true
    }
}
