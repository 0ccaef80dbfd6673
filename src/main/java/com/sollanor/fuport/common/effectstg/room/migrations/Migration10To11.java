/*
 * Takes the schema from 10 to 11 with two effect columns. is_ar is declared with DEFAULT 0, while
 * filter_subtitle is plain TEXT with no default.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本10到11的升级
 * 增加effect的两个字段 is_ar,filter_subtitle
 */
public final class Migration10To11 extends BaseEffectMigration {

    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "is_ar", "INTEGER DEFAULT 0");
        addEffectColumn(db, "filter_subtitle", "TEXT");
    }
}
