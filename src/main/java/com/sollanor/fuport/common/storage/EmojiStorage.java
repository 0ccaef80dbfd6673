/*
 * Reads and writes rows of the emoji table through the given FaceuDbHelper. saveAll upserts a list
 * in one transaction: for each id it runs a SELECT, then updates or inserts the columns marked in
 * that EmojiInfo's mask. getById builds an EmojiInfo from the first matching row. copyValue
 * returns a new EmojiInfo made by the copy constructor.
 */
package com.sollanor.fuport.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;
import java.util.Locale;

public final class EmojiStorage extends BaseStorage {

    public EmojiStorage(FaceuDbHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    FaceuDbHelper dbHelper;

    /**
     * Returns true only when every element was written and the transaction was marked successful.
     * The first failed update or insert stops the loop and leaves the transaction unmarked, so
     * endTransaction rolls back the earlier writes. An empty list or a null database returns false
     * without committing anything.
     */
    public boolean saveAll(List<EmojiInfo> list){
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        boolean bResult = false;
        if(sqLiteDatabase != null){
            try{
                sqLiteDatabase.beginTransaction();
                for(int i=0; i<list.size(); ++i){
                    EmojiInfo info = list.get(i);
                    boolean bExist = false;
                    Cursor cursor = null;
                    try{
                        // The long id is formatted with %d, so it enters the SQL as digits. If the
                        // probe throws, bExist stays false and the element goes to insert.
                        String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", new Object[]{"id", "emoji", "id", info.getId()});
                        cursor = sqLiteDatabase.rawQuery(sql, null);
                        bExist = cursor.moveToFirst();
                    }catch(Exception e){

                    } finally {
                        if(cursor != null){
                            cursor.close();
                            cursor = null;
                        }
                    }
                    if (bExist) {
                        // update returns the number of rows changed, so a count of zero counts as
                        // failure and ends the loop.
                        bResult = sqLiteDatabase.update("emoji", info.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(info.getId())}) != 0;
                    } else {
                        bResult = -1 != sqLiteDatabase.insert("emoji", null, info.getDatabaseContentValues());
                    }
                    if(!bResult){
                        break;
                    }
                }
                if(bResult){
                    sqLiteDatabase.setTransactionSuccessful();
                }
            } catch(Exception e){
                // Any exception from update or insert lands here, so setTransactionSuccessful is
                // skipped and the result is false.
                bResult = false;
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        return bResult;

    }

    @Override
    protected Object copyValue(Object src) {
        EmojiInfo info = (EmojiInfo)src;
        return new EmojiInfo(info);
    }

    /**
     * Returns null when no row matches, the query throws, or a column cannot be read. All four
     * setters run, so the result's mask is 15 and its getDatabaseContentValues carries every
     * column.
     */
    public EmojiInfo getById(long id){
        EmojiInfo info = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String header = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", new Object[]{"emoji", "id", id});
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(header, null);
            if (cursor.moveToFirst()) {
                EmojiInfo converted = new EmojiInfo();
                // a row that fails to convert is logged and yields null
                try {
                    try {
                        converted.setId(cursor.getLong(cursor.getColumnIndex("id")));
                        converted.setName(cursor.getString(cursor.getColumnIndex("name")));
                        converted.setShortUrl(cursor.getString(cursor.getColumnIndex("shorturl")));
                        converted.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumburl")));
                    } catch (Exception e) {
                        throw new CursorConvertException("CursorConvertException on EmojiInfo, ", e);
                    }
                    info = converted;
                } catch (CursorConvertException e) {
                    Logger.e("EmojiStorage", "convert failed, " + e.getMessage());
                }
                // Returning here still runs the finally block, so the cursor is closed on this
                // path too.
                return info;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return info;
    }


}
