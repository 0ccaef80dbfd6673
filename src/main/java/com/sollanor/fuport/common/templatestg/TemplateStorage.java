/*
 * Provides one shared store for cloud sticker templates, built on a Room database and the parent
 * class's in-memory cache keyed by resource id. Reads go through the Room DAO, and getAllEffects
 * fills the cache while getEffect checks it first. Writes use the writable SQLite handle with the
 * mask-filtered ContentValues from TemplateInfo, and most of them then drop the affected cache
 * entries. Single saves and deletions notify registered listeners with an operation code, the
 * resource id and the template's change mask.
 */
package com.sollanor.fuport.common.templatestg;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.sollanor.fuport.common.templatestg.database.StoryTemplateEffectDao;
import com.sollanor.fuport.common.templatestg.database.TemplateRoomDatabase;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * desc   : 云贴纸 effect 管理类
 */
public final class TemplateStorage extends BaseStorage {

    // 存储库
    private TemplateRoomDatabase database = TemplateRoomDatabase.getInstance(FuCore.mContext);

    /**
     * Holder idiom: the instance, and with it the database handle, is created on the first call,
     * and JVM class initialization guarantees it is created once.
     */
    public static TemplateStorage getInstance() {
        return InstanceHolder.instance;
    }

    private TemplateStorage() {
        // Runs after the database field initializer, so the DAO comes from the database instance
        // already obtained.
        templateDao = database.getTemplateDao();
    }

    public static final class InstanceHolder {
        public static TemplateStorage instance = new TemplateStorage();
    }


    @Override
    public final Object copyValue(final Object src) {
        TemplateInfo info = (TemplateInfo) src;
        return new TemplateInfo(info);
    }

    private StoryTemplateEffectDao templateDao;

    /**
     * 获取所有的云贴纸 effect，并放入缓存
     */
    public final List<TemplateInfo> getAllEffects() {

        List<TemplateInfo> infos = new ArrayList<>();
        try {

            // Each loaded row is cached under its resource id. If the query throws, the error is
            // logged and the empty list is returned.
            infos = templateDao.getAllTemplates();

            for (TemplateInfo info : infos) {
                this.cacheValue(info.getResourceId(), info);
            }

        } catch (Exception e) {
            Logger.e("TemplateStorage", "getAllEffect", e);
        }

        return infos;
    }

    public final void updateEffectInfoList(final List<TemplateInfo> list) {
        // An empty list returns before any transaction is opened; list must not be null.
        if (list.size() == 0) {
            return;
        }
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        // All rows share one transaction. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            for (TemplateInfo info : list) {
                // Only the columns flagged in each template's mask are changed, matched on
                // resource_id. A template with no stored row changes nothing.
                db.update("story_template_effect", SQLiteDatabase.CONFLICT_REPLACE,
                        info.getDatabaseContentValues(), "resource_id=? ", new String[]{String.valueOf(info.getResourceId())});
                // Drops the cache entry so the next getEffect reads the updated row.
                this.removeCached(info.getResourceId());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i("TemplateStorage", "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public final void insertEffectInfoList(final List<TemplateInfo> list) {
        if (list != null && list.size() == 0) {
            return;
        }

        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();

        db.beginTransaction();
        try {
            // Ids already inserted in this batch are skipped, so the first template with a given
            // resource id wins.
            Set<Long> resourceIdSet = new HashSet<>();
            for (TemplateInfo info : list) {
                //如果已经插入同样的resourceId，就跳过
                if (resourceIdSet.contains(info.getResourceId())) {
                    continue;
                }
                resourceIdSet.add(info.getResourceId());

                // With CONFLICT_REPLACE, an insert that conflicts with an existing row on a unique
                // key replaces that row. The new row holds only the masked columns, and the other
                // columns take their defaults.
                db.insert("story_template_effect", SQLiteDatabase.CONFLICT_REPLACE, info.getDatabaseContentValues());

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i("TemplateStorage", "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }

    }

    public final TemplateInfo getEffect(long resourceId) {

        TemplateInfo info;
        try {
            // A cache hit returns the shared cached object. On a miss the DAO row is returned
            // without being cached, and any exception yields null.
            info = (TemplateInfo)this.getCached(resourceId);
            if(info != null) {
                return info;
            }

            info = templateDao.getByResourceId(resourceId);

        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    public final List<Long> updateEffects(final List<TemplateInfo> effects) {
        List<Long> ids = new ArrayList();
        for (TemplateInfo info : effects) {

            // Deletes the stored row for each template. Only ids whose delete removed a row are
            // dropped from the cache, announced with code 1 and returned, so an id repeated in the
            // list is reported once.
            int effectId = this.templateDao.deleteByResourceId(info.getResourceId());
            if (effectId != 0) {
                removeCached(info.getResourceId());
                this.notifyListeners(1, info.getResourceId(), info.mBitMask);
                ids.add(info.getResourceId());
            }
        }

        return ids;
    }


    private boolean saveEffect(Long id, long bitMask, ContentValues newValues) {

        boolean succ = false;
        boolean exit = false;
        try {

            // Whether a row exists decides between update and insert. If this lookup throws, exit
            // stays false and listeners receive code 0.
            TemplateInfo ti = templateDao.getByResourceId(id);
            if (ti != null) {
                exit = true;
            } else {
                exit = false;
            }

            SupportSQLiteDatabase sqLiteDatabase = database.getOpenHelper().getWritableDatabase();
            if (exit) {
                // An update counts as success only if a row changed; an insert succeeds unless
                // SQLite returns -1.
                final int updateNumber = sqLiteDatabase.update("story_template_effect", SQLiteDatabase.CONFLICT_REPLACE, newValues, "resource_id=? ", new String[]{String.valueOf(id)});
                if (updateNumber != 0) {
                    succ = true;
                }
            } else {

                long insertCode = sqLiteDatabase.insert("story_template_effect", SQLiteDatabase.CONFLICT_REPLACE, newValues);
                if (-1 != insertCode) {
                    succ = true;
                }
            }
        } catch (Throwable e) {
            succ = false;
        }

        // The cache is dropped and listeners are notified whether or not the write succeeded; only
        // the return value reports the outcome.
        removeCached(id);
        // 已存在则通知类型 2，新插入则通知类型 0
        if (exit) {
            this.notifyListeners(2, id, bitMask);
        } else {
            this.notifyListeners(0, id, bitMask);
        }

        return succ;
    }

    public final void registerListener(int type, Listener l) {
        // Forwards to the parent's listener registry; notifyListeners in this class sends codes 0,
        // 1 and 2.
        addListener(type, l);
    }

    public final boolean updateEffect(TemplateInfo info) {
        Logger.d("TemplateStorage", "update = " + info.toString());
        // Writes only the columns flagged in the template's mask, and passes that same mask to
        // listeners.
        return saveEffect(info.getResourceId(), info.mBitMask, info.getDatabaseContentValues());
    }

}
