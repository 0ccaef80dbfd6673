/*
 * Moves the effect schema from version 18 to 19 by adding six columns through addEffectColumn:
 * three business_* columns and three text-related ones, each with its SQL type.
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration18To19 : BaseEffectMigration(18, 19) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "business_sticker", "INTEGER")
        addEffectColumn(database, "business_deeplink", "TEXT")
        addEffectColumn(database, "business_resource_path", "TEXT")
        addEffectColumn(database, "text_sticker", "INTEGER")
        addEffectColumn(database, "default_text", "TEXT")
        addEffectColumn(database, "text_limited", "INTEGER")
    }
}
