/*
 * Reads and writes the camera's face styles in the face_decorate table, through a database helper
 * built on the app context. The store is a holder singleton created on first use. Every failure is
 * logged and swallowed, so findById returns null and update does nothing on error.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The camera's face styles, one row of face_decorate (FaceDecorateDbHelper) per style id.
 */
public final class FaceDecorateStore {

    private final FaceDecorateDbHelper helper = new FaceDecorateDbHelper(FuCore.mContext);

    public static final class Holder {
        public static final FaceDecorateStore INSTANCE = new FaceDecorateStore();
    }

    public FaceDecorateParams findById(long id) {
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("face_decorate", null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
            // Null when no row has that id; the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? FaceDecorateParams.fromCursor(cursor) : null;
        } catch (Exception e) {
            Logger.e("FaceDecorateStore", "query face style failed", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void add(FaceDecorateParams params) {
        // Delegates to update, because the replace conflict rule makes insert and update one
        // operation.
        update(params);
    }

    /** Writes the style's levels, replacing its row. */
    public void update(FaceDecorateParams params) {
        try {
            // With CONFLICT_REPLACE, SQLite deletes any row that clashes on a unique key and
            // inserts the new values in its place.
            helper.getWritableDatabase().insertWithOnConflict("face_decorate", null,
                params.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.e("FaceDecorateStore", "save face style failed", e);
        }
    }
}
