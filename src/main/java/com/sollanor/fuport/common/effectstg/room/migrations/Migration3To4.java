/*
 * Takes the schema from 3 to 4 by adding volume_control as INTEGER and panel_tips as TEXT to
 * effect, neither with a default.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本3到4的升级
 * changelog 增加控制音量、面板提示文案
 *
 */
public final class Migration3To4 extends BaseEffectMigration {

    public Migration3To4() {
        super(3,4);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "volume_control", "INTEGER");
        addEffectColumn(db, "panel_tips", "TEXT");
    }
}
