/*
 * Room database file CornerMark.db with the single entity CornerMarkItemData at schema version 1,
 * shared through one lazily built instance that hands out CornerMarkDao.
 */
package com.sollanor.fuport.effect.db.mark

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sollanor.fuport.common.appstate.FuCore

@Database(entities = [CornerMarkItemData::class], version = 1)
abstract class CornerMarkConfigDatabase : RoomDatabase() {

    abstract fun cornerMarkDao(): CornerMarkDao

    companion object {
        val INSTANCE: CornerMarkConfigDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FuCore.getCore()
            // allowMainThreadQueries lets CornerMarkConfig run its queries on whichever thread
            // calls it.
            Room.databaseBuilder(
                FuCore.getContext(),
                CornerMarkConfigDatabase::class.java, "CornerMark.db"
            ).allowMainThreadQueries().build()
        }
    }
}
