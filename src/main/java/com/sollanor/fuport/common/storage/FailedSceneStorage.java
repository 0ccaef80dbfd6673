/*
 * Inserts, updates, deletes and reads rows of the failed_scene table through FaceuDbHelper. Each
 * write builds a FailedSceneInfo whose mask picks the columns to send. getById formats a query,
 * and queryFirst turns the first row it returns into a FailedSceneInfo. Each public method returns
 * 0, false or null instead of touching the database when the helper is null.
 */
package com.sollanor.fuport.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

public final class FailedSceneStorage extends BaseStorage {
    public FailedSceneStorage(FaceuDbHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    FaceuDbHelper dbHelper;

    /**
     * Adds a row with type 1, try count 1 and status 0. Returns the new failed_id from
     * SQLiteDatabase.insert, -1 if the insert fails, or 0 when there is no helper.
     */
    public long insert(byte[] message){
        long result = 0L;
        if(dbHelper != null){
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            FailedSceneInfo failedSceneInfo = new FailedSceneInfo();
            failedSceneInfo.setTryCount(1);
            failedSceneInfo.setType(1);
            failedSceneInfo.setData(message);
            failedSceneInfo.setStatus(0);
            result = sqLiteDatabase.insert("failed_scene", null, failedSceneInfo.getDatabaseContentValues());
        }
        return result;
    }

    /**
     * True only when at least one row with this failed_id was removed.
     */
    public boolean delete2(long id){
        boolean result = false;
        if(dbHelper != null){
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            result = sqLiteDatabase.delete("failed_scene", "failed_id=?", new String[]{String.valueOf(id)}) != 0;
        }
        return result;
    }

    public boolean updateStatus(long id, int status){
        boolean result = false;
        if(dbHelper != null){
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // The fresh object's mask holds only bit 16 after setStatus, so only failed_status is
            // written and the other columns keep their values.
            FailedSceneInfo failedSceneInfo = new FailedSceneInfo();
            failedSceneInfo.setStatus(status);
            result = -1 != sqLiteDatabase.update("failed_scene", failedSceneInfo.getDatabaseContentValues(), "failed_id=?", new String[]{String.valueOf(id)});
        }
        return result;
    }

    public FailedSceneInfo getById(long id){
        return queryFirst(String.format(Locale.ENGLISH, "select * from %s where %s=%d", new Object[]{"failed_scene", "failed_id", id}));
    }

    /**
     * Reads only the first row of sql. Returns null when there is no helper, no row, a column that
     * cannot be read, or a query that throws.
     */
    private FailedSceneInfo queryFirst(String sql){
        FailedSceneInfo failedSceneInfo = null;
        if(dbHelper == null){
            return null;
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                FailedSceneInfo converted = new FailedSceneInfo();
                // a row that fails to convert is logged and yields null
                try {
                    try {
                        // There is no id setter, so the id and bit 1 are set directly.
                        // getDatabaseContentValues ignores bit 1, so this object never writes
                        // failed_id back.
                        long failedId = cursor.getLong(cursor.getColumnIndex("failed_id"));
                        converted.updateMask |= 1;
                        converted.id = failedId;
                        converted.setType(cursor.getInt(cursor.getColumnIndex("failed_type")));
                        converted.setData(cursor.getBlob(cursor.getColumnIndex("failed_data")));
                        converted.setTryCount(cursor.getInt(cursor.getColumnIndex("failed_trycnt")));
                        converted.setStatus(cursor.getInt(cursor.getColumnIndex("failed_status")));
                    } catch (Exception e) {
                        throw new CursorConvertException("FailedSceneInfo convert failed, " + e.getMessage());
                    }
                    failedSceneInfo = converted;
                } catch (CursorConvertException e) {
                    Logger.e("FailedSceneStorage", "convert from cursor failed, " + e.getMessage());
                }

            }
        } catch (Exception e) {
            failedSceneInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return failedSceneInfo;
    }

    /**
     * The copy shares src's data array rather than cloning it.
     */
    @Override
    protected Object copyValue(Object src) {
        FailedSceneInfo info = (FailedSceneInfo)src;
        return new FailedSceneInfo(info);
    }
}
