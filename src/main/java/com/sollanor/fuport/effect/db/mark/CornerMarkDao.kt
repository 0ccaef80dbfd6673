/*
 * Room queries over the corner_mark table, which is keyed by type.
 */
package com.sollanor.fuport.effect.db.mark

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CornerMarkDao {
    @Query("SELECT * FROM corner_mark")
    fun getAll(): List<CornerMarkItemData>

    /**
     * REPLACE makes an insert whose type already exists overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(markList: List<CornerMarkItemData>)

    @Query("DELETE FROM corner_mark")
    fun deleteAll()

    @Query("SELECT * FROM corner_mark WHERE type = :type ")
    fun findByType(type: Int): CornerMarkItemData

    @Query("DELETE  FROM corner_mark where type = :type")
    fun deleteByType(type: Int)
}
