/*
 * Defines the Room database file shareGuide.db, which holds three guide tables with one DAO each,
 * and hands out a single shared instance. getDatabase builds it once under a lock, adds a
 * migration and allows main-thread queries, so the config classes can read it synchronously from
 * their constructors.
 */
package com.sollanor.fuport.business.effect.shareguide

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sollanor.fuport.business.effect.migration.ShareStickerGuideMigration
import com.sollanor.fuport.business.effect.fsguide.FsStickerConfigItemData
import com.sollanor.fuport.business.effect.fsguide.FsStickerGuideDao
import com.sollanor.fuport.business.effect.fsshare.FsShareConfigItemData
import com.sollanor.fuport.business.effect.fsshare.FsShareGuideDao
import com.sollanor.fuport.common.appstate.FuCore

/**
 * 分享引导数据库信息
 */
@Database(entities = [FsStickerConfigItemData::class, ConfigItemData::class,FsShareConfigItemData::class], version = 2)
abstract class ShareStickerGuideConfigDatabase : RoomDatabase() {
    /**
     * Room generates these DAO getters, and the fs-share and sticker config classes reach their
     * tables only through them.
     */
    abstract val shareStickerDao: ShareStickerGuideDao
    abstract val fsStickerDao: FsStickerGuideDao
    abstract val fsShareDao: FsShareGuideDao

    companion object {
        /**
         * Volatile, so a thread that skips the lock after the first null check still sees a fully
         * published instance.
         */
        @Volatile
        private var instance: ShareStickerGuideConfigDatabase? = null

        /**
         * 获取数据库单例
         */
        fun getDatabase(): ShareStickerGuideConfigDatabase {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        FuCore.getCore()
                        instance = Room.databaseBuilder(
                            FuCore.getContext(),
                            ShareStickerGuideConfigDatabase::class.java,
                            "shareGuide.db"
                        )
                            .allowMainThreadQueries()
                            .addMigrations(ShareStickerGuideMigration())
                            .build()
                    }
                }
            }
            return instance!!
        }
    }
}
