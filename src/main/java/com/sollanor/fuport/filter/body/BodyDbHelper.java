/*
 * Creates and opens the SQLite file body.db with one table, body, which has an integer id key and
 * nine integer level columns that BodyLevelStorage reads and writes by name; the table is built
 * only when the file is first created.
 */
package com.sollanor.fuport.filter.body;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 美体数据库管理
 */
final class BodyDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "body.db";
    private static final int DB_VERSION = 1;

    private final String CREATE_TABLE = "CREATE TABLE if not exists body (" +
            "id integer PRIMARY KEY," +
            "base_level integer," +
            "small_head_level integer," +
            "thin_leg_level integer," +
            "long_leg_level integer," +
            "thin_waist_level integer," +
            "big_breast_level integer," +
            "big_hip_level integer," +
            "thin_arm_level integer," +
            "swan_neck_level integer)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(this.CREATE_TABLE);
    }

    /**
     * Does nothing, so raising DB_VERSION by itself leaves an existing body table and its columns
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    BodyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
}
