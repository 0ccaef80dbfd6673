/*
 * Moves the effect schema from 20 to 21 by adding two TEXT columns, business_schema and
 * business_text.
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration20To21 : BaseEffectMigration(20, 21) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "business_schema", "TEXT")
        addEffectColumn(database, "business_text", "TEXT")
    }
}
