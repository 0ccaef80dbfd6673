/*
 * Room queries over fs_sticker_guide that return every row or the row whose sticker_id matches.
 */
package com.sollanor.fuport.business.effect.fsguide

import androidx.room.Dao
import androidx.room.Query

@Dao
interface FsStickerGuideDao {

    @Query("SELECT * FROM fs_sticker_guide")
    fun loadAll(): List<FsStickerConfigItemData>

    @Query("SELECT * FROM fs_sticker_guide WHERE sticker_id = :id ")
    fun loadById(id: Long): FsStickerConfigItemData

}
