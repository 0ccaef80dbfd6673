/*
 * Declares Room access to the user_click table: read every row, update one row with replace on
 * conflict, and insert a batch while skipping rows whose key already exists.
 */
package com.sollanor.fuport.common.shareconfigstg

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserClickDao {

    @Query("SELECT * FROM user_click")
    fun getAllUserClicks(): List<UserClick>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateUserClick(userClick: UserClick) // 更新用户点击记录的方法

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertUserClicks(userClicks: List<UserClick>)
}
