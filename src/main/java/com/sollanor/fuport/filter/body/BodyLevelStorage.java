/*
 * Reads and writes one row of body-reshape levels through BodyDbHelper, with getCached and
 * cacheValue in front of reads. loadLevelInfo returns a cached object when there is one. Otherwise
 * it queries the row with id 0, maps its columns into a BodyLevels, passes each level to
 * BodyLevels.saveSetting and caches the result. saveLevelInfo updates or inserts the row for the
 * object's id, then calls removeCached for that id and notifies listeners.
 */
package com.sollanor.fuport.filter.body;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollanor.fuport.common.storage.BaseStorage;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Locale;

/**
 * 美体数据库信息管理类
 * (仅需管理一条数据)
 */
final class BodyLevelStorage extends BaseStorage {
    private BodyDbHelper helper;
    private String tableName;

    BodyLevelStorage(BodyDbHelper helper, String tableName) {
        this.helper = helper;
        this.tableName = tableName;
    }

    /**
     * Returns a new BodyLevels built by the copy constructor; value must be a BodyLevels or the
     * cast throws ClassCastException.
     */
    @Override
    public Object copyValue(Object value) {
        BodyLevels userBodyLevels = (BodyLevels) value;
        return new BodyLevels(userBodyLevels);
    }


    //加载美体信息
    public BodyLevels loadLevelInfo() {
        // A non-null cached entry under key 0 is returned as it is, without touching the database
        // or calling saveSetting.
        BodyLevels FaceDecorateInfo = (BodyLevels) getCached(0L);
        if (FaceDecorateInfo != null) {
            return FaceDecorateInfo;
        } else {
            SQLiteDatabase db = this.helper.getReadableDatabase();
            // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
            String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", new Object[]{this.tableName, "id", Long.valueOf(0L)});
            Cursor cursor = null;
            BodyLevels result = null;
            try {
                cursor = db.rawQuery(sql, null);
                // When there is no row, result stays null and is returned without being cached.
                if (cursor.moveToFirst()) {
                    result = new BodyLevels();
                    try {
                        result.mId = cursor.getLong(cursor.getColumnIndex("id"));
                        result.mType = cursor.getInt(cursor.getColumnIndex("base_level"));
                        result.smallHeadLevel = cursor.getInt(cursor.getColumnIndex("small_head_level"));
                        result.thinLegLevel = cursor.getInt(cursor.getColumnIndex("thin_leg_level"));
                        result.longLegLevel = cursor.getInt(cursor.getColumnIndex("long_leg_level"));
                        result.thinWaistLevel = cursor.getInt(cursor.getColumnIndex("thin_waist_level"));
                        result.bigBreastLevel = cursor.getInt(cursor.getColumnIndex("big_breast_level"));
                        result.bigHipLevel = cursor.getInt(cursor.getColumnIndex("big_hip_level"));
                        result.thinArmLevel = cursor.getInt(cursor.getColumnIndex("thin_arm_level"));
                        result.swanNeckLevel = cursor.getInt(cursor.getColumnIndex("swan_neck_level"));
                        // The setting indexes do not follow the column order: long leg goes to 2
                        // and thin leg to 3.
                        BodyLevels.saveSetting(0, result.mType);
                        BodyLevels.saveSetting(1, result.smallHeadLevel);
                        BodyLevels.saveSetting(3, result.thinLegLevel);
                        BodyLevels.saveSetting(2, result.longLegLevel);
                        BodyLevels.saveSetting(4, result.thinWaistLevel);
                        BodyLevels.saveSetting(5, result.bigBreastLevel);
                        BodyLevels.saveSetting(6, result.bigHipLevel);
                        BodyLevels.saveSetting(7, result.thinArmLevel);
                        BodyLevels.saveSetting(8, result.swanNeckLevel);
                    } catch (Exception readException) {
                        throw new CursorConvertException("CursorConvertException on FaceDecorateInfo, "
                                + readException.getMessage());
                    }
                    // Cached under the row's own id, which for this query is 0, the key checked at
                    // the top.
                    cacheValue(result.mId, result);
                }
                return result;
            } catch (CursorConvertException convertException) {
                Logger.e("BodyLevelStorage", "convert following shot res info failed, " + convertException.getMessage());
                return null;
            } catch (Exception queryException) {
                // 查询失败时返回当前结果
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only after a swallowed non-conversion exception, for example from rawQuery;
            // result is then null unless the failure came after it was built.
            return result;
        }
    }

    //更新美体信息
    public boolean saveLevelInfo(BodyLevels BodyLevels) {
        // A null object, or one with no content values, is rejected with a log and false before
        // any database access.
        if (BodyLevels != null && BodyLevels.getDatabaseContentValues().size() != 0) {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // Reads only the id column to choose between update and insert; the parameter shares
            // its name with the class, so BodyLevels here means the object.
            String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", new Object[]{"id", this.tableName, "id", Long.valueOf(BodyLevels.mId)});
            Cursor cursor = null;
            boolean recordExisted = false;

            try {
                cursor = db.rawQuery(sql, null);
                recordExisted = cursor.moveToFirst();
            } catch (Exception queryException) {
                // A failed lookup counts as no row, so the save falls through to an insert.
                recordExisted = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            boolean result;
            if (recordExisted) {
                // Success means at least one row changed for an update, or a row id other than -1
                // for an insert.
                result = db.update(this.tableName, BodyLevels.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(BodyLevels.mId)}) != 0;
            } else {
                result = db.insert(this.tableName, null, BodyLevels.getDatabaseContentValues()) != -1L;
            }

            // Runs even when the write failed; listeners get code 2 after the update path and 0
            // after the insert path, along with the object's mBitMask.
            this.removeCached(BodyLevels.mId);
            if (recordExisted) {
                this.notifyListeners(2, BodyLevels.mId, BodyLevels.mBitMask);
            } else {
                this.notifyListeners(0, BodyLevels.mId, BodyLevels.mBitMask);
            }

            return result;
        } else {
            Logger.e("BodyLevelStorage", "update empty info");
            return false;
        }
    }
}
