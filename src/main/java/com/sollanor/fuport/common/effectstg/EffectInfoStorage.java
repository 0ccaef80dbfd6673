/*
 * Reads and writes effect records in the shared Room database, using DAO queries for reads and raw
 * SQL on the writable handle for batch and single-row writes. An AtomicBoolean updating flag, set
 * from outside through setUpdating, gates getEffect, getEffects, saveEffect, upsertEffect and
 * updateEffects: each busy-waits until the flag is false. mergeEffects inserts new rows and
 * updates changed ones without waiting on the flag. Single-row upserts notify listeners with code
 * 0 for an insert and 2 for an update.
 */
package com.sollanor.fuport.common.effectstg;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.effectstg.room.dao.EffectDao;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.common.room.util.ListUtils;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EffectInfoStorage extends BaseStorage {

    private final AtomicBoolean updating;
    protected EffectDao effectDao;
    protected EffectRoomDatabase database;

    protected EffectInfoStorage(Context context) {
        this.updating = new AtomicBoolean(false);
        this.database = EffectRoomDatabase.getDatabase(context);
        this.effectDao = this.database.effectDao();
    }

    /**
     * The flag ends equal to b either way: the swap succeeds when it held !b, and otherwise it
     * already holds b.
     */
    public final void setUpdating(final boolean b) {
        updating.compareAndSet(!b, b);
    }

    // Spins until the updating flag is cleared.
    private void waitForUpdate() {
        // There is no timeout, so a waiting caller stays blocked until some thread calls
        // setUpdating(false).
        while (updating.get()) {

        }
    }

    @Override
    public final Object copyValue(Object item) {
        return new EffectInfo((EffectInfo) item);
    }

    public final List<EffectInfo> getOnlineEffects() {
        return ListUtils.nonNullList(this.effectDao.getAutoUpdateEffects());
    }

    public final List<EffectInfo> getOfflineEffects() {
        return ListUtils.nonNullList(this.effectDao.getUnusedEffects());
    }

    public final List<EffectInfo> getLocalEffects() {
        return ListUtils.nonNullList(this.effectDao.getDownloadedEffects());
    }

    public final List<EffectInfo> getRecommendedEffects() {
        return ListUtils.nonNullList(this.effectDao.getCollectedEffects());
    }

    /**
     * Reports true whatever the DAO deleted.
     */
    public final boolean deleteOfflineEffects() {
        this.effectDao.deleteUnusedEffects();
        Logger.i("IEffectStorageV2", "delete DownLine data FromDb");
        return true;
    }

    /**
     * Both lists must be non-null, even when empty, because size() is called on each.
     */
    public final void mergeEffects(List<EffectInfo> newEffects, List<EffectInfo> changedEffects) {
        if (newEffects.size() != 0) {
            SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // Deduplicates by effect id within the batch, so only the first entry per id is
                // inserted: ids 5, 7, 5 insert two rows. CONFLICT_REPLACE still overwrites a row
                // already in the table.
                HashSet hashSet = new HashSet();
                for (EffectInfo effectInfo : newEffects) {
                    if (!hashSet.contains(effectInfo.getEffectId())) {
                        hashSet.add(effectInfo.getEffectId());
                        db.insert("effect", SQLiteDatabase.CONFLICT_REPLACE, effectInfo.getDatabaseContentValues());
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.i("IEffectStorageV2", "update effect info list error:" + e.toString());
            } finally {
                db.endTransaction();
            }
        }
        // Runs even when newEffects is empty, in its own transaction after the insert transaction
        // has ended.
        updateRows(changedEffects, false);
    }

    public final void updateEffects(List<EffectInfo> effects) {
        updateRows(effects, true);
    }

    private void updateRows(List<EffectInfo> effects, boolean b) {
        // Only updateEffects passes true; mergeEffects passes false and skips the wait.
        if (b) {
            waitForUpdate();
        }

        if (effects.size() == 0) {
            return;
        }

        SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();

        try {
            for (EffectInfo effectInfo : effects) {
                // Rows are matched by id, so an effect with no stored row is not inserted here;
                // its update simply changes zero rows.
                db.update("effect", SQLiteDatabase.CONFLICT_REPLACE, effectInfo.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(effectInfo.getEffectId())});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i("IEffectStorageV2", "update effect info list error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public final EffectInfo getEffect(long effectId) {
        // Any DAO exception is turned into a null result.
        waitForUpdate();
        try {
            return this.effectDao.getEffectById(effectId);
        } catch (Exception e) {
            return null;
        }
    }

    public final List<EffectInfo> getEffects(List<Long> effectIds) {
        waitForUpdate();
        if ((effectIds == null) || (effectIds.size() == 0)) {
            return new ArrayList();
        }

        List<EffectInfo> effects = null;
        // A DAO failure is swallowed and falls through to an empty list.
        try {
            effects = this.effectDao.getEffectsByIds(effectIds);
        } catch (Throwable throwable) {
        }
        if ((effects != null) && (!effects.isEmpty())) {
            // Each record's effect id is its key, which ListUtils.sortByKeys uses to order the
            // results against effectIds.
            ListUtils.sortByKeys(effects, effectIds, new ListUtils.KeyExtractor() {
                @Override
                public final Object getKey(Object item) {
                    return Long.valueOf(((EffectInfo) item).getEffectId());
                }
            });
        }
        return ListUtils.nonNullList(effects);
    }

    public final boolean addEffect(EffectInfo effectInfo) {
        // Same as saveEffect.
        return saveEffect(effectInfo);
    }

    /**
     * Returns false when anything throws, including inside upsertEffect. The first getEffectById
     * result is discarded because upsertEffect repeats the lookup, and the flag is waited on
     * twice.
     */
    public final boolean saveEffect(EffectInfo effectInfo) {
        waitForUpdate();
        boolean result = false;
        try {
            this.effectDao.getEffectById(effectInfo.getEffectId());
            result = upsertEffect(Long.valueOf(effectInfo.getEffectId()), effectInfo.getBitMask(), effectInfo.getDatabaseContentValues());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Picks update or insert by whether a row with effectId already exists. Returns true when the
     * update changed a row or the insert returned a row id other than -1. Exceptions propagate to
     * the caller here.
     */
    public final boolean upsertEffect(Long effectId, long bitMask, ContentValues values) {
        waitForUpdate();
        int i;
        if (this.effectDao.getEffectById(effectId.longValue()) != null) {
            i = 1;
        } else {
            i = 0;
        }

        SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
        boolean result;
        if (i != 0) {
            if (db.update("effect", SQLiteDatabase.CONFLICT_REPLACE, values, "id=?", new String[]{String.valueOf(effectId)}) != 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (-1L != db.insert("effect", SQLiteDatabase.CONFLICT_REPLACE, values)) {
                result = true;
            } else {
                result = false;
            }
        }

        // Listeners are notified even when the write reported failure, and bitMask is forwarded
        // unchanged.
        if (i != 0) {
            notifyListeners(2, effectId.longValue(), bitMask);
        } else {
            notifyListeners(0, effectId.longValue(), bitMask);
        }
        return result;
    }

    public final void addListener(Listener listener) {
        // Registers under key 2, the same code upsertEffect sends after an update.
        addListener(2, listener);
    }

    public final void removeListener(Listener listener) {
        removeListener(2, listener);
    }
}
