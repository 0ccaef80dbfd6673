package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration21To22 : BaseEffectMigration(21, 22) {
    /**
     * This empty step still gives Room a path from 21 to 22.
     */
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        // No schema changes for this version.
    }
}
