/*
 * Moves from 24 to 25 by adding the TEXT column ad_monitor through addEffectColumn.
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration24To25 : BaseEffectMigration(24, 25) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "ad_monitor", "TEXT")
    }
}
