/*
 * Opens the app-wide common.db at schema version 7 with the context held in FuCore.mContext, and
 * keeps one key/value table, sys_kv_config, with text keys and values. onCreate makes the table.
 * onUpgrade creates it again only for databases older than version 5, and "if not exists" makes
 * that a no-op when the table is already there.
 */
package com.sollanor.fuport.common.storage;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.faceu.sdk.utils.Logger;

public final class KvDbHelper extends SQLiteOpenHelper{
    private static String TAG = "KVDBHelper";

    public KvDbHelper() {
        super(FuCore.mContext, "common.db", null, 7);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        Logger.i(TAG, "onCreate");
        sQLiteDatabase.execSQL("CREATE TABLE if not exists sys_kv_config ( key text PRIMARY KEY,value text)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        Logger.i(TAG, "onUpgrade");
        if(oldVersion < 5) {
            sQLiteDatabase.execSQL("CREATE TABLE if not exists sys_kv_config ( key text PRIMARY KEY,value text)");
        }
    }

}
