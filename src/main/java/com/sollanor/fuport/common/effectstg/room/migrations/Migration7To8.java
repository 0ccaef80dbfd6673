/*
 * Takes the schema from 7 to 8 by adding one INTEGER column, field_is_game, to effect, with no
 * default declared.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本7到8的升级
 * changelog 增加字段 field_is_game
 */
public final class Migration7To8 extends BaseEffectMigration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "field_is_game", "INTEGER");
    }
}
