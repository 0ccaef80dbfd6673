/*
 * Takes the schema from 11 to 12 by adding one effect column, is_visible. It is declared with
 * DEFAULT 1 rather than the 0 used by the other flags.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本11到12的升级
 */
public final class Migration11To12 extends BaseEffectMigration {

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "is_visible", "INTEGER DEFAULT 1");
    }
}
