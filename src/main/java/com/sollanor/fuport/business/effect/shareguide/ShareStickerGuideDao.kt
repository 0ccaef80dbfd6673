/*
 * Declares Room queries that read every share_sticker_guide row or the row for one effectId.
 */
package com.sollanor.fuport.business.effect.shareguide

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ShareStickerGuideDao {
    @get:Query("SELECT * FROM share_sticker_guide")
    val all: List<ConfigItemData>

    /**
     * effectId is the primary key, so at most one row matches.
     */
    @Query("SELECT * FROM share_sticker_guide WHERE effectId = :id ")
    fun getByEffectId(id: Long): ConfigItemData

    /**
     * 标识表情已经分享过一次
     */
    @Query("UPDATE share_sticker_guide set isAlreadUse = :isAlreadyUse where effectId = :effectId")
    fun markAsUsed(effectId: Long)


}
