/*
 * Room access to share_config: read all rows, delete all rows, or insert a list where a matching
 * resource_id replaces the old row.
 */
package com.sollanor.fuport.common.shareconfigstg

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShareConfigDao {
    @Query("SELECT * FROM share_config")
    fun getAllShareConfigs(): List<ShareConfig>

    @Query("DELETE FROM share_config")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(articleList: List<ShareConfig>)
}
