/*
 * Moves the effect schema from 22 to 23. It adds field_forbid_scene, then fills it in every effect
 * row where field_is_game is 1 with the JSON form of the list [2, 3].
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase
import com.sollanor.fuport.common.effectstg.room.converters.IntListConverter

class Migration22To23 : BaseEffectMigration(22, 23) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "field_forbid_scene", "TEXT")

        val forbidScene = mutableListOf<Int>().apply {
            add(2)
            add(3)
        }
        val formatForbidScene = IntListConverter.toJson(forbidScene)
        // The statement reads UPDATE effect SET field_forbid_scene = '<json>' WHERE field_is_game
        // = 1, so other rows are left as they are.
        val expression = String.format("%s = %s", "field_is_game", 1)
        val sql = String.format(
            "UPDATE %s SET %s = '%s' WHERE %s",
            "effect",
            "field_forbid_scene",
            formatForbidScene,
            expression
        )

        // Runs after the column is added, because the UPDATE needs that column to exist.
        database.execSQL(sql)
    }
}
