/*
 * Moves from 25 to 26 by adding the TEXT column biz_ad_monitor through addEffectColumn.
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration25To26 : BaseEffectMigration(25, 26) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "biz_ad_monitor", "TEXT")
    }
}
