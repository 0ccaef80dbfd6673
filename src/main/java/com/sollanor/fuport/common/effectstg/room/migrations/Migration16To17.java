/*
 * Takes the schema from 16 to 17 by adding one TEXT column, adjust_bar_config, to effect, with no
 * default declared.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本16到17的升级
 */
public final class Migration16To17 extends BaseEffectMigration {
    public Migration16To17() {
        super(16, 17);
    }

    @Override
    public void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "adjust_bar_config", "TEXT");
    }
}
