/*
 * Moves from 23 to 24 by adding two TEXT columns to effect_play_guide with plain ALTER TABLE
 * statements rather than addEffectColumn.
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration23To24 : BaseEffectMigration(23, 24) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `effect_play_guide` add `film_btn_film_color` TEXT")
        database.execSQL("ALTER TABLE `effect_play_guide` add `film_btn_film_text` TEXT")
    }
}
