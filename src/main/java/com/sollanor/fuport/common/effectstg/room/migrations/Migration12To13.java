/*
 * Takes the schema from 12 to 13 by dropping inter_effect. IF EXISTS lets the step succeed on a
 * database that never held that table.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本12到13的升级
 * 删除 inter_effect 表
 */
public final class Migration12To13 extends BaseEffectMigration {

    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS %s";
        db.execSQL(String.format(DROP_TABLE_SQL, "inter_effect"));
    }
}
