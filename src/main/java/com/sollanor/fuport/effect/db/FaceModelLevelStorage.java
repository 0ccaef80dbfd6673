/*
 * Looks up an integer level for an effect id in three steps: a SharedPreferences override, then an
 * in-memory LRU cache, then the face_model_level_v2 table of the db_res SQLite database. A
 * database hit is put into the cache through cacheValue. copyValue overrides the base cache's hook
 * and returns a new FaceModelLevel built from the given one. One shared instance is reached
 * through Holder.instance.
 */
package com.sollanor.fuport.effect.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.MainThreadLruCache;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

public final class FaceModelLevelStorage extends MainThreadLruCache {
    private FaceModelLevelDbHelper dbHelper = new FaceModelLevelDbHelper(FuCore.mContext, "db_res");

    public static final class Holder {
        public static FaceModelLevelStorage instance = new FaceModelLevelStorage();
    }


    /**
     * 根据动效的msgid查询对应的动效超模等级，如果没有查到，则返回defaultLevel
     *
     * @param msgId 动效的msgid，如果为空，则返回defaultLevel
     */
    public int getLevel(String msgId, int defaultLevel) {
        if (TextUtils.isEmpty(msgId)) {
            return defaultLevel;
        } else {
            SharedPreferences sharedPreferences = FuCore.mContext.getSharedPreferences("FaceModelReshape", Context.MODE_PRIVATE);
            // Integer.MIN_VALUE is the "not stored" sentinel. A preference actually holding
            // MIN_VALUE is treated as absent and falls through to the cache and database.
            int level = sharedPreferences.getInt(msgId, Integer.MIN_VALUE);
            if (level != Integer.MIN_VALUE){
                return level;
            }

            //如果不是null，则查询对应的动效超模等级。
            FaceModelLevel modelLevel = (FaceModelLevel) getCached(msgId);
            // A cache hit returns without touching the database.
            if (modelLevel != null) {
                return modelLevel.level;
            } else {
                modelLevel = queryModelLevel(msgId);
                // Null means either no matching row or a query that threw and was logged inside
                // queryModelLevel. Both cases give defaultLevel.
                if (modelLevel == null){//没有查到对应的记录。
                    return defaultLevel;
                }else{
                    return modelLevel.level;
                }
            }
        }
    }

    private FaceModelLevel queryModelLevel(String msgId) {
        // Starts as the cached entry. If the query finds no row, this value is what gets returned.
        FaceModelLevel faceModelLevel = (FaceModelLevel) getCached(msgId);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        FaceModelLevel result = null;
        Cursor cursor = null;

        try {
            // msgId is bound as a parameter against face_model_name. Only the first matching row
            // is read.
            cursor = database.query("face_model_level_v2", null, "face_model_name=?", new String[]{msgId}, null, null, null, null);

            if (cursor.moveToFirst()) {
                faceModelLevel = new FaceModelLevel();
                try {
                    String postId = cursor.getString(cursor.getColumnIndex("face_model_name"));
                    // Bit 1 marks the name as read and bit 2 marks the level, so fieldFlags ends
                    // at 3 after a full read.
                    faceModelLevel.fieldFlags |= 1;
                    faceModelLevel.modelName = postId;
                    int level = cursor.getInt(cursor.getColumnIndex("face_model_level"));
                    faceModelLevel.fieldFlags |= 2;
                    faceModelLevel.level = level;
                } catch (Exception e) {
                    // This wrapped exception is caught by the outer catch below and only logged,
                    // so the caller receives null.
                    throw new CursorConvertException("CursorConvertException on Defor11Name, " + e.getMessage());
                }
                cacheValue(msgId, faceModelLevel);
            }
            result = faceModelLevel;

        } catch (Exception exp) {
            Logger.e("Defor11LevelStorage", "getMsgInfoByLocalId failed, " + exp.getMessage());
        } finally {
            // cursor stays null when query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public Object copyValue(Object source) {
        FaceModelLevel src = (FaceModelLevel) source;
        return new FaceModelLevel(src);
    }
}
