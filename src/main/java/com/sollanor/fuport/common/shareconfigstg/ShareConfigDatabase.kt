/*
 * Room database at version 2 that holds share_config and user_click, with one DAO for each.
 */
package com.sollanor.fuport.common.shareconfigstg

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ShareConfig::class, UserClick::class], version = 2)
abstract class ShareConfigDatabase : RoomDatabase() {
    abstract fun shareConfigDao(): ShareConfigDao
    abstract fun userClickDao(): UserClickDao

}
