/*
 * Takes the schema from 13 to 14. It adds the icon_type column to effect, then creates the
 * filterV2 table. Migration14To15 checks for icon_type again before adding it, so both steps must
 * keep the same column name and type.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本13到14的升级
 */
public final class Migration13To14 extends BaseEffectMigration {

    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        //旧版滤镜入effect表
        addEffectColumn(db, "icon_type", "INTEGER DEFAULT 0");
        /** 新版滤镜入filterV2表 */
        db.execSQL("CREATE TABLE if not exists filterV2 (" +
                "id integer PRIMARY KEY," +
                "unzip_url text," +
                "use_status integer," +
                "category text," +
                "category_code integer," +
                "display_name text," +
                "version integer," +
                "type integer," +
                "zip_url text," +
                "md5 text," +
                "name text," +
                "update_version integer," +
                "update_fail_time integer," +
                "downloaded integer," +
                "icon text," +
                "click_icon text," +
                "auto_down integer," +
                "is_none integer DEFAULT 0," +
                "use_time integer," +
                "is_new integer," +
                "download_time integer," +
                "collection_time integer," +
                "subtitle text," +
                "is_visible integer DEFAULT 1" +
                ")");
    }
}
