/*
 * Static helpers for Room databases. tableExists asks sqlite_master whether a table is present,
 * and dropTable drops a table only when that check finds it. The cursor readers look a column up
 * by name and return 0 or an empty string, rather than failing, when the column or its value is
 * absent.
 */
package com.sollanor.fuport.common.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Room基类
 */

public abstract class BaseRoomDatabase extends RoomDatabase {
    private static final String TAG = "RoomDatabase";

    public static boolean tableExists(SupportSQLiteDatabase database, String tableName) {
        Cursor cursor = null;
        int count = 0;
        try {
            // The query yields a row holding 1 only when a table of that name exists, so count
            // becomes 1 or stays 0; any query error is also read as not existing.
            cursor = database.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name=?", new Object[]{tableName});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return count != 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void dropTable(SupportSQLiteDatabase database, String tableName) {
        if (tableExists(database, tableName)) {
            // The name is concatenated into the statement because SQLite cannot bind a table name
            // as a parameter.
            database.execSQL("DROP TABLE ".concat(String.valueOf(tableName)));
            Logger.i(TAG, "delete table: " + tableName + " success!");
        } else {
            Logger.i(TAG, "table: " + tableName + " doesn't exist!");
        }
    }
    public static long getLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column, which gives the default instead of an
        // exception.
        if (columnIndex != -1) {
            return cursor.getLong(columnIndex);
        }
        return 0L;
    }

    public static int getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            return cursor.getInt(columnIndex);
        }
        return 0;
    }

    public static String getString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            // A present column holding SQL NULL also comes back as an empty string, with a warning
            // naming the column.
            return stringOrEmpty(cursor.getString(columnIndex), columnName);
        }
        return "";
    }

    public static String stringOrEmpty(String value, String label) {
        if (value == null) {
            Logger.w(TAG, label + " value is null!");
            return "";
        } else {
            return value;
        }
    }
}
