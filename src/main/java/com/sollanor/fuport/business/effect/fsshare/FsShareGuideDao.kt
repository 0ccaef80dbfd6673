/*
 * Declares Room queries that read every fs_share_guide row or the row for one filmId.
 */
package com.sollanor.fuport.business.effect.fsshare

import androidx.room.Dao
import androidx.room.Query

@Dao
interface FsShareGuideDao {
    @get:Query("SELECT * FROM fs_share_guide")
    val all: List<FsShareConfigItemData>

    /**
     * filmId is the primary key, so at most one row matches.
     */
    @Query("SELECT * FROM fs_share_guide WHERE filmId = :id ")
    fun getByFilmId(id: Long): FsShareConfigItemData

    /**
     * 标识表情已经分享过一次
     */
    @Query("UPDATE fs_share_guide set isAlreadyUse = :isAlreadyUse where filmId = :filmId")
    fun markAsUsed(filmId: Long)
}
