/*
 * Takes the schema from 2 to 3. It adds three INTEGER effect columns with no defaults, then
 * creates dirty_effect with an integer primary key id and a text unzip_url. "if not exists" keeps
 * the create from failing when that table is already present.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本2到3的升级
 * changelog
 * 1. 自动更新新增字段  支持特效自动更新，此次添加将自动更新特效的信息入库，列 更新失败次数 自动更新 更新version
 * 2.新增dirty_effect表
 */
public final class Migration2To3 extends BaseEffectMigration{

    public Migration2To3() {
        super(2,3);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "update_fail_time", "INTEGER");
        addEffectColumn(db, "auto_update", "INTEGER");
        addEffectColumn(db, "update_version", "INTEGER");
        db.execSQL("CREATE TABLE if not exists " + "dirty_effect" + " (" +
                "id integer PRIMARY KEY," +
                "unzip_url text" +
                ")");
    }
}
