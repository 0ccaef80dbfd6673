/*
 * Takes the schema from 6 to 7 by adding four INTEGER columns to effect, none with a default. Two
 * of the names carry a "field_" prefix, and they must be used as written here.
 */
package com.sollanor.fuport.common.effectstg.room.migrations;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 版本6到7的升级
 * changelog 新增字段：is_filterable, is_voice_change, field_is_user_front_camera, field_face_mode_icon
 */
public final class Migration6To7 extends BaseEffectMigration {

    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public final void migrateDatabase(@NonNull SupportSQLiteDatabase db) {
        addEffectColumn(db, "is_filterable", "INTEGER");
        addEffectColumn(db, "is_voice_change", "INTEGER");
        addEffectColumn(db, "field_is_user_front_camera", "INTEGER");
        addEffectColumn(db, "field_face_mode_icon", "INTEGER");
    }
}
