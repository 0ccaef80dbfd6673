/*
 * Gives Room migrations a common base: Room calls migrate with the database for the version step
 * passed to the constructor, and migrate forwards it unchanged to the subclass's migrateDatabase.
 */
package com.sollanor.fuport.common.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration迁移基类
 */

public abstract class BaseMigration extends Migration {

    public BaseMigration(int startVersion,int endVersion){
        super(startVersion,endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        migrateDatabase(database);
    }
    protected abstract void migrateDatabase(@NonNull SupportSQLiteDatabase database);

    public static void addColumn(SupportSQLiteDatabase database, String tableName, String columnName, String dataType) {
        String alterSql = String.format("ALTER TABLE %s ADD %s %s", tableName, columnName, dataType);
        // Any exception, such as SQLite rejecting a column that already exists, is discarded, so
        // the step goes on.
        try {
            database.execSQL(alterSql);
        } catch (Exception e) {
            // 忽略添加失败
        }
    }
}
