/*
 * Takes the schema from 8 to 9 by adding one INTEGER column, collection_time, to effect, with no
 * default declared.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本8到9的升级
 * 增加收藏时间 collection_time
 */
public final class Migration8To9 extends BaseEffectMigration {

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "collection_time", "INTEGER");
    }
}
