/*
 * Takes the schema from 1 to 2 by adding four effect columns, two INTEGER and two TEXT. None
 * declares a default, unlike the DEFAULT clauses used from version 10 on.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本1到2的升级
 * changelog 新增角标功能，其中角标类型，角标链接，角标配置，循环次数，存储到数据库effect表
 *
 */
public final class Migration1To2 extends BaseEffectMigration{

    public Migration1To2() {
        super(1,2);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "tag_type", "INTEGER");
        addEffectColumn(db, "tag_link", "TEXT");
        addEffectColumn(db, "tag_extra", "TEXT");
        addEffectColumn(db, "cyclic_count", "INTEGER");
    }
}
