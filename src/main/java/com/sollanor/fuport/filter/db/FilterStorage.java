/*
 * Serves filterV2 records for FuCore's current location as FilterInfo objects, converted from Room
 * entities. Single lookups check the BaseStorage cache before the DAO, and batch lookups fill the
 * cache. Writes go through the writable SQLite handle and then evict the touched id, so later
 * reads see the new row; upsertFilter also notifies listeners. All callers share the one instance
 * in InstanceHolder.
 */
package com.sollanor.fuport.filter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.common.room.util.ListUtils;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.sollanor.fuport.filter.db.room.dao.FilterDao;
import com.sollanor.fuport.filter.db.room.dao.FilterLabelDao;
import com.sollanor.fuport.filter.db.room.database.FilterRoomDatabase;
import com.sollanor.fuport.filter.db.room.entity.FilterV2Entity;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FilterStorage extends BaseStorage {

    /**
     * The database and both DAOs are fetched once, when the singleton is built, using the
     * application context held in FuCore.
     */
    public FilterRoomDatabase database = FilterRoomDatabase.getInstance(FuCore.mContext);
    private FilterDao filterDao = database.getFilterDao();
    public FilterLabelDao labelDao = database.getFilterLabelDao();

    private FilterStorage() {
    }

    public static final class InstanceHolder {
        public static FilterStorage instance = new FilterStorage();
    }


    @Override
    public final Object copyValue(Object value) {
        FilterInfo filterInfo = (FilterInfo) value;
        return new FilterInfo(filterInfo);

    }

    /**
     * A failing query is logged and leaves the list null, which toFilterInfoList turns into an
     * empty list. Callers therefore never get null.
     */
    public final List<FilterInfo> getAllFilters() {
        List<FilterV2Entity> filterV2EntityList = null;
        try {
            filterV2EntityList = filterDao.getAllByCountry(FuCore.instance.getLocation());
        } catch (Exception e) {
            Logger.e("FilterStorageV2", "getAllEffect", e);
        }
        return toFilterInfoList(filterV2EntityList);
    }

    @NonNull
    private static List<FilterInfo> toFilterInfoList(List<FilterV2Entity> filterV2EntityList) {
        List<FilterInfo> filterInfoList = new ArrayList<>();
        if (filterV2EntityList != null && !filterV2EntityList.isEmpty()) {
            for (FilterV2Entity filterV2Entity : filterV2EntityList) {
                filterInfoList.add(toFilterInfo(filterV2Entity));
            }
        }
        return filterInfoList;
    }

    /**
     * Copies each field by hand, so a new column needs a line here too. Renames: id becomes
     * resourceId, type becomes detailType, downloaded becomes downloadStatus, autoDown becomes
     * autoDownload and slideConfig becomes sliderConfig.
     */
    private static FilterInfo toFilterInfo(FilterV2Entity filterV2Entity) {
        if (filterV2Entity != null) {
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.setCategory(filterV2Entity.getCategory());
            filterInfo.setCollectionTime(filterV2Entity.getCollectionTime());
            filterInfo.setDetailType(filterV2Entity.getType());
            filterInfo.setDisplayName(filterV2Entity.getDisplayName());
            filterInfo.setDownloadStatus(filterV2Entity.getDownloaded());
            filterInfo.setDownloadTime(filterV2Entity.getDownloadTime());
            filterInfo.setFilterSubTitle(filterV2Entity.getFilterSubTitle());
            filterInfo.setIcon(filterV2Entity.getIcon());
            filterInfo.setIconSelected(filterV2Entity.getIconSelected());
            filterInfo.setIsNew(filterV2Entity.getIsNew());
            filterInfo.setMd5(filterV2Entity.getMd5());
            filterInfo.setName(filterV2Entity.getName());
            filterInfo.setResourceId(filterV2Entity.getId());
            filterInfo.setUnzipUrl(filterV2Entity.getUnzipUrl());
            filterInfo.setUpdateFailTime(filterV2Entity.getUpdateFailTime());
            filterInfo.setUpdateVersion(filterV2Entity.getUpdateVersion());
            filterInfo.setUseStatus(filterV2Entity.getUseStatus());
            filterInfo.setUseTime(filterV2Entity.getUseTime());
            filterInfo.setVersion(filterV2Entity.getVersion());
            filterInfo.setZipUrl(filterV2Entity.getZipUrl());
            filterInfo.setAutoDownload(filterV2Entity.getAutoDown());
            filterInfo.setIsNone(filterV2Entity.getIsNone());
            filterInfo.setVisible(filterV2Entity.isVisible());
            filterInfo.setLabelId(filterV2Entity.getLabelId());
            filterInfo.setSliderConfig(filterV2Entity.getSlideConfig());

            return filterInfo;
        }
        return null;
    }

    public final List<FilterInfo> getUsedFilters() {
        List<FilterInfo> filterInfoList = toFilterInfoList(filterDao.getUsedByCountry(FuCore.instance.getLocation()));

        return filterInfoList;
    }

    public final boolean clearUsedFilters() {
        // Deleted rows must not be served from the cache afterwards.
        for (FilterInfo used : getUsedFilters()) {
            removeCached(used.getResourceId());
        }
        // Returns true when at least one row was deleted. With no rows of use_status 2 it returns
        // false, even though nothing failed.
        return filterDao.deleteUsedByCountry(FuCore.instance.getLocation()) != 0 ? true : false;
    }

    public final void updateFilters(List<FilterInfo> list) {
        // An empty list returns before any transaction opens. A null list throws
        // NullPointerException here.
        if (list.size() == 0) {
            return;
        }
        // All rows are written in one transaction. If any update throws, the exception is logged,
        // setTransactionSuccessful is skipped, and endTransaction rolls back the whole batch. This
        // path notifies no listeners.
        SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (FilterInfo filterInfo : list) {
                ContentValues filterContentValues = filterInfo.getDatabaseContentValues();
                // A FilterInfo with no row for this id and country changes nothing and is not
                // inserted.
                db.update("filterV2", SQLiteDatabase.CONFLICT_REPLACE, filterContentValues, "id=? AND country_code=?", new String[]{String.valueOf(filterInfo.getResourceId()), FuCore.instance.getLocation()});
                long effectId = filterInfo.getResourceId();
                // Eviction follows each write so the next getFilterById reads the new row instead
                // of a stale cached object.
                removeCached(effectId);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i("FilterStorageV2", "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the current location into the caller's ContentValues and returns that same object, so
     * the argument itself is changed.
     */
    public static final ContentValues addCountryCode(ContentValues destValues) {
        destValues.put("country_code", FuCore.instance.getLocation());
        return destValues;
    }

    /**
     * A cache hit returns at once. A miss reads one row, which is converted but not cached. A
     * missing row or any exception gives null.
     */
    public final FilterInfo getFilterById(long id) {
        try {
            FilterInfo filterInfo = (FilterInfo) getCached(id);
            if (filterInfo != null) {
                return filterInfo;
            }
            FilterV2Entity filterV2Entity = filterDao.getById(id, FuCore.instance.getLocation());
            return toFilterInfo(filterV2Entity);
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Null or empty ids give an empty list with no query. Ids with no row for the location are
     * absent from the result.
     */
    public final List<FilterInfo> getFiltersByIds(List<Long> ids) {
        if (ids == null || ids.size() == 0) {

            return new ArrayList<>();
        } else {
            List<FilterInfo> filterInfoList = toFilterInfoList(filterDao.getFiltersByIds(ids, FuCore.instance.getLocation()));
            if (!filterInfoList.isEmpty()) {
                // SQL IN returns rows in no set order, so the list is passed to
                // ListUtils.sortByKeys together with ids, keyed by each filter's resource id.
                ListUtils.sortByKeys(filterInfoList, ids, new ListUtils.KeyExtractor() {
                    @Override
                    public final Object getKey(Object value) {
                        return ((FilterInfo) value).getResourceId();
                    }
                });
                Iterator iterator = filterInfoList.iterator();

                while (iterator.hasNext()) {
                    FilterInfo filterInfo = (FilterInfo) iterator.next();
                    // Each fetched filter is cached, so later getFilterById calls for these ids
                    // skip the database.
                    cacheValue(filterInfo.getResourceId(), filterInfo);
                }
            }

            return ListUtils.nonNullList(filterInfoList);
        }
    }

    public final boolean saveFilter(FilterInfo filterInfo) {
        return saveFilterWithMask(filterInfo);
    }

    public final boolean saveFilterWithMask(FilterInfo filterInfo) {
        return upsertFilter(filterInfo.getResourceId(), filterInfo.getBitMask(), filterInfo.getDatabaseContentValues());
    }

    // Updates the row for the current country if it exists, otherwise inserts it.
    public final boolean upsertFilter(Long effectId, final long bitMask, ContentValues value) {
        // Records whether a row already exists. That choice picks both the SQL operation and the
        // notification code.
        boolean checkBitMask = false;
        boolean result = false;
        try {
            // If this lookup throws, checkBitMask stays false and result stays false, yet eviction
            // and notification with code 0 still run below.
            FilterV2Entity filterV2Entity = filterDao.getById(effectId, FuCore.instance.getLocation());
            if (filterV2Entity != null) {
                checkBitMask = true;
            } else {
                checkBitMask = false;
            }

            SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
            if (checkBitMask) {
                int update = db.update("filterV2", SQLiteDatabase.CONFLICT_REPLACE, value, "id=? AND country_code=?", new String[]{String.valueOf(effectId), FuCore.instance.getLocation()});
                result = update != 0;
            } else {
                // insert returns -1 on failure, so any other row id counts as success.
                // addCountryCode adds the location column to value in place.
                long rowId = db.insert("filterV2", SQLiteDatabase.CONFLICT_REPLACE, addCountryCode(value));
                result = -1L != rowId;
            }
        } catch (Throwable e) {
            result = false;
        }
        // Runs whether the write succeeded or not. For example, id 7 with an existing row gives
        // listeners (2, 7, bitMask).
        removeCached(effectId);
        // 2 notifies an update, 0 an insert
        if (checkBitMask) {
            notifyListeners(2, effectId, bitMask);
        } else {
            notifyListeners(0, effectId, bitMask);
        }
        return result;
    }

    public final void addFilterListener(BaseStorage.Listener listener) {
        addListener(2, listener);
    }

    public final void removeFilterListener(BaseStorage.Listener listener) {
        removeListener(2, listener);
    }

    public final List<FilterInfo> getRecentlyCollectedFilters() {
        return toFilterInfoList(filterDao.getRecentlyCollectedByCountry(FuCore.instance.getLocation()));
    }

    /**
     * Reads every row of the filter table in the separate effect Room database, not filterV2, and
     * applies no location filter.
     */
    public static final List<EffectInfo> getAllEffectInfos() {
        SupportSQLiteDatabase db = EffectRoomDatabase.getDatabase(FuCore.mContext).getOpenHelper().getWritableDatabase();
        List<EffectInfo> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query("SELECT * FROM filter");
            if (cursor.moveToFirst()) {
                do {
                    EffectInfo info = new EffectInfo();

                    try {
                        // A row that fails conversion is logged and skipped, and the loop goes on
                        // to the next row.
                        info.convertFrom(cursor);
                        result.add(info);
                    } catch (CursorConvertException e) {
                        Logger.e("FilterStorageV2", "convert failed, " + e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any other exception ends the scan early and returns the rows converted so far. The
            // cursor is closed in finally either way.
            Logger.i("FilterStorageV2", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
        return result;
    }

}
