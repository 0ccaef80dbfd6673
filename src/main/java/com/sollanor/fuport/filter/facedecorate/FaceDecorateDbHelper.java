/*
 * Opens face_decorate.db at schema version 1 and creates a single face_decorate table keyed by id,
 * with one integer column per level. Both creation and upgrade then run initVersion, which sets
 * the stored version to 1 inside a transaction; upgrade changes no schema.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FaceDecorateDbHelper extends SQLiteOpenHelper {
    public FaceDecorateDbHelper(Context context) {
        super(context, "face_decorate.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE if not exists face_decorate (id integer PRIMARY KEY," +
                "base_level integer," +
                "face_level integer," +
                "eye_level integer," +
                "nose_level integer," +
                "jaw_level integer," +
                "for_head_level integer," +
                "canthus_level integer," +
                "cut_face_level integer," +
                "cheek_bone_level integer," +
                "mandible_level integer," +
                "slender_nose_level integer," +
                "mouth_level integer," +
                "smile_on_lips_level integer)";
        db.execSQL(sql);
        this.initVersion();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.initVersion();
    }

    /**
     * Any Throwable is swallowed. The transaction is ended only if a database was obtained, and it
     * is marked successful only when no error occurred.
     */
    private void initVersion() {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            // Version 1 is written only when the stored version differs.
            if (db.getVersion() != 1) {
                db.setVersion(1);
            }

            db.setTransactionSuccessful();
        } catch (Throwable ignored) {
            // failures are ignored; the transaction is still closed below
        } finally {
            if (db != null) {
                db.endTransaction();
            }

        }

    }
}
