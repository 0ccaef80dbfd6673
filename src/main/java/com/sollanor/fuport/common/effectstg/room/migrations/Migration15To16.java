package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本15到16的升级
 */
public final class Migration15To16 extends BaseEffectMigration {

    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        // The flag is declared with DEFAULT 0. The table below gives has_shown DEFAULT 0 and keys
        // rows on id; its other columns have no default.
        addEffectColumn(db, "is_need_show_play_guidance", "INTEGER DEFAULT 0");

        /** 播放引导页配置 */
        db.execSQL("CREATE TABLE if not exists effect_play_guide (" +
                "id integer PRIMARY KEY," +
                "btn_title text," +
                "btn_title_color text," +
                "btn_bg_color text," +
                "material_file text," +
                "has_shown integer DEFAULT 0," +
                "effect_version integer" +
                ")");
    }
}
