/*
 * Moves the effect schema from 19 to 20 by adding the TEXT column isVoiceRecognition.
 */
package com.sollanor.fuport.common.effectstg.room.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

class Migration19To20 : BaseEffectMigration(19, 20) {
    override fun migrateDatabase(database: SupportSQLiteDatabase) {
        addEffectColumn(database, "isVoiceRecognition", "TEXT")
    }
}
