/*
 * Opens a per-user SQLite database named db_faceu at schema version 19, stored in a databases
 * folder under the user's directory through DirectoryDatabaseContext. onCreate makes the
 * userconfig, failed_scene and emoji tables. onUpgrade only logs the two versions and changes no
 * schema.
 */
package com.sollanor.fuport.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollanor.fuport.common.bitmap.FileStorage;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

public final class FaceuDbHelper extends SQLiteOpenHelper {
    public FaceuDbHelper(Context context, String userId) {
        // The userId is passed to FileStorage.getUserDir to build the path, so each user id opens
        // its own database file.
        super(new DirectoryDatabaseContext(context, FileStorage.getUserDir(context, userId) + File.separator + "databases"), "db_faceu", null, 19);
    }


    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        Logger.e("FaceuDbOpenHelper", "onCreate");
        sQLiteDatabase.execSQL("CREATE TABLE if not exists userconfig ( key integer PRIMARY KEY, value text)");
        // failed_id is AUTOINCREMENT, so inserts that omit it get a new id from SQLite.
        sQLiteDatabase.execSQL("CREATE TABLE if not exists failed_scene ( failed_id integer PRIMARY KEY AUTOINCREMENT, failed_type integer, failed_data blob, failed_trycnt integer, failed_status integer)");
        // emoji.id has no autoincrement, so the caller must supply each id, as EmojiStorage does
        // through setId.
        sQLiteDatabase.execSQL("CREATE TABLE if not exists emoji (id integer PRIMARY KEY,name text,shorturl text,thumburl text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        Logger.i("FaceuDbOpenHelper", "onUpgrade, oldversion:%d, newVersion:%d", new Object[]{Integer.valueOf(oldVersion), Integer.valueOf(newVersion)});


    }
}
