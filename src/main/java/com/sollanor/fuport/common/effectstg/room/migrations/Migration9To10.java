/*
 * Takes the schema from 9 to 10 and is the only step that touches both tables. It adds trace_id to
 * effect_group through addGroupColumn, and ratio_limited with DEFAULT 0 to effect.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本9到10的升级
 * effect_group增加trace_id字段，effect增加ratio_limited字段
 */
public final class Migration9To10 extends BaseEffectMigration {
    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addGroupColumn(db, "trace_id", "TEXT");
        addEffectColumn(db, "ratio_limited", "INTEGER DEFAULT 0");
    }
}
