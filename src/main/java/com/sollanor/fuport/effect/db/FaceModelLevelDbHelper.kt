/*
 * Opens a SQLite database at schema version 8 whose face_model_level_v2 table maps a face model
 * name, the primary key, to an integer level.
 */
package com.sollanor.fuport.effect.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.sollanor.fuport.common.storage.DbTableUtils

class FaceModelLevelDbHelper(context: Context, name: String) :
    SQLiteOpenHelper(
        context,
        name, null,
        8
    ) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE if not exists face_model_level_v2(face_model_name text PRIMARY KEY,face_model_level integer)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // These checks are cumulative rather than else-branches, so a database at version 5 gets
        // the table created and the old effects tables dropped in one pass.
        if (oldVersion < 7) {
            db.execSQL("CREATE TABLE if not exists face_model_level_v2(face_model_name text PRIMARY KEY,face_model_level integer)")
        }
        if (oldVersion < 8) {
            // 删除 effect 表
            DbTableUtils.dropTable(db, "effects")
            DbTableUtils.dropTable(db, "inter_effects")
        }
    }

    companion object {
    }
}
