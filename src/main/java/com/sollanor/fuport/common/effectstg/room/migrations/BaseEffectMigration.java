/*
 * Shared base for the effect migrations: passes the version pair up to BaseMigration and gives
 * short helpers that call the inherited addColumn on the "effect_group" or "effect" table.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.room.BaseMigration;

public abstract class BaseEffectMigration extends BaseMigration {

    public BaseEffectMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }


    /**
     * dataTypeWithDefault holds the SQL type plus any DEFAULT clause, e.g. "INTEGER DEFAULT 0".
     */
    protected static void addGroupColumn(SupportSQLiteDatabase db, String name, String dataTypeWithDefault) {
        addColumn(db, "effect_group", name, dataTypeWithDefault);
    }

    protected static void addEffectColumn(SupportSQLiteDatabase db, String name, String dataTypeWithDefault) {
        addColumn(db, "effect", name, dataTypeWithDefault);
    }
}
