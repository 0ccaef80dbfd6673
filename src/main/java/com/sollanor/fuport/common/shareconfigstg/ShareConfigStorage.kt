/*
 * Wraps a Room database file of share configs and user clicks behind one lazily created instance.
 * Each read or write goes through a DAO inside try/catch, which reports the exception to
 * StackMonitor. Reads then return an empty list instead of throwing. The database allows
 * main-thread queries and upgrades from version 1 to 2 with ShareConfigMigration.
 */
package com.sollanor.fuport.common.shareconfigstg

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.bytedance.article.common.monitor.stack.StackMonitor

class ShareConfigStorage private constructor(context: Context) {

    private val dbName = "share_config.db"
    /**
     * Built once per instance from the application context; allowMainThreadQueries lets callers on
     * the main thread query without Room rejecting the call.
     */
    private val database = Room.databaseBuilder(
        context.applicationContext,
        ShareConfigDatabase::class.java,
        dbName
    )
        .allowMainThreadQueries()
        .addMigrations(ShareConfigMigration())
        .build()
    companion object {
        @Volatile
        private var instance: ShareConfigStorage? = null

        fun getInstance(context: Context):ShareConfigStorage{
            if (instance == null) {
                synchronized(ShareConfigStorage::class) {
                    if (instance == null) {
                        instance = ShareConfigStorage(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

    }

    /** migration：新增 share_topic */
    class ShareConfigMigration : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Adds the nullable share_topic text column, leaving NULL in existing rows.
            database.execSQL("ALTER TABLE share_config  ADD COLUMN share_topic text")
        }
    }

    /**
     * Property initializers run in declaration order, so these DAOs must stay below database, or
     * they would read it before it is built.
     */
    val shareConfigDao = database.shareConfigDao()

    val userClickDao = database.userClickDao()


    fun getAllShareConfigs(): List<ShareConfig> {
        return try {
            shareConfigDao.getAllShareConfigs()
        }catch (e:Exception){
            StackMonitor.ensureNotReachHere(e)
            listOf()
        }
    }
    fun getAllUserClicks(): List<UserClick> {
        return try {
            userClickDao.getAllUserClicks()
        }catch (e:Exception){
            StackMonitor.ensureNotReachHere(e)
            listOf()
        }
    }

    fun clearAllConfig() {
        try {
            shareConfigDao.deleteAll()
        } catch (e: Exception) {
            StackMonitor.ensureNotReachHere(e)
        }
    }

    /** Configs replace stored ones with the same key. */
    fun saveAllConfig(configs: List<ShareConfig>) {
        try {
            shareConfigDao.insertAll(configs)
        } catch (e: Exception) {
            StackMonitor.ensureNotReachHere(e)
        }
    }

    /** Records already stored keep their clicks; only new ones are added. */
    fun saveAllUserClick(clicks: List<UserClick>) {
        try {
            userClickDao.insertUserClicks(clicks)
        } catch (e: Exception) {
            StackMonitor.ensureNotReachHere(e)
        }
    }
}
