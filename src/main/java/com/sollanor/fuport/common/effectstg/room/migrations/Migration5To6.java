/*
 * Takes the schema from 5 to 6 by adding one INTEGER column, is_touchable, to effect, with no
 * default declared.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本5到6的升级
 * changelog 增加字段 is_touchable
 *
 */
public final class Migration5To6 extends BaseEffectMigration{

    public Migration5To6() {
        super(5,6);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "is_touchable", "INTEGER");
    }
}
