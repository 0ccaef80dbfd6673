/*
 * Takes the schema from 4 to 5 by adding node_type and is_mix as INTEGER and recommend_ids as TEXT
 * to effect, all without defaults.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本4到5的升级
 * changelog 增加节点类型，推荐特效，是否支持混算
 *
 */
public final class Migration4To5 extends BaseEffectMigration {

    public Migration4To5() {
        super(4,5);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "node_type", "INTEGER");
        addEffectColumn(db, "recommend_ids", "TEXT");
        addEffectColumn(db, "is_mix", "INTEGER");
    }
}
