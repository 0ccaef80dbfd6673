package com.sollanor.fuport.common.effectstg;

import android.content.ContentValues;
import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollanor.fuport.common.effectstg.room.dao.EffectDao;
import com.sollanor.fuport.common.effectstg.room.database.EffectRoomDatabase;
import com.sollanor.fuport.common.room.util.ListUtils;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EffectInfoStorage extends BaseStorage {

    private final AtomicBoolean updating;
    protected EffectDao effectDao;
    protected EffectRoomDatabase database;

    protected EffectInfoStorage(Context paramContext) {
        this.updating = new AtomicBoolean(false);
        this.database = EffectRoomDatabase.getDatabase(paramContext);
        this.effectDao = this.database.effectDao();
    }

    /**
     * compareAndSet(!b, b) only flips the flag when it differs; setting it to its current value
     * does nothing.
     */
    public final void setUpdating(final boolean b) {
        updating.compareAndSet(!b, b);
    }

    // Spins until the updating flag is cleared.
    private void waitForUpdate() {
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

    public final boolean deleteOfflineEffects() {
        this.effectDao.deleteUnusedEffects();
        Logger2.i("IEffectStorageV2", "delete DownLine data FromDb");
        return true;
    }

    /**
     * Inserts the first list with REPLACE inside one transaction, skipping repeated effect ids
     * after the first occurrence. Then it updates the rows in the second list without waiting for
     * the updating flag. An exception ends the transaction without marking it successful, so the
     * whole batch rolls back.
     */
    public final void mergeEffects(List<EffectInfo> paramList1, List<EffectInfo> paramList2) {
        if (paramList1.size() != 0) {
            SupportSQLiteDatabase localSupportSQLiteDatabase = this.database.getOpenHelper().getWritableDatabase();
            localSupportSQLiteDatabase.beginTransaction();
            try {
                HashSet hashSet = new HashSet();
                for (EffectInfo effectInfo : paramList1) {
                    if (!hashSet.contains(effectInfo.getEffectId())) {
                        hashSet.add(effectInfo.getEffectId());
                        // Conflict algorithm 5 is SQLite REPLACE.
                        localSupportSQLiteDatabase.insert("effect", 5, effectInfo.getDatabaseContentValues());
                    }
                }
                localSupportSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.i("IEffectStorageV2", "update effect info list error:" + e.toString());
            } finally {
                localSupportSQLiteDatabase.endTransaction();
            }
        }
        updateRows(paramList2, false);
    }

    public final void updateEffects(List<EffectInfo> paramList) {
        updateRows(paramList, true);
    }

    /**
     * When b is true, waits for the updating flag before writing. An exception rolls back every
     * row in the batch and is only logged.
     */
    private void updateRows(List<EffectInfo> paramList, boolean b) {
        if (b) {
            waitForUpdate();
        }

        if (paramList.size() == 0) {
            return;
        }

        SupportSQLiteDatabase localSupportSQLiteDatabase = this.database.getOpenHelper().getWritableDatabase();
        localSupportSQLiteDatabase.beginTransaction();

        try {
            for (EffectInfo effectInfo : paramList) {
                localSupportSQLiteDatabase.update("effect", 5, effectInfo.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(effectInfo.getEffectId())});
            }
            localSupportSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.i("IEffectStorageV2", "update effect info list error:" + e.toString());
        } finally {
            localSupportSQLiteDatabase.endTransaction();
        }
    }

    /**
     * Any exception from the query is swallowed and returned as null, the same result as a missing
     * row.
     */
    public final EffectInfo getEffect(long effectId) {
        waitForUpdate();
        try {
            return this.effectDao.getEffectById(effectId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Results are reordered to follow the order of the requested ids. Query failures are swallowed
     * and give an empty list.
     */
    public final List<EffectInfo> getEffects(List<Long> paramList) {
        waitForUpdate();
        if ((paramList == null) || (paramList.size() == 0)) {
            return new ArrayList();
        }

        List<EffectInfo> localObject = null;
        try {
            localObject = this.effectDao.getEffectsByIds(paramList);
        } catch (Throwable localThrowable) {
        }
        if ((localObject != null) && (!localObject.isEmpty())) {
            ListUtils.sortByKeys(localObject, paramList, new ListUtils.KeyExtractor() {
                @Override
                public final Object getKey(Object paramAnonymousObject) {
                    return Long.valueOf(((EffectInfo) paramAnonymousObject).getEffectId());
                }
            });
        }
        return ListUtils.nonNullList(localObject);
    }

    public final boolean addEffect(EffectInfo paramEffectInfo) {
        return saveEffect(paramEffectInfo);
    }

    public final boolean saveEffect(EffectInfo paramEffectInfo) {
        waitForUpdate();
        boolean result = false;
        try {
            // The result of this query is discarded; upsertEffect repeats the lookup.
            this.effectDao.getEffectById(paramEffectInfo.getEffectId());
            result = upsertEffect(Long.valueOf(paramEffectInfo.getEffectId()), paramEffectInfo.getBitMask(), paramEffectInfo.getDatabaseContentValues());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Listeners get event 2 for an update and 0 for an insert. They are notified even when the
     * write itself failed.
     */
    public final boolean upsertEffect(Long paramLong, long paramLong2, ContentValues paramContentValues) {
        waitForUpdate();
        int i;
        if (this.effectDao.getEffectById(paramLong.longValue()) != null) {
            i = 1;
        } else {
            i = 0;
        }

        SupportSQLiteDatabase localSupportSQLiteDatabase = this.database.getOpenHelper().getWritableDatabase();
        boolean result;
        if (i != 0) {
            if (localSupportSQLiteDatabase.update("effect", 5, paramContentValues, "id=?", new String[]{String.valueOf(paramLong)}) != 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            // This builder is never read.
            StringBuilder localStringBuilder = new StringBuilder("values: ");
            localStringBuilder.append(paramContentValues);
            if (-1L != localSupportSQLiteDatabase.insert("effect", 5, paramContentValues)) {
                result = true;
            } else {
                result = false;
            }
        }

        if (i != 0) {
            notifyListeners(2, paramLong.longValue(), paramLong2);
        } else {
            notifyListeners(0, paramLong.longValue(), paramLong2);
        }
        return result;
    }

    /**
     * Listeners are registered under event key 2.
     */
    public final void addListener(Listener paramListener) {
        addListener(2, paramListener);
    }

    public final void removeListener(Listener paramListener) {
        removeListener(2, paramListener);
    }
}
