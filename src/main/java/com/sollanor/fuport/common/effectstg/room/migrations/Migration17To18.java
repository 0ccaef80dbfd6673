/*
 * Takes the schema from 17 to 18 with no schema change. The empty step must still be registered so
 * Room finds a path across this version.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本17到18的升级
 */
public final class Migration17To18 extends BaseEffectMigration {
    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
    }
}
